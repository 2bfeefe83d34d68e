package com.zallador.wsstack.packaging;

import com.zallador.wsstack.commons.Resources;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * In-memory model of an .aar archive. Entries are sorted into the descriptor, the manifest, WSDLs
 * directly under META-INF, other META-INF resources, and root entries for everything else. The
 * three tables are keyed by full jar entry name, while "entries" is keyed by bare file name.
 */
public class DeploymentPackage {

	/**
	 * Constructor parameters of the same name shadow this field. Inside loadArchive the name
	 * refers to this constant, "1.2".
	 */
	public static final String packageVersion = "1.2";

	public static final String attrValue = "Value";

	// The service.descriptor object
	private PackageEntry descriptorEntry;

	// The MANIFEST.MF object
	private PackageEntry manifestEntry;

	// All WSDL entries collected from the aar file
	private Hashtable<String, PackageEntry> wsdlEntries;

	// All META-INF entries collected from the aar file
	private Hashtable<String, PackageEntry> resourceEntries;

	// All non-META-INF entries collected from the aar file
	private Hashtable<String, PackageEntry> rootEntries;

	/**
	 * Bare file name to containing folder, e.g. "Calc.wsdl" to "META-INF". Two files with the same
	 * name in different folders share one key, and the later one wins.
	 */
	private Hashtable<String, String> entries;

	private HashMap<String, ServiceParameter> manifestParameters = new HashMap<String, ServiceParameter>();

	private String manifestName;

	private String manifestVersion = "1.0";

	private String filename = null;

	private ServiceManifest manifest;

	private File aarFile;

	public DeploymentPackage() {
		// create new services.descriptor object
		String descriptorPath = Constants.META_INF_DIR + Constants.JAR_DELIM
				+ Constants.SERVICES_DESCRIPTOR;
		// Content starts out null. getServiceDescriptor throws until a descriptor is set or
		// loaded.
		descriptorEntry = new PackageEntry(new JarEntry(descriptorPath), null);
		manifestEntry = null;
		wsdlEntries = new Hashtable<String, PackageEntry>();
		resourceEntries = new Hashtable<String, PackageEntry>();
		rootEntries = new Hashtable<String, PackageEntry>();
		entries = new Hashtable<String, String>();

		manifest = new ServiceManifest();

	}

	public DeploymentPackage(ServiceManifest theManifest, File aarFile,
			String packageVersion) {
		this();
		// Registering these names makes addManifestParameter treat them as files, giving them a
		// per-entry section rather than a main attribute.
		entries.put(Constants.SERVICES_DESCRIPTOR, Constants.META_INF_DIR);
		entries.put(Constants.MANIFEST, Constants.META_INF_DIR);
		if (theManifest != null) {
			manifest = theManifest;
		}
		this.aarFile = aarFile;
		// aarFile must not be null; its name becomes the manifest name.
		manifestName = aarFile.getName();
		manifest.setName(manifestName, packageVersion);
	}

	public DeploymentPackage(File aarFile, String packageVersion) {
		this(null, aarFile, packageVersion);
	}

	public void generateArchive(File aarFile) throws IOException {

		this.aarFile = aarFile;

		// generate the archive using existing filename
		generateArchive();

	}

	public void generateArchive(File aarFile, String packageVersion)
			throws IOException {

		// set the manifest Name to the name of the archive
		manifestName = aarFile.getName();
		manifest.setName(manifestName, packageVersion);
		generateArchive(aarFile);
	}

