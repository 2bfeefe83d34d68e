/*
 * Turns a SIN modules XML stream into the text of a JAAS login configuration, writes that text to
 * a file, and returns a map from the JAAS login config system property to the file's absolute
 * path. parse moves through the events with the reader. Each loginContext opens a "name {" block.
 * Each accepted loginModule collects its class, flag and options in a buffer, which is flushed
 * with ";" when the module ends. The end of the context closes the block. write then places the
 * text in the repository's conf folder, which it reaches through the Rampart message data given to
 * the constructor, or else in a temporary file.
 */
package com.zallador.wsstack.jaas;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.jaas.exceptions.SinModulesConfigParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.rampart.RampartMessageData;

/**
 * Reads a SIN modules file and turns it into a JAAS login configuration:
 *
 * <pre>
 * &lt;sinModules&gt;
 *   &lt;loginContext name="WSStack"&gt;
 *     &lt;loginModule class="my.LoginModule" flag="required"&gt;
 *       &lt;option name="debug" value="true"/&gt;
 *     &lt;/loginModule&gt;
 *   &lt;/loginContext&gt;
 * &lt;/sinModules&gt;
 * </pre>
 *
 * The configuration is written to <code>conf/sin-jaas.config</code> of the Axis2
 * repository (a temporary file where the repository is no folder); {@link #parse}
 * gives the system property that names it. A login module without class or
 * with an unknown flag is skipped.
 */
public class SINModulesConfigParser implements SecurityConstants {

	private static final Log log = LogFactory.getLog(SINModulesConfigParser.class);

	/**
	 * Flags are matched exactly and case-sensitively, so flag="Required" is rejected.
	 */
	private static final List<String> FLAGS = Arrays.asList("required", "requisite", "sufficient", "optional");

	private final RampartMessageData msgData;

	public SINModulesConfigParser(RampartMessageData msgData) {
		this.msgData = msgData;
	}

	public Map<String, String> parse(XMLStreamReader reader) throws XMLStreamException {
		StringBuilder config = new StringBuilder();
		try {
			// nextTag skips leading whitespace and comments, so the check below sees the first
			// element.
			reader.nextTag();
			if (!"sinModules".equals(reader.getLocalName())) {
				throw new SinModulesConfigParserException("WSSJSE0003", reader.getLocalName());
			}
			String context = null;
			StringBuilder module = null;
			while (reader.hasNext()) {
				int event = reader.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					String name = reader.getLocalName();
					if ("loginContext".equals(name)) {
						context = reader.getAttributeValue(null, "name");
						config.append(context).append(" {\n");
					} else if ("loginModule".equals(name)) {
						String clazz = reader.getAttributeValue(null, "class");
						String flag = reader.getAttributeValue(null, "flag");
						// A module outside any loginContext has a null context and is rejected
						// here, as are a missing class and an unknown flag.
						if (context == null || clazz == null || flag == null || !FLAGS.contains(flag)) {
							LogUtils.logWarn(log, "WSSJSE0002", "loginModule class=" + clazz + " flag=" + flag);
							// Clearing the buffer means the rejected module's option elements are
							// ignored and its end tag writes nothing.
							module = null;
						} else {
							module = new StringBuilder("  ").append(clazz).append(' ').append(flag);
						}
					} else if ("option".equals(name) && module != null) {
						// Example: class="my.LoginModule", flag="required" and option debug/true
						// build the buffer `  my.LoginModule required debug="true"`.
						module.append(' ').append(reader.getAttributeValue(null, "name")).append("=\"")
								.append(reader.getAttributeValue(null, "value")).append('"');
					}
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					// The buffered line gets its ";" only here, so each module appears once,
					// complete with all its options.
					if ("loginModule".equals(reader.getLocalName()) && module != null) {
						config.append(module).append(";\n");
						module = null;
					} else if ("loginContext".equals(reader.getLocalName())) {
						config.append("};\n");
						// Resetting the context makes a loginModule that follows the closed block
						// fail the check above.
						context = null;
					}
				}
			}
		} catch (SinModulesConfigParserException e) {
			// The exception is rethrown unchanged, so it is never wrapped again by the branch
			// below.
			throw e;
		} catch (XMLStreamException e) {
			throw new SinModulesConfigParserException("WSSJSE0003", e, e.getMessage());
		}
		Map<String, String> entries = new HashMap<String, String>();
		// The file is written only after the whole document has been read, and the path is made
		// absolute.
		entries.put(JAAS_LOGIN_CONFIG_PROPERTY, write(config.toString()).getAbsolutePath());
		return entries;
	}

	private File write(String config) throws XMLStreamException {
		try {
			File file;
			URL repository = msgData.getMsgContext().getConfigurationContext().getAxisConfiguration().getRepository();
			// Only file: URLs are turned into a folder. A null repository or any other protocol
			// falls through to a temporary file.
			File conf = repository == null || !"file".equals(repository.getProtocol()) ? null
					: new File(new File(repository.toURI()), "conf");
			if (conf != null && conf.isDirectory()) {
				file = new File(conf, "sin-jaas.config");
			} else {
				// Without a conf folder, a new temporary file is made on each parse and removed
				// when the JVM exits. The conf file, by contrast, is overwritten on each parse.
				file = File.createTempFile("sin-jaas", ".config");
				file.deleteOnExit();
			}
			// The writer uses UTF-8 explicitly, and the finally block closes the stream even when
			// the write fails.
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(config);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			// Any failure while locating or writing the file, including URI conversion, is
			// reported under WSSJSE0001.
			throw new SinModulesConfigParserException("WSSJSE0001", e);
		}
	}
}
