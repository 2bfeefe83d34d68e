/*
 * Helpers for a JAXB-based message receiver: they find the Java method that serves an Axis2
 * operation, turn the request element into a JAXB object and invoke that method, and build the
 * JAXB data-source context from operation parameters. findOperationMethod caches the resolved
 * Method on the AxisOperation, so later calls skip reflection. invokeServiceClass first checks the
 * element's namespace against the message's element QName. It then unmarshals either directly from
 * a stream reader or through a pipe read by a separate thread, as isJAXBOptimized decides.
 * isWrapped then chooses whether the object is passed whole or split into arguments by its
 * @XmlType property order.
 */
package com.zallador.wsstack.receivers.jaxb.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamException;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.AxisFault;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.datasource.jaxb.JAXBDSContext;
import org.apache.axis2.description.AxisDescription;
import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.Parameter;

import com.zallador.wsstack.receivers.jaxb.JAXBConstants;

/**
 * This is a Util class to support jaxb operations
 */

public class JAXBUtil {

    /**
     * This method will obtain the invokable java class from an Axis Message
     * Context
     */
    public static Method findOperationMethod(MessageContext msgContext,
            Object implementationObject) throws AxisFault {

        Class<?> ImplClass = implementationObject.getClass();
        // Find the class for this object

        AxisOperation op = msgContext.getOperationContext().getAxisOperation();
        // this will save search !!!
        Method method = (Method) op.getParameterValue("myMethod");
        
        // On a cache miss the public methods, inherited ones included, are scanned for the
        // operation's local name. The first match wins, so overloads are not told apart. If
        // nothing matches, null is returned and nothing is cached.
        if (method == null) {
            String methodName = op.getName().getLocalPart();
            // this is expensive !!!
            Method[] methods = ImplClass.getMethods();

            for (int i = 0; i < methods.length; i++) {
                if (methods[i].getName().equals(methodName)) {
                    method = methods[i];
                    // Stored as an operation parameter so every later message for this operation
                    // takes the cached path.
                    op.addParameter("myMethod", method);
                    // Save the method
                    break;
                }
            }
        }
        return method;
    }

    public static Object invokeServiceClass(AxisMessage inAxisMessage,
            Method method, Object implClass, OMElement methodElement,
            JAXBDSContext context) throws IllegalAccessException,
            InvocationTargetException, IllegalArgumentException,
            IntrospectionException, IOException, JAXBException,
            XMLStreamException, InterruptedException, ExecutionException,
            TimeoutException {

        //check the expected namespace
        if (inAxisMessage.getElementQName() == null) {
            // no parameters
            return method.invoke(implClass);
        }

        QName elementQName = inAxisMessage.getElementQName();
        String messageNameSpace = elementQName.getNamespaceURI();
        OMNamespace namespace = methodElement.getNamespace();
        
        // Namespaced messages require an element in exactly that namespace, while messages without
        // a namespace reject any qualified element.
        if (messageNameSpace != null) {
            if (namespace == null) {
                throw new AxisFault("namespace mismatch require "
                        + messageNameSpace + " found none");
            }
            else if (!messageNameSpace.equals(namespace.getNamespaceURI())) {
                throw new AxisFault("namespace mismatch require "
                        + messageNameSpace + " found "
                        + methodElement.getNamespace().getNamespaceURI());
            }
        }
        else if (namespace != null) {
            throw new AxisFault("namespace mismatch. "
                    + "Axis Oepration expects non-namespace qualified element. "
                    + "But received a namespace qualified element");
        }
        
        Object requestObject = null;
        
        // The optimized path unmarshals straight from the element's stream reader without building
        // the tree, so this call consumes the element.
        if(isJAXBOptimized(inAxisMessage)) {
            
            Object parsedObject = context.unmarshal(methodElement.getXMLStreamReaderWithoutCaching());
            requestObject = JAXBIntrospector.getValue(parsedObject);
        } else {
            //Async unmarshall        
            final PipedOutputStream pipedOutput = new PipedOutputStream();
            // The pipe links serialization on this thread to unmarshalling on a new thread. A
            // piped stream's buffer is bounded, so the writer blocks until the reader drains it,
            // which is why both ends cannot run on one thread.
            PipedInputStream pipedInput = new PipedInputStream(pipedOutput);
            FutureTask<Object> readerTask;
            try {
                Callable<Object> readerUtility = new Callable<Object>() {
    
                    public Object call() throws Exception {
    
                        Unmarshaller unmarshaller = context.getJAXBContext().createUnmarshaller();
                        Object parsedObject = unmarshaller.unmarshal(pipedInput);
                        Object response = JAXBIntrospector.getValue(parsedObject);
    
                        return response;
                    }
                };
    
                readerTask = new FutureTask<Object>(readerUtility);
    
                Thread readerThread = new Thread(readerTask);
                readerThread.start();
    
                methodElement.serializeAndConsume(pipedOutput);
    
            } finally {
                // Closing the writing end signals end of stream to the reader; without it
                // unmarshal would keep waiting for data until the timeout.
                pipedOutput.close();
            }
            
            // Waits at most 20 seconds for the reader; on expiry a TimeoutException propagates,
            // and any exception from the unmarshaller arrives wrapped in an ExecutionException.
            requestObject = readerTask.get(20, TimeUnit.SECONDS);            
        }

        // Wrapped requests pass the whole unmarshalled object as the only argument.
        if (isWrapped(inAxisMessage)) {
            return method.invoke(implClass, requestObject);
        }

        // Unwrapped requests need an @XmlType annotation on the request class, because its
        // propOrder fixes each argument's position.
        XmlType xmlType = requestObject.getClass().getAnnotation(
                XmlType.class);
        String[] properties = xmlType.propOrder();
        
        PropertyDescriptor[] propDescriptors = Introspector
                .getBeanInfo(requestObject.getClass())
                .getPropertyDescriptors();
 
        Object[] args = new Object[method.getParameterTypes().length];
        
        // Argument i is the getter value of the property named properties[i]. For propOrder
        // {"id","name"} the call becomes method(obj.getId(), obj.getName()). A property without a
        // readable getter leaves its slot null. propOrder must not be longer than the method's
        // parameter list.
        for (int i = 0; i < properties.length; i++) {
            for (PropertyDescriptor pd : propDescriptors) {
                if (pd.getReadMethod() != null) {
                    if (properties[i].equals(pd.getName())) {
                        // OK found
                        args[i] = pd.getReadMethod().invoke(requestObject);
                        // and here is its value
                    }
                }
            }
        }
        return method.invoke(implClass, args);
    }

