package com.zallador.wsstack.packaging;

import java.io.ByteArrayOutputStream;
import java.util.jar.JarEntry;

/**
 * One file of a service archive: its entry and its content.
 */
public class PackageEntry {

	JarEntry entry;
	ByteArrayOutputStream content;

	public PackageEntry(JarEntry entry, ByteArrayOutputStream content) {
		this.entry = entry;
		this.content = content;
	}

	public JarEntry getEntry() {
		return entry;
	}

	public ByteArrayOutputStream getContent() {
		return content;
	}

	public void setContent(ByteArrayOutputStream content) {
		this.content = content;
	}
}
