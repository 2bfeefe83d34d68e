package com.zallador.wsstack.packaging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * The manifest of a service archive: main attributes, the parameters of the
 * archive, and a section named after the archive with its version.
 */
public class ServiceManifest extends Manifest {

	public static final String VERSION = "Version";

	public ServiceManifest() {
		getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
	}

	public ServiceManifest(Manifest manifest, String aarName, String version) {
		super(manifest);
		if (getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION) == null) {
			getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		}
		if (getAttributes(aarName) == null) {
			setName(aarName, version);
		}
	}

	public ServiceManifest(ByteArrayOutputStream rawManifest, String aarName) throws IOException {
		super(new ByteArrayInputStream(rawManifest.toByteArray()));
		if (getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION) == null) {
			getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		}
	}

	public ServiceManifest(String aarName, String version) {
		this();
		setName(aarName, version);
	}

	/** Names the archive: a section of that name with its version. */
	public void setName(String name, String version) {
		addAttribute(name, VERSION, version);
	}

	/** Adds a main attribute. */
	public void addAttribute(String key, String value) {
		addMainAttribute(key, value);
	}

	/** Adds an attribute to the named section. */
	public void addAttribute(String section, String key, String value) {
		Attributes attributes = getAttributes(section);
		if (attributes == null) {
			attributes = new Attributes();
			getEntries().put(section, attributes);
		}
		attributes.putValue(key, value);
	}

	public void addMainAttribute(String key, String value) {
		getMainAttributes().putValue(key, value);
	}

	/** Removes a main attribute. */
	public void removeAttribute(String key) {
		getMainAttributes().remove(new Attributes.Name(key));
	}

	/** Removes an attribute of the named section. */
	public void removeAttribute(String section, String key) {
		Attributes attributes = getAttributes(section);
		if (attributes != null) {
			attributes.remove(new Attributes.Name(key));
		}
	}

	public String getManifestVendor() {
		return getMainAttributes().getValue(Attributes.Name.IMPLEMENTATION_VENDOR);
	}

	public void setManifestVendor(String vendor) {
		getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VENDOR, vendor);
	}
}