    public static JAXBDSContext getContext(AxisOperation operation)
            throws AxisFault {

        // The jaxb.context.packages parameter drives the context. If it is absent, the context
        // gets an empty package set and no key. If it is present but is not an XML element, an
        // AxisFault is thrown.
        Parameter contextPackage = operation
                .getParameter(JAXBConstants.JAXB_CONTEXT_PACKAGES);
        Object contextValue = null;
        TreeSet<String> packagesTree = new TreeSet<String>();
        String packageSetKey = null;
        if (contextPackage != null) {
            contextValue = contextPackage.getValue();
            if (contextPackage.getParameterType() == Parameter.OM_PARAMETER) {

                packageSetKey = parseOMElement(contextValue, packagesTree);
            } else {
                throw new AxisFault("Missing parameter: jaxb.context.packages");
            }

        }
        JAXBDSContext context;
        // The two-argument constructor is used only when the XML supplied a key element.
        if (packageSetKey != null)
            context = new JAXBDSContext(packagesTree, packageSetKey);
        else
            context = new JAXBDSContext(packagesTree);

        return context;
    }

    /**
     * Adds the text of every child named package to the sorted set, where duplicates collapse, and
     * returns the text of an unqualified key child or null. For children
     * <package>a.b</package><package>a.b</package><key>k</key>, the set becomes {a.b} and k is
     * returned.
     */
    public static String parseOMElement(Object contextValue,
            TreeSet<String> packagesTree) {
        OMElement values = (OMElement) contextValue;
        Iterator<OMElement> packagesIterator = values
                .getChildrenWithLocalName("package");
        while (packagesIterator.hasNext()) {
            OMElement packageElement = packagesIterator.next();
            packagesTree.add(packageElement.getText());
        }

        QName keyName = new QName("key");
        OMElement keyElement = values.getFirstChildWithName(keyName);
        String keyValue = null;
        if (keyElement != null) {
            keyValue = keyElement.getText();
            return keyValue;
        } else
            return null;
    }

    /**
     * This method look up the interface info and return the status of jaxb
     * input message wrapping mechanism
     */
    private static boolean isWrapped(AxisMessage message) {

        // Defaults to wrapped. Only the exact String "false" turns wrapping off, so a Boolean
        // false, "FALSE" or a missing parameter all count as wrapped.
        Object param = message
                .getParameterValue(JAXBConstants.WRAPPED_REQUEST);
        if (param instanceof String && "false".equals((String)param)){
            return false;
        }
        return true;
    }
    
    public static boolean isJAXBOptimized(AxisDescription axisDescription) {
		Parameter optimizeJAXB = axisDescription.getParameter(JAXBConstants.ENABLE_JAXB_OPTIMIZATION);
			
		// Only a value equal to the String "true" enables the optimization; a Boolean TRUE or
		// "TRUE" leaves it off.
		boolean result = optimizeJAXB != null && "true".equals(optimizeJAXB.getValue());
		
		return result;
	}

}
