/*
 * Reads every file entry of a zip stream into memory once, keyed by entry name, and serves the
 * names or a file's bytes from that map. The constructor only stores the stream. The first call to
 * listFilesInArchive or getFile drains it through readEntries, and later calls reuse the map, so
 * the stream is never read twice. Read failures and unknown names are logged and raised as
 * DeploymentHandlerException.
 */
package com.zallador.wsstack.deployment.server;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeploymentData {

	private static final Log log = LogFactory.getLog(DeploymentData.class);
	
	private ZipInputStream zis = null;
	/**
	 * Null until the first read and non-null afterwards, even when the archive holds no files, so
	 * an empty archive is read only once.
	 */
	private Map<String, FileData> zipEntries;
	
	public DeploymentData(ZipInputStream zis) throws DeploymentHandlerException {
		if(zis == null){
			String errMessage = Resources.getMessage("WSSTRE0009", new Object[]{"InputStream"});
			if(log.isErrorEnabled()){
				LogUtils.logError(log, "WSSTRE0009", new Object[]{"InputStream"});
			}
			throw new DeploymentHandlerException(errMessage);
		}
		this.zis = zis;
	}
	
	/**
	 * Directory entries are skipped, and an entry whose name repeats an earlier one replaces it in
	 * the map.
	 */
	private void readEntries() throws DeploymentHandlerException {
		zipEntries = new HashMap<String, FileData>();
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					String name = entry.getName();
					long size = entry.getSize();
					byte[] data;
					// getSize returns -1 when the entry header does not record the size, so the
					// bytes are gathered in reads of up to 4096 until end of entry.
					if (size < 0) {
						// size not known in advance, read up to the end of the entry
						ByteArrayOutputStream buffer = new ByteArrayOutputStream();
						byte[] chunk = new byte[4096];
						int count;
						while ((count = zis.read(chunk, 0, chunk.length)) >= 0) {
							buffer.write(chunk, 0, count);
						}
						data = buffer.toByteArray();
					} else {
						// With a known size the array is filled in place, and the loop ends when
						// the array is full or the entry reports end of stream.
						data = new byte[(int)size];
						int numRead = 0;
						int offset = 0;
						while(offset < data.length && (numRead = zis.read(data, offset, data.length - offset)) >= 0){
							offset += numRead;
						}
					}
					zipEntries.put(name, new FileData(data));
				}
			}
		} catch (IOException e) {
			String errMessage = Resources.getMessage("WSSTRE0004", new Object[]{});
			if(log.isErrorEnabled()){
				LogUtils.logError(log, e, "WSSTRE0004", new Object[]{});
			}
			throw new DeploymentHandlerException(errMessage, e);
		}
	}
	
	public Set<String> listFilesInArchive() throws DeploymentHandlerException {
		if(zipEntries == null){
			readEntries();
		}
		// This is the map's own key view, not a separate set.
		return zipEntries.keySet();
	}
	
	public void getFile(String name, OutputStream out) throws DeploymentHandlerException {
		if(zipEntries == null){
			readEntries();
		}
		
		FileData data = zipEntries.get(name);
		if(data == null){
			try{
				throw new NullPointerException();
			}catch(Exception e){
				String errMessage = Resources.getMessage("WSSTRE0009", new Object[]{"FileData ["+name+"]"});
				if(log.isErrorEnabled()){
					LogUtils.logError(log, e, "WSSTRE0009", new Object[]{"FileData ["+name+"]"});
				}
				throw new DeploymentHandlerException(errMessage);
			}
		}
		try{
			out.write(data.getData());
		}catch(Exception e){
			String errMessage = Resources.getMessage("WSSTRE0004", new Object[]{});
			if(log.isErrorEnabled()){
				LogUtils.logError(log, e, "WSSTRE0004", new Object[]{});
			}
			throw new DeploymentHandlerException(errMessage);
		}
	}
	
}