	/**
	 * Write order is manifest, descriptor, WSDLs, resources, then root entries. Within each group,
	 * Hashtable iteration order is unspecified.
	 */
	public void generateArchive() throws IOException {

		FileOutputStream fos = new FileOutputStream(aarFile);
		JarOutputStream jar = null;

		// copy previous manifest parameters into manifest attribute
		// section
		if (!manifestParameters.isEmpty()) {
			Iterator<ServiceParameter> paramIterator = manifestParameters
					.values().iterator();
			ServiceParameter param;

			while (paramIterator.hasNext()) {
				param = paramIterator.next();

				manifest.addAttribute(param.getName(), param.getValue());
			}
		}

		try {
			// JarOutputStream writes the manifest during construction, so any manifest change must
			// happen before this line to reach the archive.
			jar = new JarOutputStream(fos, manifest);
			jar.setMethod(ZipOutputStream.DEFLATED);
			jar.putNextEntry(descriptorEntry.getEntry());
			jar.write(descriptorEntry.getContent().toByteArray());
			jar.closeEntry();
			
			if (!wsdlEntries.isEmpty()) {

				Iterator<PackageEntry> iterator = wsdlEntries.values()
						.iterator();
				PackageEntry packageEntry = null;

				while (iterator.hasNext()) {
					packageEntry = iterator.next();
					jar.putNextEntry(packageEntry.entry);
					jar.write(packageEntry.content.toByteArray());
					jar.closeEntry();
				}
			}

			if (!resourceEntries.isEmpty()) {

				Iterator<PackageEntry> iterator = resourceEntries.values()
						.iterator();
				PackageEntry packageEntry = null;

				while (iterator.hasNext()) {
					packageEntry = iterator.next();
					jar.putNextEntry(packageEntry.entry);
					jar.write(packageEntry.content.toByteArray());
					jar.closeEntry();
				}
			}

			if (!rootEntries.isEmpty()) {

				Iterator<PackageEntry> iterator = rootEntries.values()
						.iterator();
				PackageEntry packageEntry = null;

				while (iterator.hasNext()) {
					packageEntry = iterator.next();
					jar.putNextEntry(packageEntry.entry);
					jar.write(packageEntry.content.toByteArray());
					jar.closeEntry();
				}
			}
		} catch (Exception e) {
			throw new PackagingException(e);
		} finally {
			jar.close();
		}

	}

