package com.zallador.wsstack.rm.client;

import com.zallador.wsstack.commons.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.soap.SOAPEnvelope;
import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.context.ServiceContext;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.sandesha2.SandeshaException;
import org.apache.sandesha2.client.SandeshaClient;
import org.apache.sandesha2.i18n.SandeshaMessageHelper;
import org.apache.sandesha2.msgreceivers.RMMessageReceiver;
import org.apache.sandesha2.util.SpecSpecificConstants;

/**
 * Reliable messaging client class that provides custom methods to use while
 * sending reliable messages.
 */
public class ReliableMessagingClient extends SandeshaClient {

    private static final Log LOG = LogFactory.getLog(ReliableMessagingClient.class);


    /**
     * Terminates a sequence identified by the service client. The caller has to
     * ensure that the necessary options are set on the supplied service
     * instance.
     * <p>
     * <em>Warning:</em> This method will not wait for the terminate-sequence
     * response. The supplied callback instance will be notified when a response
     * is available.
     * 
     * @param serviceClient
     *            A service client instance configured to the sequence to be
     *            terminated.
     * @param callback
     *            A callback to be notified when a response is available.
     * @throws SandeshaException
     *             Thrown in case of an error.
     */
    public static void terminateSequence(ServiceClient serviceClient,
            AxisCallback callback) throws SandeshaException {

        // Reaches a private static SandeshaClient method by reflection to prepare the client
        // before the context and options checks below. A failure there surfaces as a
        // SandeshaException.
        invokeSandeshaClient("setUpServiceClientAnonymousOperations", new Class[] { ServiceClient.class }, serviceClient);

        ServiceContext serviceContext = serviceClient.getServiceContext();

        if (serviceContext == null)
            throw new SandeshaException(SandeshaMessageHelper.getMessage("serviceContextNotSet"));

        Options options = serviceClient.getOptions();

        if (options == null)
            throw new SandeshaException(SandeshaMessageHelper.getMessage("optionsObjectNotSet"));

        // An unset spec version falls back to Sandesha's default.
        String rmSpecVersion = (String)options.getProperty("Sandesha2RMSpecVersion");

        if (rmSpecVersion == null)
            rmSpecVersion = SpecSpecificConstants.getDefaultSpecVersion();

        // This namespace is used to locate TerminateSequence in the body of the built envelope.
        String rmNamespaceValue = SpecSpecificConstants.getRMNamespaceValue(rmSpecVersion);

        // The RM 1.0 branch overwrites the action; the finally block restores it even when sending
        // throws.
        String oldAction = options.getAction();

        try {

            // Only this exact spec version string sends a TerminateSequence that gets a response.
            // Every other version, including the default chosen above, ends the sequence with a
            // last-message marker instead.
            if ("Spec_2007_02".equals(rmSpecVersion)) {

                // Only the TerminateSequence body element is sent, not the whole envelope.
                SOAPEnvelope terminateEnvelope = (SOAPEnvelope) invokeSandeshaClient("configureTerminateSequence",
                        new Class[] { Options.class, ConfigurationContext.class }, options, serviceContext.getConfigurationContext());

                OMElement terminateBody = terminateEnvelope.getBody().
                        getFirstChildWithName(new QName(rmNamespaceValue, "TerminateSequence"));

                // The response is passed through RMMessageReceiver before the caller's callback so
                // Sandesha handles the RM content first. If that throws, the caller's onMessage or
                // onFault is not called and the error is only logged.
                AxisCallback internalCallback = new AxisCallback() {

                    public void onMessage(MessageContext msg) {
                        try {
                            RMMessageReceiver rm = new RMMessageReceiver();
                            rm.receive(msg);
                            callback.onMessage(msg);
                        } catch (Exception e) {
                            if (LOG.isErrorEnabled())
                                LogUtils.logError(LOG, e, "WSSRME0000", new Object[0]);
                        }
                    }

                    public void onFault(MessageContext msg) {
                        try {
                            RMMessageReceiver rm = new RMMessageReceiver();
                            rm.receive(msg);
                            callback.onFault(msg);
                        } catch (Exception e) {
                            if (LOG.isErrorEnabled())
                                LogUtils.logError(LOG, e, "WSSRME0001", new Object[0]);
                        }
                    }

                    // Errors and completion are forwarded unchanged.
                    public void onError(Exception e) {
                        callback.onError(e);
                    }

                    public void onComplete() {
                        callback.onComplete();
                    }
                };

                LogUtils.logInfo(LOG, "WSSRMI0002", new Object[0]);

                serviceClient.sendReceiveNonBlocking(terminateBody, internalCallback);
            } else {
                options.setAction("http://schemas.xmlsoap.org/ws/2005/02/rm/LastMessage");
                options.setProperty("Sandesha2LastMessage", "true");

                LogUtils.logInfo(LOG, "WSSRMI0003", new Object[0]);

                serviceClient.fireAndForget(null);
                // RM 1.0 has no answer to the last message: the sequence ends with it
                callback.onComplete();
            }
        } catch (AxisFault e) {
            // onComplete is not called when the send fails; the caller gets only this exception.
            String message = SandeshaMessageHelper.getMessage("couldNotSendTerminate", e.toString());
            throw new SandeshaException(message, e);
        } finally {
            options.setAction(oldAction);
        }
    }

