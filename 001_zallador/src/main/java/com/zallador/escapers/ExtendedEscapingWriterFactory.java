package com.zallador.escapers;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.codehaus.stax2.io.EscapingWriterFactory;

/**
 * A factory class to produce <code>ExtendedEscapingWriterWrapper</code> instances.
 */
public class ExtendedEscapingWriterFactory implements EscapingWriterFactory{
	
	
		/* 
		 *  
		 *   * Method for creating a decorator {@link Writer} that
		   * usually wraps given {@link Writer}.
		   * In most cases decorator writer is filtering content by escaping
		   * certain special characters: although this will not be done for
		   * textual content, it will be done for attribute values and
		   * "pseudo-attributes" (in processing instruction pseudo attributes are
		   * similar to XML attributes, and should be escaped in same manner).
		   */
		@Override
		public Writer createEscapingWriterFor(Writer w, String enc)
			throws UnsupportedEncodingException {
		  return new ExtendedEscapingWriterWrapper(w, enc);
		}

		/** Method for creating a decorator {@link Writer} that
		   * usually wraps another Writer, which wraps given {@link OutputStream}.
		   *<p>
		   * In most cases decorator writer is filtering content by escaping
		   * certain special characters: although this will not be done for
		   * textual content, it will be done for attribute values and
		   * "pseudo-attributes" (in processing instruction pseudo attributes are
		   * similar to XML attributes, and should be escaped in same manner).
		   */
		@Override
		public Writer createEscapingWriterFor(OutputStream out, String enc)
				throws UnsupportedEncodingException {
		  return new ExtendedEscapingWriterWrapper(out, enc);
		}
	
	

}