	/**
	 * Load an existing .aar file
	 * 
	 */
	public void loadArchive(File aarFile) {
		// used to set the service name in the services descriptor
		filename = aarFile.getName();

		// Strips the extension for the service name, e.g. "Calc.aar" becomes "Calc". dot > 0 keeps
		// a name like ".aar" whole.
		int dot = filename.lastIndexOf(".");

		if (dot > 0) {

			filename = filename.substring(0, dot);
		}

		try {
			JarInputStream in = new JarInputStream(new FileInputStream(aarFile));
			ByteArrayOutputStream out = null;

			String name;
			JarEntry entry = null;

			// JarInputStream consumes META-INF/MANIFEST.MF itself when it is the first entry, or
			// follows only the META-INF/ directory. manifestEntry is therefore set only when the
			// manifest sits elsewhere.
			while ((entry = in.getNextJarEntry()) != null) {

				// save the entry in the jar into the array of PackageEntry
				// objects
				if (entry.isDirectory())
					continue;

				byte[] buf = new byte[1024];
				out = new ByteArrayOutputStream();
				int len;

				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

				PackageEntry packageEntry = new PackageEntry(entry, out);

				// Suffix match, ignoring case, so "x/myservices.xml" also counts. The last
				// matching entry wins.
				if (packageEntry.getEntry().getName().toLowerCase().endsWith(
						Constants.SERVICES_DESCRIPTOR.toLowerCase())) {
					// This is the services descriptor object
					descriptorEntry = packageEntry;

				} else if (packageEntry.getEntry().getName().toLowerCase()
						.endsWith(Constants.MANIFEST.toLowerCase())) {
					// This is the service.archive manifest object
					manifestEntry = packageEntry;

				} else if (packageEntry.getEntry().getName().toLowerCase()
						.endsWith(Constants.WSDL_EXT.toLowerCase())) {

					// This is a WSDL file; only those directly in META-INF
					// count as WSDL entries
					name = entry.getName();
					// The WSDL test is the suffix "wsdl" without a dot, ignoring case.
					int index = name.lastIndexOf(Constants.JAR_DELIM);

					String path;

					if (index > 0) {
						path = name.substring(0, index);
						name = name.substring(index + 1);
					} else {
						path = "";
					}

					// Only a parent of exactly META-INF qualifies. "META-INF/Calc.wsdl" gives
					// index 8 and becomes a WSDL entry; "META-INF/x/Calc.wsdl" becomes a root
					// entry.
					if (index == Constants.META_INF_DIR.length()
							&& path
									.equalsIgnoreCase(Constants.META_INF_DIR)) {
						wsdlEntries.put(entry.getName(), packageEntry);

					} else {

						rootEntries.put(packageEntry.getEntry().getName(),
								packageEntry);

					}
					entries.put(name, path);

				} else if (packageEntry.getEntry().getName().toLowerCase()
						.startsWith(Constants.META_INF_DIR.toLowerCase())) {

					// This is a resource file inside the META-INF
					// directory
					name = entry.getName().substring(
							Constants.META_INF_DIR.length() + 1);

					// Drops "META-INF/"; the name may still hold subfolders, e.g. "x/a.txt".
					entries.put(name, Constants.META_INF_DIR);

					resourceEntries.put(entry.getName(), packageEntry);

				} else {
					// check if file has a directory
					name = entry.getName();
					int index = name.lastIndexOf(Constants.JAR_DELIM);

					String path;

					if (index > 0) {
						path = name.substring(0, index);
						name = name.substring(index + 1);

					} else {
						path = "";
					}

					rootEntries.put(packageEntry.getEntry().getName(),
							packageEntry);
					entries.put(name, path);

				}

			}

			// Manifest sources in order of preference: the manifest parsed by JarInputStream, then
			// the raw MANIFEST.MF entry, then a fresh one built from the file name. On IOException
			// the raw entry is parsed line by line instead.
			try {
				if (in.getManifest() != null) {
					manifest = new ServiceManifest(in.getManifest(), aarFile
							.getName(), packageVersion);
				} else if (manifestEntry != null) {
					manifest = new ServiceManifest(
							manifestEntry.getContent(), aarFile
									.getName());
				} else {
					manifest = new ServiceManifest(aarFile
							.getName(), packageVersion);
				}
			} catch (IOException io) {
				manifest = new ServiceManifest();
				populateManifestSettings(manifestEntry);
			}

			if (out != null) {
				out.close();
			}
			in.close();

		} catch (IOException e) {

			throw new PackagingException(e);
		}

	}

	/*
	 * Populate the local version of the manifest from the raw MANIFEST.MF
	 * entry when the manifest could not be read.
	 */
	private void populateManifestSettings(PackageEntry manifestEntry) {
		try {
			String manifestText = new String(manifestEntry.getContent()
					.toByteArray(), Constants.UTF8);

			// Each line is split at ':' and only the text up to the next colon is kept, so "a: b:
			// c" yields value "b". A line without a colon throws, and the error surfaces as a
			// PackagingException.
			StringTokenizer tokenizer = new StringTokenizer(manifestText,
					Constants.NEW_LINE);
			String token;
			String name;
			String value;
			ServiceParameter param;
			PackageEntry entry = null;
			while (tokenizer.hasMoreTokens()) {

				token = tokenizer.nextToken();

				StringTokenizer inToken = new StringTokenizer(token, ":");
				name = inToken.nextToken().trim();
				value = inToken.nextToken().trim();

				// Manifest-Version must come before Name lines for its value to be used there;
				// otherwise the default "1.0" applies.
				if (name.equalsIgnoreCase("Manifest-Version")) {
					manifest.addMainAttribute("Manifest-Version", value);
					manifestVersion = value;
					continue;
				}

				if (name.equalsIgnoreCase("Name")) {
					manifest.addAttribute(value, "Version", manifestVersion);
					manifestName = value;
					continue;
				}

				if (name.equalsIgnoreCase("Created-By")) {
					manifest.addMainAttribute("Created-By", value);
					continue;
				}

				param = new ServiceParameter(name, value);

				// Lookup order is WSDL table, then root table, then resource table. The first
				// table holding the name decides which section gets the attribute.
				entry = wsdlEntries.get(name);
				if (entry != null) {

					manifest.addAttribute(Constants.META_INF_DIR
							+ Constants.JAR_DELIM + name, attrValue, value);
				} else {

					entry = rootEntries.get(name);
					if (entry != null) {

						manifest.addAttribute(name, attrValue, value);
					} else {
						entry = resourceEntries.get(Constants.META_INF_DIR
								+ Constants.JAR_DELIM + name);

						if (entry != null) {
							manifest.addAttribute(Constants.META_INF_DIR
									+ Constants.JAR_DELIM + name, attrValue,
									value);
						} else if (manifestName != null
								&& manifestName.length() > 0
								&& (name.equalsIgnoreCase("PackagerBundle") || name
										.equalsIgnoreCase("PackagerClass"))) {

							// PackagerBundle and PackagerClass go into the section named after the
							// manifest, but only once a Name line has set manifestName.
							manifest.addAttribute(manifestName, name,
									value);
							manifestParameters.put(name, param);
							continue;

						}
						manifest.addMainAttribute(name, value);
					}
				}

				// Recorded so generateArchive re-applies it to the next archive written.
				manifestParameters.put(name, param);

			}
		} catch (Exception e) {
			throw new PackagingException(e);
		}

	}