    /**
     * Terminates a sequence identified by the sequence key. The caller has to
     * ensure that the necessary options are set on the supplied service
     * instance.
     * <p>
     * <em>Warning:</em> This method will not wait for the terminate-sequence
     * response. The supplied callback instance will be notified when a response
     * is available.
     * 
     * @param client
     *            A service client.
     * @param sequenceKey
     *            Sequence key.
     * @param callback
     *            Axis callback to be notified when a response is available.
     * @throws SandeshaException
     *             Thrown in case of an error.
     */
    /**
     * Calls a method that the published SandeshaClient keeps private.
     */
    private static Object invokeSandeshaClient(String name, Class[] types, Object... args) throws SandeshaException {
        try {
            // getDeclaredMethod finds only methods declared on SandeshaClient itself. The null
            // target on invoke requires the method to be static.
            Method method = SandeshaClient.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            // A SandeshaException thrown inside the target is rethrown unchanged. Any other cause
            // is wrapped with its own message.
            if (e.getTargetException() instanceof SandeshaException)
                throw (SandeshaException) e.getTargetException();
            throw new SandeshaException(e.getTargetException().getMessage(), e);
        } catch (Exception e) {
            // Lookup and access failures, such as a missing method, end up here.
            throw new SandeshaException(e.getMessage(), e);
        }
    }

    public static void terminateSequence(ServiceClient client, String sequenceKey, AxisCallback callback)
            throws SandeshaException {

        Options options = client.getOptions();

        if (options == null)
            throw new SandeshaException(SandeshaMessageHelper.getMessage("optionsObjectNotSet"));

        // The previous key may be null; the finally block puts back that same value, so the
        // client's options are left as they were found.
        String oldSequenceKey = (String)options.getProperty("Sandesha2SequenceKey");
        options.setProperty("Sandesha2SequenceKey", sequenceKey);

        try {
            terminateSequence(client, callback);
        } finally {
            options.setProperty("Sandesha2SequenceKey", oldSequenceKey);
        }
    }

    /**
     * Terminates a sequence identified by the service client. The caller has to
     * ensure that the necessary options are set on the supplied service
     * instance.
     * 
     * @param serviceClient
     *            A service client instance configured to the sequence to be
     *            terminated.
     * @param timeout
     *            Maximum time to wait for the response.
     * @return Returns the terminate sequence response element.
     * @throws SandeshaException
     *             Thrown in case of an error.
     */
    public static OMElement terminateSequenceBlocking(ServiceClient serviceClient, long timeout)
            throws SandeshaException {

        BlockingCallback callback = new BlockingCallback();

        // The callback's monitor is held from before the send until the wait, so an early response
        // cannot be signalled before waiting starts. The lock is reentrant, so the RM 1.0 branch
        // calling onComplete on this same thread does not block.
        synchronized (callback) {
            terminateSequence(serviceClient, callback);
            return callback.waitForCallbackComplete(timeout);
        }
    }

    /**
     * Terminates a sequence identified by the sequence key. The caller has to
     * ensure that the necessary options are set on the supplied service
     * instance.
     * 
     * @param client
     *            A service client.
     * @param sequenceKey
     *            Sequence key.
     * @param timeout
     *            Maximum time to wait for the response.
     * @return Returns the terminate sequence response element.
     * @throws SandeshaException
     *             Thrown in case of an error.
     */
    public static OMElement terminateSequenceBlocking(ServiceClient client, String sequenceKey, long timeout)
            throws SandeshaException {

        BlockingCallback callback = new BlockingCallback();

        synchronized (callback) {
            terminateSequence(client, sequenceKey, callback);
            return callback.waitForCallbackComplete(timeout);
        }
    }
}
