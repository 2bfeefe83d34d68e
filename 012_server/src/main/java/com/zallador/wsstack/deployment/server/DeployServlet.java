/*
 * Exposes a remote administration protocol for an Axis2 engine over HTTP: the last segment of the
 * request path selects an operation that reports the Java version, lists service names, deploys
 * uploaded .jar/.aar archives or undeploys a named service. init takes the DeploymentEngine from a
 * servlet context attribute, keeps its AxisConfiguration, ensures the repository's services
 * directory exists and instantiates configured deployment handlers. Each request passes Basic
 * authentication unless an init parameter disables it. Results are written as XML, and any
 * exception thrown during an operation becomes a 500 response whose body is the exception message.
 */
package com.zallador.wsstack.deployment.server;

import com.zallador.wsstack.commons.LogUtils;
import com.zallador.wsstack.commons.Resources;
import com.zallador.wsstack.commons.auth.AuthUtils;
import com.zallador.wsstack.commons.auth.PasswordException;
import com.zallador.wsstack.deployment.util.DeployResult;
import com.zallador.wsstack.deployment.util.DeployResults;
import com.zallador.wsstack.deployment.util.ListResults;
import com.zallador.wsstack.deployment.util.ServletInfoResults;
import com.zallador.wsstack.deployment.util.UndeployResult;
import com.zallador.wsstack.deployment.util.UndeployResults;
import com.zallador.wsstack.deployment.util.XMLUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

import javax.naming.OperationNotSupportedException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.axis2.deployment.DeploymentEngine;
import org.apache.axis2.deployment.DeploymentException;
import org.apache.axis2.deployment.RepositoryListener;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.AxisServiceGroup;
import org.apache.axis2.description.Parameter;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The fields below are written once in init and then only read by requests, which the container
 * may run concurrently.
 */