	// Recursively add all files below a folder as root entries
	private void addRootFiles(File dirObj, String parent) {
		File[] files = dirObj.listFiles();
		byte[] fileContent = null;
		FileInputStream fis = null;
		JarEntry entry = null;
		ByteArrayOutputStream out = null;

		for (int i = 0; i < files.length; i++) {

			if (files[i].isDirectory()) {

				// Recursion keeps the same parent, so paths stay relative to the top folder's
				// parent and include the top folder's own name.
				addRootFiles(files[i], parent);
			} else {

				try {
					fis = new FileInputStream(files[i].getAbsolutePath());

					// Canonical path minus the parent prefix. Parent "/work" and file
					// "/work/lib/a.jar" give "/lib/a.jar".
					String relativePath = files[i].getCanonicalPath()
							.substring(parent.length());

					String fixedPath = fixPath(relativePath);

					entry = new JarEntry(fixedPath);

					int fileLength = (int) files[i].length();
					out = new ByteArrayOutputStream();

					// read contents of file into a byte array
					fileContent = new byte[fileLength];
					fis.read(fileContent);
					out.write(fileContent);
					fis.close();
				} catch (Exception e) {
					throw new PackagingException(e);
				}

				// add to the root entries
				rootEntries.put(entry.getName(), new PackageEntry(entry, out));

			}
		}
	}

	/*
	 * Remove the file from root entry
	 */
	public boolean removeRootFile(String filePath) {
		// Accepts "\" and one leading "/", so "\lib\a.jar" matches key "lib/a.jar".
		String fixedPath = filePath.replace('\\',
				Constants.JAR_DELIM.toCharArray()[0]);

		if (fixedPath.startsWith(Constants.JAR_DELIM)) {
			fixedPath = fixedPath.substring(1);
		}

		if (rootEntries.containsKey(fixedPath)) {

			rootEntries.remove(fixedPath);
			int index = fixedPath.lastIndexOf(Constants.JAR_DELIM);

			// "entries" is keyed by bare name, so only the part after the last "/" is removed.
			if (index > 0)
				entries.remove(fixedPath.substring(index + 1));
			else
				entries.remove(fixedPath);

			return true;
		}

		return false;
	}

	/*
	 * Return an array of root files
	 */
	public String[] getRootFiles() {
		String[] list = new String[rootEntries.keySet().size()];

		return rootEntries.keySet().toArray(list);
	}

	/*
	 * Return the contents of a root file
	 */
	public ByteArrayOutputStream getRootFile(String filePath) {
		// Needs the exact entry name; unlike removeRootFile, no path normalisation is done.
		if (rootEntries.containsKey(filePath)) {
			return rootEntries.get(filePath).getContent();
		}
		return null;
	}

