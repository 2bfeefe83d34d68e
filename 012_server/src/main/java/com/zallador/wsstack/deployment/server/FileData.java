package com.zallador.wsstack.deployment.server;

/**
 * The content of one file of an uploaded archive.
 */
class FileData {

	private final byte[] data;

	FileData(byte[] data) {
		this.data = data;
	}

	byte[] getData() {
		return data;
	}
}