public class DeployServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  private static final String AUTHORIZATION_HEADER = "Authorization";

  private static final String AUTHENTICATE_HEADER = "WWW-Authenticate";

  /**
   * Optional request header naming the charset used to turn the decoded Basic credential bytes
   * into a String; if it is absent or names an unsupported charset, the platform default charset
   * is used instead.
   */
  private static final String CREDENTIALS_CHARSET_HEADER = "CredentialsCharset";

  /**
   * Realm placed in the WWW-Authenticate challenge, giving the header value "Basic realm=wsstack"
   * (no quotes).
   */
  public static final String DEFAULT_REALM = "wsstack";

  protected static final Log log = LogFactory.getLog(DeployServlet.class);

  /**
   * Servlet init parameter name; its value goes through Boolean.valueOf, so only "true" in any
   * letter case disables authentication, and an absent parameter leaves it enabled.
   */
  public static final String DISABLE_AUTHENTICATION = "DISABLE_AUTHENTICATION";

  /**
   * Operation names are matched exactly, case-sensitively, against the text after the last '/' of
   * the request URI.
   */
  public static final String OPERATION_LIST_SERVICES = "listServices";

  public static final String OPERATION_DEPLOY = "deploy";

  public static final String OPERATION_UNDEPLOY = "undeploy";

  public static final String OPERATION_GET_SERVLET_INFO = "getServletInfo";

  /**
   * Set in init to the "services" folder under the Axis2 repository; uploaded archives are written
   * here under their bare file name.
   */
  private File servicesDir = null;

  /**
   * Filled in init in the order the matching parameters are returned; each upload calls every
   * handler in this list order.
   */
  private List<AbstractDeploymentHandler> handlers = null;

  /**
   * AxisConfiguration taken from the deployment engine in init; storeArchive also synchronizes on
   * it, so concurrent uploads write and scan one at a time.
   */
  private transient AxisConfiguration axisConfig = null;

  private boolean disableAuthentication = false;

  /**
   * POST takes the same dispatch as GET, which is how multipart deploy uploads reach doGet.
   */
  protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException,
          IOException {
    doGet(req, res);
  }

  /**
   * Returns true only when the credentials pass AuthUtils.checkCredentials; whenever it returns
   * false a 401 challenge has already been sent, so the caller must stop without writing anything
   * else.
   */
  private boolean authenticateBasic(HttpServletRequest request, HttpServletResponse response) throws IOException,
          ServletException {
    // basic
    String authorization = request.getHeader(AUTHORIZATION_HEADER);
    // The header must begin with "basic" in any case and be longer than six characters, because
    // the encoded part is taken from index 6, just after "Basic ". A bare "Basic" or a missing
    // header triggers the challenge.
    boolean validAuthorization =
            authorization != null && authorization.toLowerCase().startsWith("basic")
                    && authorization.length() > 6;

    if (!validAuthorization) {
      sendAuthorizationChallenge(request, response);
      return false;
    }

    // decode Authorization header
    byte[] encodedHeader = authorization.substring(6).getBytes("US-ASCII");
    // Base64 decoding yields raw bytes; turning them into text is deferred until the charset has
    // been chosen below.
    byte[] credentialBytes = Base64.decodeBase64(encodedHeader);
    String credentials = null;

    // check the credentials charset
    String credentialsCharset = request.getHeader(CREDENTIALS_CHARSET_HEADER);
    // An unsupported charset is only logged as a warning; credentials stays null and the default
    // decoding below applies.
    if (credentialsCharset != null) {
      try {
        credentials = new String(credentialBytes, credentialsCharset);
      } catch (UnsupportedEncodingException e) {
        LogUtils.logWarn(log, e, "WSSDSE0010", new Object[] { credentialsCharset });
      }
    }

    // default
    if (credentials == null) {
      // Platform default charset, used when no charset header was sent or the named one was
      // unsupported.
      credentials = new String(credentialBytes);
    }

    // split credentials
    String username = null;
    String password = null;
    // The split happens at the first colon only, so the password may itself contain colons:
    // "admin:a:b" gives username "admin" and password "a:b". Without any colon the whole text is
    // the username and the password stays null.
    int i = credentials.indexOf(':');
    if (i < 0) {
      username = credentials;
    } else {
      char[] credentialChars = credentials.toCharArray();
      username = new String(credentialChars, 0, i);
      password = new String(credentialChars, i + 1, credentialChars.length - i - 1);
    }

    try {
      // A PasswordException becomes a ServletException; authentication runs before doGet's try
      // block, so this escapes to the container rather than producing the XML/500 error reply.
      boolean isAuthenticated = AuthUtils.checkCredentials(axisConfig, username, password);
      if (!isAuthenticated) {
        sendAuthorizationChallenge(request, response);
      }
      return isAuthenticated;
    } catch (PasswordException e) {
      throw new ServletException("Authentication failed! Reason: " + e.getMessage(), e);
    }
  }

  private void sendAuthorizationChallenge(HttpServletRequest request, HttpServletResponse response)
          throws IOException {
    // sendError commits the response, so nothing may be written after this challenge.
    response.setHeader(AUTHENTICATE_HEADER, "Basic realm=" + DEFAULT_REALM);
    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
  }

  /**
   * Raw types appear in the service group iterator and the FileUpload item list.
   */
  @SuppressWarnings("unchecked")
  protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException,
          IOException {

    // Authentication happens before the operation is parsed, so every operation, including the
    // unknown ones, requires credentials.
    if (!disableAuthentication) {
      if (!authenticateBasic(req, res)) {
        return;
      }
    }

    String requestURI = req.getRequestURI();
    String operation = "";
    // For "/ctx/deployer/deploy" the operation is "deploy". A URI without '/' or ending in '/'
    // returns at once with an empty response and the default status.
    int i = requestURI.lastIndexOf('/');
    if (i < 0)
      return;
    if (i == requestURI.length() - 1) {
      return;
    }
    operation = requestURI.substring(i + 1);

    // Every operation runs inside this try, so an exception thrown by any branch is turned into
    // the 500 reply at the bottom.
    try {
      if (operation.equals(OPERATION_GET_SERVLET_INFO)) {
        // get config parameters
        axisConfig.getParameters();

        // java version
        String ver = System.getProperty("java.version");

        // build servlet info object
        ServletInfoResults infoRes = new ServletInfoResults();
        // Only the Java version is reported; the parameter fetch above does not contribute to the
        // result.
        infoRes.addInfoProperty("javaVersion", ver);

        // serialize and return to client
        res.setContentType("text/xml");
        XMLUtils.serializeServletInfoResults(infoRes, res.getWriter(), null);

      } else if (operation.equals(OPERATION_LIST_SERVICES)) {
        // Services are listed by each AxisService's own name, in the iteration order of the map
        // returned by the configuration.
        HashMap<String, AxisService> map = axisConfig.getServices();

        Set<String> keys = map.keySet();
        ListResults listResults = new ListResults();
        Iterator<String> it = keys.iterator();
        while (it.hasNext()) {
          String key = it.next();
          AxisService service = map.get(key);
          listResults.addService(service.getName());
        }

        res.setContentType("text/xml");
        XMLUtils.serializeListResults(listResults, res.getWriter(), null);
      } else if (operation.equals(OPERATION_DEPLOY)) {
        // A deploy request that is not multipart falls through with no body and no status set.
        boolean isMultipart = ServletFileUpload.isMultipartContent(req);
        if (isMultipart) {
          // Create a factory for disk-based file items
          FileItemFactory factory = new DiskFileItemFactory();

          // Create a new file upload handler
          ServletFileUpload upload = new ServletFileUpload(factory);

          // Parse the request
          List<FileItem> items = upload.parseRequest(req);

          // One DeployResult is created per uploaded file; plain form fields are skipped and
          // produce no entry.
          DeployResults deployResults = new DeployResults();
          Iterator<FileItem> itr = items.iterator();

          // process and store the uploads
          while (itr.hasNext()) {
            File uploadedFile = null;

            DeployResult deployResult;
            String errMesg;

            FileItem item = itr.next();

            // Process a file upload
            if (!item.isFormField()) {
              // The name reported by the client may include a client-side path, so the stored name
              // is derived from it further down.
              String fileName = item.getName(); // File Path

              // The whole name is lowercased only for the suffix test, so "Svc.AAR" is accepted;
              // the original name is kept for the result and the stored file.
              String fileExtension = fileName;
              fileExtension = fileExtension.toLowerCase();

              // The result is registered before the extension check so rejected files still appear
              // in the reply, carrying their error message.
              deployResult = new DeployResult(fileName);
              deployResults.addResult(deployResult);

              // Check to see if the file is a .jar or .aar
              if (fileExtension.endsWith(".jar") || fileExtension.endsWith(".aar")) {

                String fileNameOnly = "";
                // Strips any client path: "a/b/svc.jar" becomes "svc.jar" via the last '/', and
                // "C:\dir\svc.aar" becomes "svc.aar" via the later of the last '\' and the last
                // '/'.
                if (fileName.indexOf("\\") < 0) {
                  fileNameOnly = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
                } else {
                  fileNameOnly =
                          fileName.substring(Math.max(fileName.lastIndexOf("\\"), fileName.lastIndexOf("/")) + 1,
                                  fileName.length());
                }

                // The engine is looked up per request through the session's servlet context;
                // getSession() creates a session if the request had none.
                DeploymentEngine deployer =
                        (DeploymentEngine) req.getSession().getServletContext().getAttribute(Constants.DEPLOYMENT_ENGINE_SERVLET_CONTEXT_PARAM);
                RepositoryListener repoListener = deployer.getRepoListener();

                // The status stays 200 for the whole upload; success or failure of each archive is
                // reported only inside its DeployResult.
                res.setStatus(HttpServletResponse.SC_OK);
                // The target lives directly in the services directory, so two uploads with the
                // same bare name address the same file.
                uploadedFile = new File(servicesDir, fileNameOnly);
                storeArchive(item, uploadedFile, repoListener, deployResult);

              } else {
                // invalid file extension
                errMesg =
                        Resources.getMessage(req.getLocale(), "WSSDSE0001", new Object[] {
                                fileName, fileExtension });

                // The localized message goes into the result for the client, while the log entry
                // is written only when error logging is enabled.
                if (log.isErrorEnabled()) {
                  LogUtils.logError(log, "WSSDSE0001", new Object[] { fileName, fileExtension });
                }

                // mark deployment for file as an error
                deployResult.setError(errMesg);
              } // if
            } // if
          } // while

          // return result to proxy
          res.setContentType("text/xml");
          // Flushing pushes the serialized results to the client before doGet returns.
          XMLUtils.serializeDeployResults(deployResults, res.getWriter(), null);
          res.getWriter().flush();
        } // if
      } else if (operation.equals(OPERATION_UNDEPLOY)) {

        // The first result describes the named service; failures to delete its archive are
        // appended as additional results without a service name.
        UndeployResults results = new UndeployResults();
        UndeployResult result = new UndeployResult();
        results.addResult(result);

        String serviceFilename = null;
        // The service name comes from the "name" header. The archive is deleted unless the
        // "delArchive" header is exactly "false"; any other non-blank value, or a missing header,
        // keeps the default "true".
        String service = req.getHeader("name");
        
        String delArch = "true";
        if(req.getHeader("delArchive") != null && !req.getHeader("delArchive").trim().equals("")){
        	
        	delArch = req.getHeader("delArchive");
        
        }

        // A missing or blank name becomes a ServletException, which the outer catch turns into a
        // 500 reply instead of an XML result.
        if (service == null || service.trim().equals("")) {
          String errMsg = Resources.getMessage(req.getLocale(), "WSSDSE0004", new Object[] { service });
          if (log.isErrorEnabled()) {
            LogUtils.logError(log, "WSSDSE0004", new Object[] { service });
          }
          throw new ServletException(errMsg);
        }

        // record the name of the service
        result.setServiceName(service);

        AxisService axisService = axisConfig.getServiceForActivation(service);

        // An unknown service is not fatal: the error goes into the result and the XML reply is
        // still sent.
        if (axisService == null) {
          String errMsg = Resources.getMessage(req.getLocale(), "WSSDSE0004", new Object[] { service });
          if (log.isErrorEnabled()) {
            LogUtils.logError(log, "WSSDSE0004", new Object[] { service });
          }
          result.setError(errMsg);
        } else {
          // obtain the filename
          serviceFilename = axisService.getFileName().getFile();

          // remove the service from the Axis2 configuration
          axisConfig.removeService(service);

          // get axis service group name
          String svcgrName = axisService.getAxisServiceGroup().getServiceGroupName();

          // iterate through service groups for the one and only
          Iterator serviceIter = axisConfig.getServiceGroups();
          // Scans the service groups for the group the removed service belonged to; continue
          // rather than break keeps the scan going after a match.
          while (serviceIter.hasNext()) {
            AxisServiceGroup svcGr = (AxisServiceGroup) serviceIter.next();

            if (svcGr.getServiceGroupName() == svcgrName) {

              // found axis service group

              // do not delete archive if service group contains further services
              if (svcGr.getServices().hasNext() || delArch.equals("false")) {
                // update axis repository
                DeploymentEngine deployer =
                        (DeploymentEngine) req.getSession().getServletContext().getAttribute(Constants.DEPLOYMENT_ENGINE_SERVLET_CONTEXT_PARAM);
                // Without a repository listener the repository cannot be rescanned, so the request
                // fails with a 500 reply.
                RepositoryListener repoListener = deployer.getRepoListener();

                if (repoListener == null) {
                  String errMsg = Resources.getMessage(req.getLocale(), "WSSTRE0005", new Object[0]);
                  if (log.isErrorEnabled()) {
                    LogUtils.logError(log, "WSSTRE0005", new Object[0]);
                  }
                  throw new Exception(errMsg);
                }

                // When the archive is kept, the listener is only asked to rescan the repository so
                // the change is picked up.
                synchronized (repoListener) {
                  repoListener.updateRemote();
                }

                // clean exit
                continue;
              }

              // delete the service file
              File f = new File(serviceFilename);

              // update axis repository
              DeploymentEngine deployer =
                      (DeploymentEngine) req.getSession().getServletContext().getAttribute(Constants.DEPLOYMENT_ENGINE_SERVLET_CONTEXT_PARAM);
              RepositoryListener repoListener = deployer.getRepoListener();

              if (repoListener == null) {
                String errMsg = Resources.getMessage(req.getLocale(), "WSSTRE0005", new Object[0]);
                if (log.isErrorEnabled()) {
                  LogUtils.logError(log, "WSSTRE0005", new Object[0]);
                }
                throw new Exception(errMsg);
              }

              // delete and update the repository while holding the repository listener
              synchronized (repoListener) {
                // File.delete fails on a non-empty directory (an exploded service), which the
                // branch below handles by deleting the contents recursively.
                boolean delSuccess = f.delete();

                // delete didn't work
                if (!delSuccess) {

                  // maybe this is a folder; if so delete all the files in it
                  if (f.isDirectory()) {
                    // The rescan happens only after the directory tree has been removed; if
                    // deletion fails, no rescan happens and an error result is added instead.
                    boolean delDirSuccess = deleteDirectory(f);

                    if (delDirSuccess) {
                      repoListener.updateRemote();
                    } else {
                      String errMsg =
                              Resources.getMessage(req.getLocale(), "WSSTRE0011",
                                      new Object[] { f.getAbsolutePath() });
                      if (log.isErrorEnabled()) {
                        LogUtils.logError(log, "WSSTRE0011", new Object[] { f.getAbsolutePath() });
                      }

                      // The deletion failure is reported as an extra result, so the reply can
                      // carry both the service name entry and this error.
                      UndeployResult resultDel = new UndeployResult();
                      resultDel.setError(errMsg);
                      results.addResult(resultDel);
                    }
                  } else {

                    String errMsg =
                            Resources.getMessage(req.getLocale(), "WSSTRE0007",
                                    new Object[] { f.getAbsolutePath() });
                    if (log.isErrorEnabled()) {
                      LogUtils.logError(log, "WSSTRE0007", new Object[] { f.getAbsolutePath() });
                    }

                    UndeployResult resultDel = new UndeployResult();
                    resultDel.setError(errMsg);
                    results.addResult(resultDel);
                  }
                } else {
                  // A successful plain-file delete is followed by a rescan so that Axis2 drops the
                  // service from the repository.
                  repoListener.updateRemote();
                } // if
              }// sync
            } // if
          } // while
        } // else

        // return result to proxy
        res.setContentType("text/xml");
        // Undeploy results are always returned as XML, including when the service was not found or
        // its archive could not be deleted.
        XMLUtils.serializeUnDeployResults(results, res.getWriter(), null);

      } else {
        // Any other operation name raises OperationNotSupportedException, which the catch below
        // turns into a 500 reply carrying the message.
        String errMsg = Resources.getMessage(req.getLocale(), "WSSTRE0006", new Object[] { operation });
        if (log.isErrorEnabled()) {
          LogUtils.logError(log, "WSSTRE0006", new Object[] { operation });
        }
        throw new OperationNotSupportedException(errMsg);
      }

    } catch (Exception e) {
      // The body is plain text containing only the exception message, written after the status is
      // set to 500.
      if (log.isErrorEnabled()) {
        LogUtils.logError(log, e, "WSSDSE0009", new Object[] { operation, e.getMessage() });
      }

      res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      res.getWriter().println(e.getMessage());
      res.getWriter().flush();
    } // try-catch

  } // doGet


  /**
   * Stores the uploaded service file in the local repository and in turn updates the remote repository
   * 
   * @param item
   *          The FileItem representing the uploaded file
   * @param targetFile
   * @param repoListener
   * @param deployResult
   * @throws Exception
   */
  private void storeArchive(FileItem item, File targetFile, RepositoryListener repoListener,
          DeployResult deployResult) throws Exception {

    // data for handlers
    DeploymentData deploymentData = null;

    // open incoming zip
    ZipInputStream zis = null;
    // The zip stream over the upload feeds DeploymentData before any handler runs; item.write
    // below writes from the FileItem itself, not from this stream.
    try {
      zis = new ZipInputStream(new BufferedInputStream(item.getInputStream()));
      deploymentData = new DeploymentData(zis);
      // A failing before-deploy handler adds only a warning to the result; the remaining handlers
      // and the deployment itself still run.
      for (AbstractDeploymentHandler handler : handlers) {
        try {
          handler.doBeforeDeploy(deploymentData, axisConfig);
        } catch (DeploymentHandlerException e) {
          String errMsg = Resources.getMessage("WSSDSE0002", new Object[] { "handler.doBeforeDeploy" });
          if (log.isErrorEnabled()) {
            LogUtils.logError(log, e, "WSSDSE0002", new Object[] { "handler.doBeforeDeploy" });
          }
          // just add as warning
          deployResult.getWarnings().add(errMsg);
        }
      }

      // Writing the file, rescanning and checking for faults run under one lock on axisConfig, so
      // the fault lookup reflects this upload and not an overlapping one.
      synchronized (axisConfig) {
        item.write(targetFile);
        try {
          // After the rescan, the faulty-services map is keyed by absolute archive path; an entry
          // for this file becomes a DeploymentException carrying the stored message.
          repoListener.updateRemote();
          Map<String, String> faultyServices = axisConfig.getFaultyServices();
          if (faultyServices.containsKey(targetFile.getAbsolutePath())) {
            throw new DeploymentException(faultyServices.get(targetFile.getAbsolutePath()));
          }

          // After-deploy handlers run only when this archive is not listed as faulty; their
          // failures again become warnings.
          for (AbstractDeploymentHandler handler : handlers) {
            try {
              handler.doAfterDeploy(deploymentData, axisConfig);
            } catch (DeploymentHandlerException e) {
              String errMsg = Resources.getMessage("WSSDSE0002", new Object[] { "handler.doAfterDeploy" });
              if (log.isErrorEnabled()) {
                LogUtils.logError(log, e, "WSSDSE0002", new Object[] { "handler.doAfterDeploy" });
              }
              // just add as warning
              deployResult.getWarnings().add(errMsg);
            }
          }
        } catch (DeploymentException e) {
          if (log.isErrorEnabled()) {
            LogUtils.logError(log, e, "WSSDSE0003", new Object[0]);
          }
          // The deployment error is recorded in the result; then every handler gets
          // doAfterDeployError, and failures there are only logged. Other exceptions, such as an
          // IOException from item.write, are not caught here and end the whole request with a 500
          // reply.
          deployResult.setError(e);
          for (AbstractDeploymentHandler handler : handlers) {
            try {
              handler.doAfterDeployError(deploymentData, e, axisConfig);
            } catch (DeploymentHandlerException dhe) {
              // just log errors from handlers
              if (log.isErrorEnabled()) {
                LogUtils.logError(log, dhe, "WSSDSE0002", new Object[] { "handler.doAfterDeploy" });
              }
            }
          }
        }
      }
    } finally {
      // The zip stream is closed whatever happened above; a close failure is only logged.
      try {
        if (zis != null) {
          zis.close();
        }
      } catch (IOException e) {
        if (log.isErrorEnabled()) {
          LogUtils.logError(log, e, "WSSTRE0003", new Object[] { zis.getClass().getName(), e.getMessage() });
        }
      }
    }
  }

  /**
   * Initializes the servlet.
   * 
   * @param config
   *          The configuration for the servlet
   * @throws ServletException
   *           If the initialisation fails
   */
  @Override
  public void init(ServletConfig config) throws ServletException {
    // super.init must run first so the inherited config accessors work during the rest of
    // initialization.
    super.init(config);

    // initialize Axis2 deployment engine objects
    DeploymentEngine deployer =
            (DeploymentEngine) config.getServletContext().getAttribute(Constants.DEPLOYMENT_ENGINE_SERVLET_CONTEXT_PARAM);
    // Without the engine in the servlet context nothing can be deployed, so initialization fails.
    if (deployer == null) {
      String errMsg = Resources.getMessage("WSSDSE0012", new Object[] { DeploymentEngine.class.getName() });
      throw new ServletException(errMsg);
    } // if

    // list of deployment handlers
    handlers = new ArrayList<AbstractDeploymentHandler>();

    // check if authentication is disabled
    disableAuthentication = Boolean.valueOf(config.getInitParameter(DISABLE_AUTHENTICATION));

    AxisConfiguration axisConfig = deployer.getAxisConfig();
    // The local variable shadows the field; this assignment is what makes the configuration
    // available to requests.
    this.axisConfig = axisConfig;
    List<Parameter> params = axisConfig.getParameters();

    // initialize the services directory
    File repoDir = new File(axisConfig.getRepository().getFile());
    // The services directory is resolved from the file part of the repository URL.
    servicesDir = new File(repoDir, "services");

    // The directory is created, including missing parents, when absent; failure aborts
    // initialization.
    if (!this.servicesDir.exists()) {
      boolean mkDirSuccess = this.servicesDir.mkdirs();
      if (!mkDirSuccess) {
        String errMsg = Resources.getMessage("WSSTRE0008", new Object[] { servicesDir.getAbsolutePath() });
        if (log.isErrorEnabled()) {
          LogUtils.logError(log, "WSSTRE0008", new Object[] { servicesDir.getAbsolutePath() });
        }
        throw new ServletException(errMsg);
      }
    } // if

    // add any deployment handlers
    for (Parameter param : params) {
      // Every parameter whose name starts with "deploymentHandler" counts, so "deploymentHandler1"
      // and "deploymentHandlerAudit" both name handler classes in their values.
      if (!param.getName().startsWith("deploymentHandler")) {
        continue;
      }

      // instantiate the deployment handler
      String classname = (String) param.getValue();
      // Each handler is built with its public no-argument constructor. A missing class, a failing
      // constructor or an inaccessible constructor aborts init with a ServletException.
      try {
        Class c = Class.forName(classname);
        handlers.add((AbstractDeploymentHandler) c.newInstance());
      } catch (ClassNotFoundException cnfe) {
        String errMsg = Resources.getMessage("WSSDSE0005", new Object[] { classname });
        if (log.isErrorEnabled()) {
          LogUtils.logError(log, "WSSDSE0005", new Object[] { classname });
        }
        throw new ServletException(errMsg, cnfe);
      } catch (InstantiationException e) {
        String errMsg = Resources.getMessage("WSSDSE0006", new Object[] { classname });
        if (log.isErrorEnabled()) {
          LogUtils.logError(log, "WSSDSE0006", new Object[] { classname });
        }
        throw new ServletException(errMsg, e);
      } catch (IllegalAccessException e) {
        String errMsg = Resources.getMessage("WSSDSE0007", new Object[] { classname });
        if (log.isErrorEnabled()) {
          LogUtils.logError(log, "WSSDSE0007", new Object[] { classname });
        }
        throw new ServletException(errMsg, e);
      }
    }

  } // init
  
  
  
  
  /**
   * Recursively delete a folder and its contents 
   * @param directory
   *               the folder to be delete
   * @return true if delete successful, otherwise false
   */
  
  private boolean deleteDirectory(File directory){
    
    // A path that does not exist skips the loop and returns the result of deleting it, which is
    // false.
    if(directory.exists()){
      File[] dirFiles = directory.listFiles();
      // Files are deleted one by one and the first failure returns false at once; subdirectories
      // are emptied recursively before the directory itself is deleted. For a folder holding a.txt
      // and sub/b.txt, this deletes a.txt, b.txt and sub in listing order, then the folder.
      for(int i = 0; i < dirFiles.length; i++){
          if(dirFiles[i].isDirectory()){
            deleteDirectory(dirFiles[i]);
          }
          else{
            boolean res = dirFiles[i].delete(); 
            
            if(!res){
              return false;
            }
          }
      }
    }
    // Deleting the directory succeeds only once everything inside it is gone, so leftover contents
    // yield false.
    return directory.delete();
  }
}