	/**
	 * Parse and return a representation of the services.descriptor
	 * 
	 * @return A ServicesDescriptor object
	 */
	public ServicesDescriptor getServiceDescriptor() {
		if (descriptorEntry != null && descriptorEntry.getContent() != null) {

			// filename is null unless loadArchive ran.
			ServicesDescriptor desc = new ServicesDescriptor(filename);

			desc.loadDescriptor(descriptorEntry.getContent());

			return desc;
		}
		throw new PackagingException(Resources.getUnlocalizedMessage(
            "WSSPKE0001", new Object[0]));

	}

	/**
	 * Return a byte stream representation of the services.descriptor
	 * 
	 * @return A ByteArrayOutputStream containing the contents of services.xml
	 */
	public ByteArrayOutputStream getServicesDescriptor() {
		return descriptorEntry.getContent();
	}

	/**
	 * Set the services.descriptor from an existing text file
	 * 
	 * @param servicesDescriptor
	 *            A properly formatted services.descriptor file
	 */
	public void setServicesDescriptor(ByteArrayOutputStream servicesDescriptor) {
		descriptorEntry.setContent(servicesDescriptor);
	}

	/**
	 * Set the services.descriptor from an existing services.descriptor object
	 * 
	 * @param servicesDescriptor
	 *            The services.descriptor to set
	 */
	public void setServicesDescriptor(ServicesDescriptor servicesDescriptor) {
		ByteArrayOutputStream out = servicesDescriptor.generateDescriptor();
		descriptorEntry.setContent(out);
	}

	/**
	 * Add a new WSDL to the service
	 * 
	 * @param wsdlFile
	 *            The wsdl file to add
	 */
	public void addWSDL(File wsdlFile) {
		// Case-insensitive suffix without a dot: "a.WSDL" is accepted, "a.wsdl.bak" is rejected.
		// The WSDL is always placed directly in META-INF, so it reloads as a WSDL entry.
		if (wsdlFile.isDirectory()
				|| !wsdlFile.getName().toUpperCase().endsWith("WSDL")) {
			throw new PackagingException(Resources.getUnlocalizedMessage(
                "WSSPKE0002", new Object[0]));
		}

		JarEntry entry = null;
		byte[] fileContent = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		String wsdlName = Constants.META_INF_DIR + Constants.JAR_DELIM
				+ wsdlFile.getName();
		entry = new JarEntry(wsdlName);

		int fileLength = (int) wsdlFile.length();

		try {
			FileInputStream fis = new FileInputStream(wsdlFile);
			// read contents of file into a byte array
			fileContent = new byte[fileLength];
			fis.read(fileContent);
			out.write(fileContent);
			fis.close();
		} catch (FileNotFoundException e) {
			throw new PackagingException(Resources.getUnlocalizedMessage(
                "WSSPKE0003", new Object[] { wsdlFile.getAbsolutePath() }));
		} catch (IOException e) {
			throw new PackagingException(e);
		}

		wsdlEntries.put(entry.getName(), new PackageEntry(entry, out));

		// Key is the name after "META-INF/", e.g. "Calc.wsdl".
		entries.put(entry.getName().substring(Constants.META_INF_DIR.length()
				+ Constants.JAR_DELIM.length()), Constants.META_INF_DIR);
	}

	/**
	 * Remove a wsdl from the list of entries
	 * 
	 * @param wsdlName
	 *            The name of the wsdl to remove
	 */
	public boolean removeWSDL(String wsdlName) {
		// Takes the bare file name, while getWSDLFile takes the full entry name.
		String name = Constants.META_INF_DIR + Constants.JAR_DELIM + wsdlName;

		if (wsdlEntries.containsKey(name)) {
			wsdlEntries.remove(name);

			entries.remove(wsdlName);

			return true;
		}
		return false;
	}

