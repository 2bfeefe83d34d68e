/*
 * Exception that gathers several failures under one message key and argument list. Each message
 * method renders the key's text through Resources, then appends every collected exception's
 * message inside brackets, each followed by "; ". Causes are added through the live collection
 * that getExceptions returns, so they must be added before a message is read to appear in it.
 */
package com.zallador.wsstack.jaas.exceptions;

import com.zallador.wsstack.commons.Resources;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.rampart.RampartException;

/**
 * Composite exception that hold several causing exceptions values.
 * 
 */
public class CompositeJaasLoginException extends RampartException {
	private static final Log LOG = LogFactory.getLog(CompositeJaasLoginException.class);
	
	private static final long serialVersionUID = 1L;
	
	String key_;
	Object[] args_;
	Collection<Throwable> exceptions_;
	
	/**
	 * The varargs args are kept as given and used only when a message is rendered, so the key's
	 * text is resolved late, in whatever locale is asked for then.
	 */
	public CompositeJaasLoginException(String key, Object ... args) {
		super("pwcbFailed"); // a key of Rampart's own messages; getMessage gives the project's
		this.key_ = key;
		this.args_ = args;
		this.exceptions_ = new ArrayList<Throwable>();
	}

	public String getMessage() {
        // With causes whose messages are "a" and "b" this yields "text [a; b; ]"; with no causes
        // it yields "text []".
        StringBuffer result = new StringBuffer(Resources.getUnlocalizedMessage(key_, args_));
        result.append(" [");
        for (Throwable t : exceptions_) {
            result.append(t.getMessage());
            result.append("; ");
        }
        result.append("]");
		return result.toString();
	}
	
	@Override
	public String getLocalizedMessage() {
        StringBuffer result = new StringBuffer(Resources.getMessage(key_, args_));
        result.append(" [");
        for (Throwable t : exceptions_) {
            result.append(t.getLocalizedMessage());
            result.append("; ");
        }
        result.append("]");
		return result.toString();
	}
	
	public String getLocalizedMessage(Locale locale) {
        StringBuffer result = new StringBuffer(Resources.getMessage(locale, key_, args_));
        result.append(" [");
        for (Throwable t : exceptions_) {
    		try {
    			Class<?> clazz = t.getClass();
    			// getMethod finds only a public getLocalizedMessage(Locale), such as the one on
    			// this class or on SinModulesConfigParserException; other throwables fall back to
    			// getMessage.
    			Method method = clazz.getMethod("getLocalizedMessage", Locale.class);
    			Object msg = method.invoke(t, locale);
                result.append(msg);
    		} catch (NoSuchMethodException e) {
                result.append(t.getMessage());
    		} catch (IllegalArgumentException e) {
    	        // On a reflection failure the error is only logged, so nothing is appended for
    	        // that cause, though its "; " separator still is.
    	        LOG.error(e.getMessage());
    		} catch (IllegalAccessException e) {
    	        LOG.error(e.getMessage());
    		} catch (InvocationTargetException e) {
    	        LOG.error(e.getMessage());
    		}
            result.append("; ");			
        }
        result.append("]");
		return result.toString();
	}
	
	public Collection<Throwable> getExceptions() {
		// Returns the internal list itself, so adding to it changes what later messages include.
		return exceptions_;
	}
	
}
