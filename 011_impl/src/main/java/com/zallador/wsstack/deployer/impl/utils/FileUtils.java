package com.zallador.wsstack.deployer.impl.utils;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides some common operations with files and directories.
 * 
 */
public class FileUtils {
    private static final Log log = LogFactory.getLog(FileUtils.class);

	/**
	 * The default size of the buffer
	 */
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * Tries to delete recursively the content of the folder <code>dir</code>
	 * and later it deletes the <code>dir</code> itself. If some of the files
	 * are not managed to be deleted, the function ends with <code>false</code>.
	 * 
	 * @param dir
	 *            the folder to be deleted
	 * @return true if the folder was removed completely, false otherwise
	 * @throws IllegalArgumentException
	 *             if dir is null
	 */
	public static boolean deleteFolder(File dir) {
		if (dir == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0121"));
		}

		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] children = dir.listFiles();
				for (int i = 0; i < children.length; i++) {
					// Null entries are skipped. The first child that cannot be deleted stops the
					// walk, and the remaining children are left in place.
					if (children[i] != null && !deleteFolder(children[i])) {
						return false;
					}
				}
			}

			return dir.delete();
		}

		// A folder that does not exist counts as already deleted.
		return true;
	}

	/**
	 * Copies the entire content of the specified <code>source</code> into the
	 * specified <code>destination</code>
	 * 
	 * @param source
	 *            the content to be copied
	 * @param destination
	 *            the destination where the files will be copied
	 * @return true if the entire content was copied successfully, false
	 *         otherwise
	 * @throws IOException
	 *             when the copying operation fails
	 * @throws IllegalArgumentException
	 *             when source is null or destination is null
	 */
	public static boolean copyFolder(File source, File destination)
			throws IOException {
		if (source == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0122"));
		}

		if (destination == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0127"));
		}

		if (source.exists()) {
			if (source.isDirectory()) {
				// The source folder is recreated under the destination by name: copying /a/b into
				// /c yields /c/b.
				File currentFolder = new File(destination, source.getName());
				// mkdirs returns false when the folder already exists, so copying into a
				// destination that already holds a folder of that name returns false.
				if (!currentFolder.mkdirs()) {
					return false;
				}

				File[] children = source.listFiles();
				for (int i = 0; i < children.length; i++) {
					if (children[i] != null
							&& !copyFolder(children[i], currentFolder)) {
						return false;
					}
				}
			} else {
				// I/O failures on a single file propagate as exceptions rather than as a false
				// result.
				copyFileToFolder(source, destination);
			}

			return true;
		}

		// A missing source gives false, not an exception.
		return false;
	}

	/**
	 * Copies the file <code>sourceFile</code> into the folder <code>folderDir</code>
	 * 
	 * @param sourceFile
	 *            the source file to be copied
	 * @param folderDir
	 *            the folder where to copy the file
	 * @throws FileNotFoundException
	 *             when a file is not found
	 * @throws IOException
	 *             when the copying operation cannot be completed properly
	 */
	public static void copyFileToFolder(File sourceFile, File folderDir)
			throws FileNotFoundException, IOException {

		File destinationFile = new File(folderDir, sourceFile.getName());

		copyFile(sourceFile, destinationFile);
	}

	/**
	 * Copies the file <code>in</code> to the file <code>out</code>
	 * 
	 * @param in
	 *            the input file which has to be copied
	 * @param out
	 *            the output file where to store the data in the
	 *            <code>in</code> file
	 * @throws FileNotFoundException
	 *             when a file is not found
	 * @throws IOException
	 *             when the copying operation cannot be completed properly
	 * @throws IllegalArgumentException
	 *             when <code>in</code> is null or <code>out</code> is null or
	 *             <code>in</code> does not exist or <code>in</code> is not a
	 *             file
	 */
	public static void copyFile(File in, File out)
			throws FileNotFoundException, IOException {
		if (in == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0130"));
		} else if (!in.exists()) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0132"));
		} else if (!in.isFile()) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0133"));
		}

		if (out == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage("WSSDIE0134"));
		}

		if (!out.getParentFile().exists() && !out.getParentFile().mkdirs()) {
			throw new IOException(Resources.getUnlocalizedMessage("WSSDIE0123", out));
		}

		byte[] buffer = new byte[4096];
		int len = 0;
		InputStream in_fs = null;
		OutputStream out_fs = null;
		try {
			in_fs = new FileInputStream(in);
			// An existing output file is truncated and overwritten.
			out_fs = new FileOutputStream(out);
			while ((len = in_fs.read(buffer)) != -1) {
				out_fs.write(buffer, 0, len);
			}
		} finally {
			if (in_fs != null) {
				try {
					in_fs.close();
				} catch (IOException e) {
					// Close failures are only logged, so an exception from the copy loop is not
					// replaced by one from close.
					LogUtils.logError(log, e, "WSSDIE0135");
				}
			}
			if (out_fs != null) {
				try {
					out_fs.close();
				} catch (IOException e) {
					LogUtils.logError(log, e, "WSSDIE0136");
				}
			}
		}
	}

	/**
	 * Compresses the content of the directory folder <code>toCompress</code>
	 * with the help of the stream <code>compressed</code>.
	 * 
	 * @param toCompress
	 *            the folder which content is compressed
	 * @param compressed
	 *            the compressed version of folder <code>toCompress</code>
	 * @throws IOException
	 *             when the compressing operation cannot be carried properly out
	 */
	public static void compressFolder(File toCompress, ZipOutputStream compressed)
			throws IOException {
		/*
		 * if in the result set the string "folderName" is given is because this
		 * function is called from itself and therefore, we have to specify the
		 * zip entries with the subfolder "folderName"
		 */
		compressFolder(toCompress, null, compressed);
	}
	
	/**
	 * Compresses the content of the directory folder <code>toCompress</code>
	 * with the help of the stream <code>compressed</code>.
	 * 
	 * @param toCompress
	 *            the folder which content is compressed
	 * @param folderName
	 *            the name of the folder which content is compressed
	 * @param compressed
	 *            the compressed version of folder <code>toCompress</code>
	 * @throws IOException
	 *             when the compressing operation cannot be carried properly out
	 */
	public static void compressFolder(File toCompress, String folderName, ZipOutputStream compressed)
			throws IOException {

		// A null, missing or non-directory input writes no entries and throws nothing.
		if (toCompress != null && toCompress.exists() && toCompress.isDirectory()) {
			String[] subset = toCompress.list();

			byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
			int read = 0;

			for (int i = 0; i < subset.length; i++) {
				File curr = new File(toCompress, subset[i]);
				
				// After the first pass folderName already ends with "/", so it is not appended
				// twice. For example, null becomes "" (top-level entries carry no prefix), and
				// "lib" becomes "lib/", giving entries like "lib/a.jar".
				if (folderName == null) {
					folderName = "";
				} else if (! "".equals(folderName) && ! folderName.endsWith("/")) {
					folderName += "/";
				}

				if (curr.isDirectory()) {
					// The trailing "/" makes ZipEntry.isDirectory() true, which decompress relies
					// on to create folders instead of empty files.
					compressed.putNextEntry(new ZipEntry(folderName + subset[i] + "/"));
					compressFolder(new File(toCompress, subset[i]), folderName + subset[i], compressed);
					compressed.closeEntry();
				} else {
					compressed.putNextEntry(new ZipEntry(folderName + subset[i]));

					InputStream in = null;

					try{
						in = new FileInputStream(curr);
						while ((read = in.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
							compressed.write(buffer, 0, read);
						}
						compressed.closeEntry();
					} finally{
						if (in != null){
							in.close();
						}
					}
				}
			}			
		}
	}

	/**
	 * Decompresses the file <code>compressed</code> into the folder
	 * <code>decompressed</code>
	 * 
	 * @param compressed
	 *            the compressed file
	 * @param decompressed
	 *            the folder where to decompress the <code>compressed</code>
	 *            file
	 * @throws IOException
	 *             if the decompressing operation cannot be completed
	 * @throws IllegalArgumentException
	 *             if the input file is null or is not an existing file, or
	 *             the output folder is not properly set
	 */
	public static void decompress(File compressed, File decompressed)
			throws IOException {
		if (compressed == null || !compressed.isFile() || !compressed.exists()) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
					"WSSDIE0124", compressed));
		}

		// An existing plain file at the target is rejected, and a missing target folder is
		// created.
		if (decompressed == null
				|| (decompressed.exists() && !decompressed.isDirectory())) {
			throw new IllegalArgumentException(Resources
					.getUnlocalizedMessage("WSSDIE0125", decompressed));
		} else if (!decompressed.exists()) {
			if (!decompressed.mkdirs()) {
				throw new IOException(Resources.getUnlocalizedMessage(
						"WSSDIE0129", decompressed));
			}
		}

		ZipInputStream in = null;
		
		try{
			in = new ZipInputStream(new BufferedInputStream(new FileInputStream(compressed)));
			
			ZipEntry z = null;
			int read = 0;
			BufferedOutputStream destination = null;
	    
			// Entries are processed in archive order. A file entry may come before its directory
			// entry, so its parent folders are created on demand below.
			while ((z = in.getNextEntry()) != null) {
				if( z.isDirectory() ) {
					File file = new File(decompressed.getPath() + "/" + z.getName());
					// The check runs before mkdirs, so an entry whose name climbs out with ".." is
					// rejected before any directory is created.
					checkInsideFolder(decompressed, file);
					if( !file.isDirectory() && !file.mkdirs() ) {
						throw new IOException(Resources.getUnlocalizedMessage(
								"WSSDIE0126", file.getPath()));						
					}
					continue;
				}
				
				try{
					byte data[] = new byte[ DEFAULT_BUFFER_SIZE ];
					
					File file = new File(decompressed.getPath() + "/" + z.getName());
					// The check runs before the parent folders are created and the file is opened,
					// so nothing is written outside the target folder.
					checkInsideFolder(decompressed, file);
					if( !file.getParentFile().exists() && !file.getParentFile().mkdirs() ) {
						throw new IOException(Resources
								.getUnlocalizedMessage("WSSDIE0128", file.getPath()));
					}
					
					// An existing file with the same path is overwritten.
					destination = new BufferedOutputStream(new FileOutputStream(file), DEFAULT_BUFFER_SIZE);
					// ZipInputStream.read returns -1 at the end of the current entry, not of the
					// whole archive, so this loop copies exactly one entry.
					while ((read = in.read(data, 0, DEFAULT_BUFFER_SIZE)) != -1) {
						destination.write(data, 0, read);
					} 
				} finally{
					destination.close();
				}
			}
			
		} finally{
			in.close();
		}
    }

	/**
	 * Rejects zip entries that would be written outside of the target folder.
	 */
	private static void checkInsideFolder(File folder, File file) throws IOException {
		// The trailing separator keeps a sibling such as "/out/app2" from passing as inside
		// "/out/app". Canonical paths resolve "." and ".." segments and symbolic links before the
		// comparison.
		String folderPath = folder.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(folderPath)) {
			throw new IOException("Zip entry is outside of the target folder: " + file.getPath());
		}
	}
}