	/**
	 * Returns the live key set of the Hashtable; removing from it removes the entry from the
	 * package.
	 */
	public Set<String> getRootFilesSet() {
		return rootEntries.keySet();
	}

	public Set<String> getResourceFilesSet() {
		return resourceEntries.keySet();
	}

	/**
	 * Return the names of the WSDL files
	 * 
	 * @return An array of WSDL entry names
	 */
	public String[] getWSDLFiles() {

		String[] list = new String[wsdlEntries.keySet().size()];
		return wsdlEntries.keySet().toArray(list);
	}

	/**
	 * Return the contents of a WSDL
	 * 
	 * @param wsdlName
	 *            The name of the wsdl to retrieve
	 * @return The raw data of the WSDL, or null if it doesn't exist
	 */
	public ByteArrayOutputStream getWSDLFile(String wsdlName) {
		// Key is the full entry name, e.g. "META-INF/Calc.wsdl".
		if (wsdlEntries.containsKey(wsdlName)) {
			return wsdlEntries.get(wsdlName).getContent();
		}
		return null;
	}

	/**
	 * Add a resource file to the service
	 * 
	 * @param resourceFile
	 *            the file object to add
	 */
	public void addResourceFile(File resourceFile) {

		if (resourceFile.isDirectory()) {
			throw new PackagingException(Resources.getUnlocalizedMessage(
                "WSSPKE0004", new Object[0]));
		}

		JarEntry entry = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] fileContent = null;
		String resourceName = Constants.META_INF_DIR + Constants.JAR_DELIM
				+ resourceFile.getName();
		entry = new JarEntry(resourceName);

		int fileLength = (int) resourceFile.length();
		try {
			FileInputStream fis = new FileInputStream(resourceFile);
			// read contents of file into a byte array
			fileContent = new byte[fileLength];
			fis.read(fileContent);
			out.write(fileContent);
			fis.close();
		} catch (FileNotFoundException e) {
			throw new PackagingException(Resources.getUnlocalizedMessage(
                "WSSPKE0005", new Object[] { resourceFile.getAbsolutePath() }));

		} catch (IOException e) {
			throw new PackagingException(e);
		}
		resourceEntries.put(entry.getName(), new PackageEntry(entry, out));
		entries.put(resourceFile.getName(), Constants.META_INF_DIR);
	}

	/**
	 * Retrieves an array of resource file names in the current deployment
	 * 
	 * @return An array of resource files in the current deployment
	 */
	public String[] getResourceFiles() {

		String[] list = new String[resourceEntries.keySet().size()];
		return resourceEntries.keySet().toArray(list);
	}

	/**
	 * Retrieves the specified resource file from the current deployment.
	 * 
	 * @param resourceName
	 *            The name of the file to retrieve
	 * @return The file retrieved, if it exists, or null if it doesn't
	 */
	public ByteArrayOutputStream getResourceFile(String resourceName) {

		// Key is the full entry name; removeResourceFile takes the bare name instead.
		if (resourceEntries.containsKey(resourceName)) {
			return resourceEntries.get(resourceName).getContent();
		}
		return null;
	}

	/**
	 * Remove a resource file
	 * 
	 * @param fileName
	 *            The file to remove
	 */
	public boolean removeResourceFile(String fileName) {
		String name = Constants.META_INF_DIR + Constants.JAR_DELIM + fileName;

		if (resourceEntries.containsKey(name)) {
			resourceEntries.remove(name);
			entries.remove(fileName);
			return true;
		}
		return false;

	}

	/**
	 * Add the files below the given folder as root entries of the jar.
	 * 
	 * @param rootFile
	 *            the folder whose files are added
	 */
	public void addRootFile(File rootFile) {
		try {
			addRootFiles(rootFile, rootFile.getCanonicalFile().getParent());
		} catch (IOException e) {
			throw new PackagingException(e);
		}

	}

	/**
	 * Read in the contents of a single file and add it to the jar in a specific
	 * relative folder.
	 * 
	 * @param file
	 *            the file to be added
	 * @param relativePath
	 *            location of the file
	 */
	public void addRootFile(File file, String relativePath) {

		if (file.isDirectory()) {
			throw new PackagingException(Resources.getUnlocalizedMessage(
                "WSSPKE0006", new Object[0]));
		}

		JarEntry entry = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		byte[] fileContent = null;
		// fixPath makes the folder end with "/" and not start with it. "\lib" gives "lib/a.jar";
		// an empty path puts the file at the root.
		String resourceName = fixPath(relativePath) + file.getName();
		entry = new JarEntry(resourceName);

		int fileLength = (int) file.length();
		try {
			FileInputStream fis = new FileInputStream(file);
			// read contents of file into a byte array
			fileContent = new byte[fileLength];
			fis.read(fileContent);
			out.write(fileContent);
			fis.close();
		} catch (FileNotFoundException e) {
			throw new PackagingException(Resources.getUnlocalizedMessage(
                "WSSPKE0007", new Object[] { file.getAbsolutePath() }));

		} catch (IOException e) {
			throw new PackagingException(e);
		}
		rootEntries.put(entry.getName(), new PackageEntry(entry, out));
		// Stores relativePath as given, not the normalised form.
		entries.put(file.getName(), relativePath);
	}

	/**
	 * Add a new attribute to the manifest
	 * 
	 * @param parameter
	 *            The parameter to add
	 */
	public void addManifestParameter(ServiceParameter parameter) {
		String attrKey = parameter.getName();

		// A name known as a file gets its own section with attribute "Value"; any other name goes
		// through the two-argument addAttribute. Nothing is recorded in manifestParameters.
		if (entries.containsKey(attrKey))
			manifest.addAttribute(attrKey, attrValue, parameter.getValue());
		else
			manifest.addAttribute(attrKey, parameter.getValue());
	}

	/**
	 * Remove the specified manifest parameter from the list
	 * 
	 * @param parameterName
	 *            The name of the parameter to remove
	 */
	public void removeManifestParameter(String parameterName) {
		// manifestParameters is not touched, so a parameter loaded by populateManifestSettings is
		// added again by the next generateArchive.
		manifest.removeAttribute(parameterName);
	}

	public Collection<ServiceParameter> getManifestParameters() {
		return manifestParameters.values();
	}

	/**
	 * "\lib" becomes "lib/", "/lib/" becomes "lib/", and "" becomes "".
	 */
	private String fixPath(String path) {

		String fixedPath = path.replace('\\',
				Constants.JAR_DELIM.toCharArray()[0]);
		if (!fixedPath.endsWith(Constants.JAR_DELIM)) {
			fixedPath = fixedPath + Constants.JAR_DELIM;
		}

		if (fixedPath.startsWith(Constants.JAR_DELIM)) {
			return fixedPath.substring(1);
		}

		return fixedPath;

	}

	public String getManifestName() {
		return manifestName;
	}

	public void setManifestName(String manifestName) {
	}

	public String getManifestVendor() {
		return this.manifest.getManifestVendor();
	}

	public void setManifestVendor(String manifestVendor) {
		manifest.setManifestVendor(manifestVendor);
	}

	public String getManifestVersion() {
		// Changed only by populateManifestSettings; defaults to "1.0".
		return manifestVersion;
	}

	public void setManifestVersion(String manifestVersion) {
	}

	/**
	 * Add a new attribute to the specified section.
	 * 
	 * @param sectionName
	 *            The name of the section to which to add the attribute
	 * @param attrKey
	 *            The name of the attribute to add
	 * @param attrValue
	 *            The value of the attribute to add
	 */
	public void addManifestAttribute(String sectionName, String attrKey,
			String attrValue) {
		manifest.addAttribute(sectionName, attrKey, attrValue);
	}

	public void removeManifestAttribute(String sectionName, String attrKey) {
		manifest.removeAttribute(sectionName, attrKey);
	}

	public ServiceManifest getManifest() {
		return manifest;
	}

}
