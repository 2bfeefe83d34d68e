package com.zallador.wsstack.commons;

/**
 * Lists all the messages keys for which resource bundles are provided.
 */
public interface NLSConstants { 

    /* WSSTACK: Common messages */

    /** Could not close single file {0} */
    public static final String CANNOT_CLOSE_IO_FILE = "WSSTRE0001";
    /** Property {0} must not be null. */
    public static final String KEY_VALUE_NULL = "WSSTRE0002";
    /** Cannot close io. */
    public static final String CANNOT_CLOSE_IO = "WSSTRE0003"; 
    /** IO Error : {0} */
    public static final String IO_ERROR = "WSSTRE0004"; 
    /** There is no property yet available for this repository listener. */
    public static final String NO_REPOSITORY_LISTENER = "WSSTRE0005";
    /** This operation is not supported : {0} */
    public static final String OPERATION_NOT_SUPPORTED = "WSSTRE0006";
    /** Error deleting file {0}. */
    public static final String DELETE_FILE_ERROR = "WSSTRE0007";
    /** Could not create directory {0}. */
    public static final String CREATE_DIR_ERROR = "WSSTRE0008";
    /** The resource bundle file with the given name is not found : */
    public static final String RESOURCE_FILE_NOT_FOUND = "The resource bundle file with the given name is not found : ";
    /** Property {0} must not be null. */
    public static final String MUST_NOT_BE_NULL = "WSSTRE0009";
    /** Property {0} must not be null or empty. */
    public static final String MUST_NOT_BE_NULL_OR_EMPTY = "WSSTRE0010";
    /** Error deleting directory {0}. */
    public static final String DELETE_DIR_ERROR = "WSSTRE0011";


    /* WSSTACK: POLICY-DATA-IMPL BEGIN */      
    /** Exception while creating policy manager factory */
    public static final String CANNOT_CREATE_POLICY_MANAGER_FACTORY = "WSSDIE0001";
    /** Exception while creating oolicy repository factory */
    public static final String CANNOT_CREATE_POLICY_REPO_FACTORY= "WSSDIE0002";    
    /** Stream could not be closed */
    public static final String CANNOT_CLOSE_POLICY_STREAM = "WSSDIE0003";    
    /** Expected to find policies in {0} */
    public static final String WSSTACK_VERSION_SERVICE_MSG = "WSSTRI0013";
    /* WSSTACK-POLICY-DATA-IMPL END */ 





    /* WSSTACK: COMMON BEGIN */    
    





    /* WSSTACK: CLIENT BEGIN */
    /** Deployment configuration file is not specified. */
    public static final String WSSTACK_DEPLOYMENT_CONF_FILE_NULL = "WSSCLE0001";
    /** Deployment configuration object is not specified. */
    public static final String WSSTACK_DEPLOYMENT_CONF_OBJ_NULL = "WSSCLE0002";
    /** Unknown deployment transport. */
    public static final String WSSTACK_DEPLOYMENT_TRANSPORT_UNKNOWN_ERROR = "WSSCLE0003";
    /** Deployment configuration property can not be found. */
    public static final String WSSTACK_DEPLOYMENT_CONF_PROP_NULL = "WSSCLE0004";
    /** Deployment configuration file error. */
    public static final String WSSTACK_DEPLOYMENT_CONF_FILE_ERRROR = "WSSCLE0005";    
    /** Default servlet context is not defined in the configuration file. */
    public static final String WSSTACK_DEPLOYMENT_SERVLET_CTX_MISSING = "WSSCLE0006";
    /** Host name is not defined in the configuration file. */
    public static final String WSSTACK_DEPLOYMENT_HOST_NAME_MISSING = "WSSCLE0007";
    /** Unknown host on the Internet. */
    public static final String WSSTACK_DEPLOYMENT_HOST_NAME_UNKNOWN = "WSSCLE0008";   
    /** Port number is illegal. */
    public static final String WSSTACK_DEPLOYMENT_PORT_NUM_ILLEGAL = "WSSCLE0009";    
    /** Name for undeployment operation is incorrect. */
    public static final String WSSTACK_DEPLOYMENT_SERVICE_NAME_UNDEPLOY_ILLEGAL = "WSSCLE0010";    
    /** Illegal file archive for deployment. */
    public static final String WSSTACK_DEPLOYMENT_ARCHIVE_ILLEGAL = "WSSCLE0011";    
    /** Max connection per host error. */
    public static final String WSSTACK_DEPLOYMENT_MAX_CONN_HOST_ERROR = "WSSCLE0012";    
    /** Max total connections error. */
    public static final String WSSTACK_DEPLOYMENT_MAX_TOTAL_CONN_ERROR = "WSSCLE0013";    
    /** Nothing to deploy. */
    public static final String WSSTACK_DEPLOYMENT_NOTHING_TO_DEPLOY = "WSSCLE0014";    
    /** Log error for result after deployment. */
    public static final String WSSTACK_DEPLOYMENT_GETTING_RESULT_ERROR = "WSSCLE0015";    
    /** Illegal URI for axis application deployment. */
    public static final String WSSTACK_DEPLOYMENT_URI_TO_DEPLOY_TO_ILLEGAL = "WSSCLE0017";    
    /** Host configuration do not exist. */
    public static final String WSSTACK_DEPLOYMENT_HOST_CONFIGURATION_NULL = "WSSCLE0018";    
    /** Namespace object is null. */
    public static final String WSSTACK_DEPLOYMENT_NULL_OBJ = "WSSTRE0009";    
    /** Status not OK */
    public static final String WSSTACK_DEPLOYMENT_STATUS_CODE_NOT_OK_1 = "WSSCLE0019"; 
    /** Status not OK */
    public static final String WSSTACK_DEPLOYMENT_STATUS_CODE_NOT_OK_2 = "WSSCLE0020";
    /** Status not OK */
    public static final String WSSTACK_DEPLOYMENT_STATUS_CODE_NOT_OK_3 = "WSSCLE0021";
    /** Status not OK */
    public static final String WSSTACK_DEPLOYMENT_STATUS_CODE_NOT_OK_4 = "WSSCLE0022";   
    /** The specified KeyStore URL is ill-formatted */
    public static final String WSSTACK_DEPLOYMENT_KEYSTORE_URL_ILLEGAL = "WSSCLE0023";   
    /** The specified TrustStore URL is ill-formatted */
    public static final String WSSTACK_DEPLOYMENT_TRUSTSTORE_URL_ILLEGAL = "WSSCLE0024";   
    /** The specified proxy port is ill-formatted */
    public static final String WSSTACK_PROXY_PORT_ILLEGAL= "WSSCLE0025";        
                                   





    /* WSSTACK: DEPLOYER-SERVER BEGIN */
    /** File extension for deploy is not correct. */
    public static final String WSSTACK_DEPLOYMENT_FILE_EXTENSION_FOR_DEPLOY_ILLEGAL = "WSSDSE0001";    
    /** Undeployment handler invocation error.   */
    public static final String WSSTACK_DEPLOYMENT_HANDLER_INVOCATION_ERROR = "WSSDSE0002";    
    /** Deployment error. */
    public static final String WSSTACK_DEPLOYMENT_ERROR = "WSSDSE0003";    
    /** There is no service found for undeployment by name. */
    public static final String WSSTACK_DEPLOYMENT_UNDEPLOYMENT_NAME_ERROR = "WSSDSE0004";
    /** Deployment handler error. */
    public static final String WSSTACK_DEPLOYMENT_DEPLOYMENT_HANDLER_ERROR = "WSSDSE0005"; 
    /** Illegal deployment Handler. */
    public static final String WSSTACK_DEPLOYMENT_DEPLOYMENT_HANDLER_ILLEGAL = "WSSDSE0006";   
    /** Illegal instantiation of deployment handler. */
    public static final String WSSTACK_DEPLOYMENT_DEPLOYMENT_HANDLER_INSTANTIATION_ILLEGAL = "WSSDSE0007";
    /** Could not initialize Configuration Context. */
    public static final String WSSTACK_DEPLOYMENT_CONFIGURATION_CONTEXT_INITIALIZATION_ERROR = "WSSDSE0008";

    /** Could not remove security configuration in service {0}, policy {1}, module {2}  */
    public static final String WSSTACK_DEPLOYMENT_SECURITY_PROVIDERS_CLEANUP_ERROR = "WSSDSE0011";    
    /** Could not find an engaged module in axis configuration for axis engine. */
    public static final String WSSTACK_DEPLOYMENT_DEPLOY_ENGINE_NOT_AVAILABLE = "WSSDSE0012";

    /** Cannot read the KeyStore configuration file. */
    public static final String WSS_WAR_BASED_AXIS_CONFIGURATION_0 = "WSSDSW0013";

    /** Cannot read the Client configuration file. */
    public static final String WSS_WAR_BASED_AXIS_CONFIGURATION_1 = "WSSDSW0014";
    /* WSSTACK: SERVER END */     





    /* WSSTACK: DYNAMIC-DEPLOYER BEGIN */
    /** UnSupported Algortihm */
    public static final String WSSTACK_DEPLOYER_UNSUPPORTED_ALG = "WSSDAE0000";
    
    /** Parameter name */
    public static final String WSSTACK_DEPLOYER_PARAMETER_NAME = "WSSDAW0001";
    
    /** Module name */
    public static final String WSSTACK_DEPLOYER_MODULE_NAME = "WSSDAW0002";
    
    /** Parameter */
    public static final String WSSTACK_DEPLOYER_PARAMETER = "WSSDAW0003";
    
    /** Module */
    public static final String WSSTACK_DEPLOYER_MODULE = "WSSDAW0004";
    
    /** Factory */
    public static final String WSSTACK_DEPLOYER_FACTORY = "WSSDAW0005";
    
    /** Error Creating EngineListener Instance */
    public static final String WSSTACK_DEPLOYER_ERROR_CREATING_INSTANCE = "WSSDAE0006";
    
    /** Error Creating EngineListener Instance */
    public static final String WSSTACK_DEPLOYER_ERROR_CREATING_INSTANCE_EXT = "WSSDAE0007";

    /** No Public Constructors Found */
    public static final String WSSTACK_DEPLOYER_NO_PUBLIC_CONSTRUCTORS_FOUND = "WSSDAE0008";

    /** No Constructor Found */
    public static final String WSSTACK_DEPLOYER_NO_CONSTRUCTOR_FOUND = "WSSDAE0009";
    
    /* Helpers */   
    /** For binding */
    public static final String WSSTACK_AXIS_BINDING = "WSSDAW0010";
    
    /** For Binding Operation */
    public static final String WSSTACK_AXIS_BINDING_OPERATION = "WSSDAW0011";
    
    /** For Binding Message */
    public static final String WSSTACK_AXIS_BINDING_MESSAGE = "WSSDAW0012";
    
    /** For Dynamic Message */
    public static final String WSSTACK_DYNAMIC_MESSAGE = "WSSDAW0013";
    
    /** For Dynamic Operation */
    public static final String WSSTACK_DYNAMIC_OPERATION = "WSSDAW0014";
    
    /** For Axis Configuration */
    public static final String WSSTACK_AXIS_CONFIGURATION = "WSSDAW0015";
    
    /** KeyStore Exception */
    public static final String WSSTACK_DEPLOYER_KEYSTORE_EXC = "WSSDAE0016";
    
    /** KeyStore Management Exception */
    public static final String WSSTACK_DEPLOYER_KEY_MANAGEMENT_EXC = "WSSDAE0017";
    
    /** KeyStore Reading Error */
    public static final String WSSTACK_DEPLOYER_ERROR_READING_KEYSTORE = "WSSDAE0018";
    /* WSSTACK: DEPLOYER END */ 





    /* WSSTACK: JAAS BEGIN */
    /** Error occurred while processing entry in config file */
    public static final String FAILED_PROCESSING_CONFIG_ENTRY = "WSSJSE0001";
    /** Could not process JAAS configuration, ignoring invalid entry : {0} */
    public static final String INVALID_CONFIG_ENTRY = "WSSJSE0002";
    
    /** Configuration file is invalid : {0} */
    public static final String ERROR_PROCESSING_CONFIG_ENTRY = "WSSJSE0003";
    
    /** Login Failed for Username Token on Transport */
    public static final String JAAS_TRANSPORT_LOGIN_FAILED = "WSSJSE0004";
    
    /** Login Failed for Username Token on Message */
    public static final String JAAS_MESSAGE_LOGIN_FAILED = "WSSJSE0005";
    
    /** Login Failed */
    public static final String JAAS_LOGIN_FAILED = "WSSJSE0006";

    /** Login Failed for Username Token on Message, reason: invalid digest credentials */
    public static final String JAAS_MESSAGE_LOGIN_INVALID_CREDENTIALS_FAIL = "WSSJSE0007";
    
    /** <code>POLICY</code> cannot be <code>null</code> */
    public static final String POLICYVALIDATORUTILS_0 = "WSSJSE0008";
    /** <code>POLICY</code> cannot be <code>null</code> */
    public static final String POLICYVALIDATORUTILS_1 = "WSSJSE0009";
    /** <code>POLICY</code> cannot be <code>null</code> */
    public static final String POLICYVALIDATORUTILS_2 = "WSSJSE0010";
    /** <code>POLICY</code> cannot be <code>null</code> */
    public static final String POLICYVALIDATORUTILS_3 = "WSSJSE0011";
    
    /** Cannot perform JAAS login : No LoginContext specified */
    public static final String JAAS_LOGIN_CONTEXT_NOT_SPECIFIED = "WSSJSE0012";
    /* WSSTACK: JAAS END */ 





    /* WSSTACK: CONFIG BEGIN */
    /** <code>WSSClientSecurityProperty</code> is not yet initialized */
    public static final String WSCLIENTSECURITYPROPERTY_1 = "WSSCME0001";
    /** Cannot find <code>TrustStorePath</code> in config file */
    public static final String WSCLIENTSECURITYPROPERTY_2 = "WSSCME0002";
    /** <code>TrustStorePassword</code> cannot be null */
    public static final String WSCLIENTSECURITYPROPERTY_3 = "WSSCME0003";
    /** <code>TrustStorePassword</code> was not set in config */
    public static final String WSCLIENTSECURITYPROPERTY_4 = "WSSCME0004";
    /** Error reading java.security.auth.login.config file in {0} */
    public static final String WSCLIENTSECURITYPROPERTY_5 = "WSSCME0005";
    
    /** Ignoring unknown option {0} */
    public static final String WSRAMPARTCONFIGLOADER_1 = "WSSCMW0006"; 
    /** Loading Configuration */
    public static final String WSRAMPARTCONFIGLOADER_2 = "WSSCMI0007"; 
    /** Parsing Ramparts Configuration */
    public static final String WSRAMPARTCONFIGLOADER_3 = "WSSCMI0008"; 
    /** WSRampartPropertyResolver was not initialized */
    public static final String WSRAMPARTCONFIGLOADER_4 = "WSSCME0009";    
    /** Cannot access WS-* configuration file */
    public static final String WSRAMPARTCONFIGLOADER_5 = "WSSCME0010";    
    /** Invalid Ramparts Configuration {0} */
    public static final String WSRAMPARTCONFIGLOADER_6 = "WSSCME0011";
    /** Loading Ramparts Configuration From {0} */
    public static final String WSRAMPARTCONFIGLOADER_7 = "WSSCMI0000";
    /** Passed configuration is not a valid XML document : {0} */
    public static final String WSRAMPARTCONFIGLOADER_8 = "WSSCMW0013";
    
    /** Could not load Client Security Properties from System Properties. \n Unable to find system property : {0} */
    public static final String SECURITYUTILS_1 = "WSSCME0014";
    /** Error reading client settings for {0} : {1} */
    public static final String SECURITYUTILS_2 = "WSSCME0015";
    /** Could not load configuration Client Security properties from file : {0} */
    public static final String SECURITYUTILS_3 = "WSSCME0016";    
    /** Client Security properties loaded from configuration file {0} */
    public static final String SECURITYUTILS_4 = "WSSCMI0017"; 
    /** Could not load Client Security properties from configured configuration file : {0} */
    public static final String SECURITYUTILS_5 = "WSSCME0018";
    /** Resource {0} was configured but not found, ignoring */
    public static final String SECURITYUTILS_6 = "WSSCME0019";

    public static final String AUTH_UTILS_0 = "WSSCMW0020";
    public static final String AUTH_UTILS_1 = "WSSCMW0021";
    public static final String AUTH_UTILS_2 = "WSSCMW0022";
    public static final String AUTH_UTILS_3 = "WSSCMW0023";
    public static final String AUTH_UTILS_4 = "WSSCMW0024";
    public static final String AUTH_UTILS_5 = "WSSCMW0025";
    public static final String AUTH_UTILS_6 = "WSSCMW0026";
    /* WSSTACK: CONFIG END */ 

    public static final String WSSTACK_CLIENT_XMLEXCEPTION_THROWN = "WSSCLI0026";
    public static final String WSSTACK_CLIENT_LOCATE_DEFAULT_SECURITY_CONFIG_WARN = "WSSCLI0000";
    public static final String WSSTACK_CLIENT_POLICY_TO_STREAM_WARN = "WSSCLW0028";
    public static final String WSSTACK_CLIENT_OVERWRITE_POLICY_WARN = "WSSCLW0029";
    public static final String WSSTACK_CLIENT_WDLDEF_NULL = "WSSCLE0030";
    public static final String WSSTACK_CLIENT_WDLURL_NULL = "WSSCLE0031";
    public static final String WSSTACK_CLIENT_NOSUCH_CONSTRUCTOR = "WSSCLE0032";
    public static final String WSSTACK_CLIENT_NOT_IMPLEMENTED = "WSSCLE0033";
    public static final String WSSTACK_CLIENT_SERVICE_NOT_FOUND = "WSSCLE0034";
    public static final String WSSTACK_CLIENT_GET_WSDL_PROBLEM = "WSSCLE0035";
    public static final String WSSTACK_CLIENT_APPLY_POLICY_ERROR = "WSSCLE0036";
    public static final String WSSTACK_CLIENT_LOCATE_SECURITY_CONFIG_ERROR = "WSSCLE0037";
    public static final String WSSTACK_CLIENT_CLOSE_SECURITY_CONFIG_ERROR = "WSSCLE0038";
    public static final String WSSTACK_CLIENT_EXTRACT_POLICIES_ERROR = "WSSCLE0039";
    public static final String WSSTACK_CLIENT_NOT_INSTANCEOF_CALLBACK = "WSSCLE0040";
    public static final String WSSTACK_CLIENT_CREATE_FACTORY_FAILED = "WSSCLE0041";
    public static final String WSSTACK_CLIENT_CREATE_FACTORY_FAILED_WRONG_CLASS = "WSSCLE0042";
    public static final String WSSTACK_CLIENT_OUTPUTSTREAM_NULL = "WSSCLE0043";
    public static final String WSSTACK_CLIENT_INPUTSTREAM_NULL = "WSSCLE0044";
    public static final String WSSTACK_CLIENT_CANNOT_CLOSE_WSDL_STREAM = "WSSCLE0045";
    public static final String WSSTACK_CLIENT_CONTENT_TOO_LARGE = "WSSCLE0046";
    public static final String WSSTACK_CLIENT_CREATE_DATAOBJECT_FAILED = "WSSCLE0047";
    public static final String WSSTACK_CLIENT_CREATE_CLIENT_FAILED = "WSSCLE0048";
    public static final String WSSTACK_CLIENT_CREATE_CLIENT_FAILED_WRONG_CLASS = "WSSCLE0049";
    public static final String WSSTACK_CLIENT_HTTP_CLIENT_CONFIGURATION_WARRNING = "WSSCLW0055";
    public static final String WSSTACK_CLIENT_COULD_NOT_SET_CLIENT_THREAD_POOL = "WSSCLE0056";
    public static final String WSSTACK_CLIENT_ATTACHMENT_LIFECYCLE_MANAGER_INVALID = "WSSCLE0057";
    public static final String WSSTACK_CLIENT_COULD_NOT_SET_ATTACHMENT_LIFECYCLE_MANAGER = "WSSCLE0058";
    public static final String WSSTACK_CLIENT_REGISTRY_WRONG_PROXY_IMPL = "WSSCLE0059";

    public static final String DYNAMICDEPLOYER_0 = "WSSDIE0034";
    public static final String DYNAMICDEPLOYER_1 = "WSSDIE0035";
    public static final String DYNAMICDEPLOYER_2 = "WSSDIE0043";
    public static final String DYNAMICDEPLOYER_3 = "WSSDIE0046";
    public static final String DYNAMICDEPLOYER_4 = "WSSDIE0047";
    public static final String DYNAMICDEPLOYER_5 = "WSSDIE0048";
    public static final String DYNAMICDEPLOYER_6 = "WSSDIE0049";
    public static final String DYNAMICDEPLOYER_7 = "WSSDIE0050";
    public static final String DYNAMICDEPLOYER_8 = "WSSDIE0051";
    public static final String DYNAMICDEPLOYER_9 = "WSSDIE0052";
    public static final String DYNAMICDEPLOYER_10 = "WSSDIE0036";
    public static final String DYNAMICDEPLOYER_12 = "WSSDIE0037";
    public static final String DYNAMICDEPLOYER_13 = "WSSDIE0038";
    public static final String DYNAMICDEPLOYER_15 = "WSSDIE0039";
    public static final String DYNAMICDEPLOYER_16 = "WSSDIE0040";
    public static final String DYNAMICDEPLOYER_17 = "WSSDIE0041";
    public static final String DYNAMICDEPLOYER_18 = "WSSDIE0042";
    public static final String DYNAMICDEPLOYER_20 = "WSSDIE0044";
    public static final String DYNAMICDEPLOYER_23 = "WSSDIE0045";

    public static final String DYNAMICSERVICE_3 = "WSSDIE0095";
    public static final String DYNAMICSERVICE_4 = "WSSDIE0100";
    public static final String DYNAMICSERVICE_5 = "WSSDIE0104";
    public static final String DYNAMICSERVICE_6 = "WSSDIE0109";
    public static final String DYNAMICSERVICE_7 = "WSSDIE0114";
    public static final String DYNAMICSERVICE_9 = "WSSDIE0115";
    public static final String DYNAMICSERVICE_10 = "WSSDIE0085";
    public static final String DYNAMICSERVICE_12 = "WSSDIE0086";
    public static final String DYNAMICSERVICE_13 = "WSSDIE0087";
    public static final String DYNAMICSERVICE_14 = "WSSDIE0088";
    public static final String DYNAMICSERVICE_19 = "WSSDIE0089";
    public static final String DYNAMICSERVICE_20 = "WSSDIE0090";
    public static final String DYNAMICSERVICE_21 = "WSSDIE0091";
    public static final String DYNAMICSERVICE_22 = "WSSDIE0092";
    public static final String DYNAMICSERVICE_23 = "WSSDIE0093";
    public static final String DYNAMICSERVICE_24 = "WSSDIE0094";
    public static final String DYNAMICSERVICE_30 = "WSSDIE0096";
    public static final String DYNAMICSERVICE_31 = "WSSDIE0097";
    public static final String DYNAMICSERVICE_34 = "WSSDIE0098";
    public static final String DYNAMICSERVICE_38 = "WSSDIE0099";
    public static final String DYNAMICSERVICE_40 = "WSSDIE0101";
    public static final String DYNAMICSERVICE_44 = "WSSDIE0102";
    public static final String DYNAMICSERVICE_49 = "WSSDIE0103";
    public static final String DYNAMICSERVICE_51 = "WSSDIE0105";
    public static final String DYNAMICSERVICE_52 = "WSSDIE0106";
    public static final String DYNAMICSERVICE_53 = "WSSDIE0107";
    public static final String DYNAMICSERVICE_58 = "WSSDIE0108";
    public static final String DYNAMICSERVICE_61 = "WSSDIE0110";
    public static final String DYNAMICSERVICE_62 = "WSSDIE0111";
    public static final String DYNAMICSERVICE_63 = "WSSDIE0112";
    public static final String DYNAMICSERVICE_64 = "WSSDIE0113";
    public static final String DYNAMICSERVICE_65 = "WSSDIW0177";
    public static final String DYNAMICSERVICE_66 = "WSSDIE0180";

    public static final String DYNAMICSERVICEGROUP_1 = "WSSDIE0116";
    public static final String DYNAMICSERVICEGROUP_4 = "WSSDIE0118";
    public static final String DYNAMICSERVICEGROUP_5 = "WSSDIE0119";
    public static final String DYNAMICSERVICEGROUP_7 = "WSSDIE0120";
    public static final String DYNAMICSERVICEGROUP_20 = "WSSDIE0117";
    public static final String DYNAMICSERVICEGROUP_21 = "WSSDIE0118";
    public static final String DYNAMICSERVICEGROUP_22 = "WSSDIE0119";

    public static final String DYNAMICDESCRIPTION_0 = "WSSDIE0061";
    public static final String DYNAMICDESCRIPTION_2 = "WSSDIE0067";
    public static final String DYNAMICDESCRIPTION_3 = "WSSDIE0068";
    public static final String DYNAMICDESCRIPTION_5 = "WSSDIE0069";
    public static final String DYNAMICDESCRIPTION_6 = "WSSDIE0070";
    public static final String DYNAMICDESCRIPTION_7 = "WSSDIE0071";
    public static final String DYNAMICDESCRIPTION_8 = "WSSDIE0072";
    public static final String DYNAMICDESCRIPTION_10 = "WSSDIE0062";
    public static final String DYNAMICDESCRIPTION_12 = "WSSDIE0063";
    public static final String DYNAMICDESCRIPTION_13 = "WSSDIE0064";
    public static final String DYNAMICDESCRIPTION_14 = "WSSDIE0065";
    public static final String DYNAMICDESCRIPTION_15 = "WSSDIE0066";
    public static final String DYNAMICDESCRIPTION_16 = "WSSDIE0162";
    public static final String DYNAMICDESCRIPTION_17 = "WSSDIW0163";
    public static final String DYNAMICDESCRIPTION_18 = "WSSDII0188";
    public static final String DYNAMICDESCRIPTION_MODULE_REENGAGE_FAILED = "WSSDIE0169";
    public static final String DYNAMICDESCRIPTION_MODULE_DISENGAGE_FAILED = "WSSDIE0170";
    public static final String DYNAMICDESCRIPTION_POLICY_CLEANUP_UNEXPECTED_FAILURE = "WSSDIE0171";

    public static final String DYNAMICDEPLOYERFACTORYIMPL_0 = "WSSDIE0053";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_1 = "WSSDIE0054";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_4 = "WSSDIE0057";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_5 = "WSSDIE0058";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_8 = "WSSDIE0059";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_9 = "WSSDIE0060";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_10 = "WSSDIE0055";
    public static final String DYNAMICDEPLOYERFACTORYIMPL_12 = "WSSDIE0056";

    public static final String DYNAMICOPERATION_3 = "WSSDIE0075";
    public static final String DYNAMICOPERATION_4 = "WSSDIE0076";
    public static final String DYNAMICOPERATION_5 = "WSSDIE0077";
    public static final String DYNAMICOPERATION_6 = "WSSDIE0078";
    public static final String DYNAMICOPERATION_7 = "WSSDIE0079";
    public static final String DYNAMICOPERATION_8 = "WSSDIE0080";
    public static final String DYNAMICOPERATION_9 = "WSSDIE0081";
    public static final String DYNAMICOPERATION_10 = "WSSDIE0073";
    public static final String DYNAMICOPERATION_11 = "WSSDIE0074";

    public static final String DYNAMICBINDINGOPERATION_0 = "WSSDIE0032";
    public static final String DYNAMICBINDINGOPERATION_1 = "WSSDIE0033";
    public static final String DYNAMICBINDING_0 = "WSSDIE0030";
    public static final String DYNAMICPORT_0 = "WSSDIE0082";
    public static final String DYNAMICPORT_1 = "WSSDIE0083";
    public static final String DYNAMICPORT_2 = "WSSDIE0084";
    public static final String DYNAMICBINDINGMESSAGE_0 = "WSSDIE0031";

    public static final String WSPOLICYMANAGER_0 = "WSSDIE0138";
    public static final String WSPOLICYMANAGER_1 = "WSSDIE0139";
    public static final String WSPOLICYMANAGER_2 = "WSSDIE0145";
    public static final String WSPOLICYMANAGER_3 = "WSSDIE0147";
    public static final String WSPOLICYMANAGER_7 = "WSSDIE0153";
    public static final String WSPOLICYMANAGER_10 = "WSSDIE0140";
    public static final String WSPOLICYMANAGER_11 = "WSSDIE0141";
    public static final String WSPOLICYMANAGER_12 = "WSSDIE0142";
    public static final String WSPOLICYMANAGER_13 = "WSSDIE0143";
    public static final String WSPOLICYMANAGER_18 = "WSSDIE0144";
    public static final String WSPOLICYMANAGER_25 = "WSSDIE0146";
    public static final String WSPOLICYMANAGER_33 = "WSSDIE0148";
    public static final String WSPOLICYMANAGER_37 = "WSSDIE0149";
    public static final String WSPOLICYMANAGER_43 = "WSSDIE0150";
    public static final String WSPOLICYMANAGER_45 = "WSSDIE0151";
    public static final String WSPOLICYMANAGER_46 = "WSSDIE0152";

    public static final String DEFAULTPOLICYSUPPLIER_0 = "WSSDIE0023";
    public static final String DEFAULTPOLICYSUPPLIER_1 = "WSSDIE0024";
    public static final String DEFAULTPOLICYSUPPLIER_3 = "WSSDIE0025";
    public static final String DEFAULTPOLICYSUPPLIER_6 = "WSSDIE0026";
    public static final String DEFAULTPOLICYSUPPLIER_7 = "WSSDIE0027";
    public static final String DEFAULTPOLICYSUPPLIER_8 = "WSSDIE0028";
    public static final String DEFAULTPOLICYSUPPLIER_9 = "WSSDIE0029";

    public static final String POLICYREPOFACTORY_0 = "WSSDIE0137";

    public static final String AXIS2POLICYREPOSITORY_4 = "WSSDIE0018";
    public static final String AXIS2POLICYREPOSITORY_5 = "WSSDIE0019";
    public static final String AXIS2POLICYREPOSITORY_6 = "WSSDIE0020";
    public static final String AXIS2POLICYREPOSITORY_8 = "WSSDIE0021";
    public static final String AXIS2POLICYREPOSITORY_9 = "WSSDIE0022";
    public static final String AXIS2POLICYREPOSITORY_10 = "WSSDIE0004";
    public static final String AXIS2POLICYREPOSITORY_14 = "WSSDIE0005";
    public static final String AXIS2POLICYREPOSITORY_16 = "WSSDIE0006";
    public static final String AXIS2POLICYREPOSITORY_18 = "WSSDIE0007";
    public static final String AXIS2POLICYREPOSITORY_19 = "WSSDIE0008";
    public static final String AXIS2POLICYREPOSITORY_20 = "WSSDIE0009";
    public static final String AXIS2POLICYREPOSITORY_21 = "WSSDIE0010";
    public static final String AXIS2POLICYREPOSITORY_22 = "WSSDIE0011";
    public static final String AXIS2POLICYREPOSITORY_23 = "WSSDIE0012";
    public static final String AXIS2POLICYREPOSITORY_24 = "WSSDIE0013";
    public static final String AXIS2POLICYREPOSITORY_29 = "WSSDIE0014";
    public static final String AXIS2POLICYREPOSITORY_32 = "WSSDIE0015";
    public static final String AXIS2POLICYREPOSITORY_33 = "WSSDIE0016";
    public static final String AXIS2POLICYREPOSITORY_34 = "WSSDIE0017";
    public static final String AXIS2POLICYREPOSITORY_35 = "WSSDIE0166";
    public static final String AXIS2POLICYREPOSITORY_36 = "WSSDIE0167";
    public static final String AXIS2POLICYREPOSITORY_37 = "WSSDIE0168";
    public static final String AXIS2POLICYREPOSITORY_38 = "WSSDIE0181";
    public static final String AXIS2POLICYREPOSITORY_39 = "WSSDIE0189";

    public static final String FILEUTILS_0 = "WSSDIE0121";
    public static final String FILEUTILS_1 = "WSSDIE0122";
    public static final String FILEUTILS_2 = "WSSDIE0127";
    public static final String FILEUTILS_3 = "WSSDIE0130";
    public static final String FILEUTILS_4 = "WSSDIE0131";
    public static final String FILEUTILS_5 = "WSSDIE0132";
    public static final String FILEUTILS_6 = "WSSDIE0133";
    public static final String FILEUTILS_7 = "WSSDIE0134";
    public static final String FILEUTILS_8 = "WSSDIE0135";
    public static final String FILEUTILS_9 = "WSSDIE0136";
    public static final String FILEUTILS_10 = "WSSDIE0123";
    public static final String FILEUTILS_15 = "WSSDIE0124";
    public static final String FILEUTILS_16 = "WSSDIE0125";
    public static final String FILEUTILS_18 = "WSSDIE0126";
    public static final String FILEUTILS_20 = "WSSDIE0128";
    public static final String FILEUTILS_21 = "WSSDIE0129";

    public static final String WSPOLICYMANAGER_47 = "WSSDIE0164";
    public static final String WSPOLICYMANAGER_48 = "WSSDIE0165";

    public static final String WSS_DEPLIMPL_E_154 = "WSSDIE0154";
    public static final String WSS_DEPLIMPL_E_155 = "WSSDIE0155";
    public static final String WSS_DEPLIMPL_E_156 = "WSSDIE0156";
    public static final String WSS_DEPLIMPL_E_157 = "WSSDIE0157";
    public static final String WSS_DEPLIMPL_E_158 = "WSSDIE0158";
    public static final String WSS_DEPLIMPL_E_159 = "WSSDIE0159";
    public static final String WSS_DEPLIMPL_E_160 = "WSSDIE0160";
    public static final String WSS_DEPLIMPL_E_161 = "WSSDIE0161";
    public static final String WSS_DEPLIMPL_E_172 = "WSSDIE0172";

    public static final String DYNAMIC_SERVICE_INVALID_SCOPE = "WSSDIE0000";
    public static final String DYNAMIC_DEPLOYER_INIT_FAIL = "WSSDIE0173";
    public static final String POLICY_MANAGER_CLEAN_POLICY_FAIL = "WSSDIE0174";
    public static final String POLICY_MANAGER_CLEAN_OPERATION_POLICY_FAIL = "WSSDIE0175";
    public static final String POLICY_MANAGER_CLEAN_MESSAGE_POLICY_FAIL = "WSSDIE0176";

    public static final String WSS_DEPLIMPL_POLICY_UTILS_0 = "WSSDIE0184";
    public static final String WSS_DEPLIMPL_POLICY_UTILS_1 = "WSSDIE0185";
    public static final String WSS_DEPLIMPL_POLICY_UTILS_2 = "WSSDIE0186";
    public static final String WSS_DEPLIMPL_POLICY_UTILS_3 = "WSSDIE0187";

    public static final String POLICY_DATA_LOCATOR_0 = "WSSDIW0190";
    public static final String POLICY_DATA_LOCATOR_1 = "WSSDIW0191";

    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_1 = "WSSDUE0007";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_2 = "WSSDUE0011";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_3 = "WSSDUE0012";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_4 = "WSSDUE0013";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_5 = "WSSDUE0014";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_6 = "WSSDUE0015";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_7 = "WSSDUE0016";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_8 = "WSSDUE0017";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_9 = "WSSDUE0018";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_10 = "WSSDUE0008";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_11 = "WSSDUE0009";
    public static final String WSS_200_DEPLOYMENT_UTIL_XMLUTILS_12 = "WSSDUE0010";
    public static final String WSS_200_DEPLOYMENT_UTIL_SERVLETINFORESULTS_1 = "WSSDUE0004";
    public static final String WSS_200_DEPLOYMENT_UTIL_SERVLETINFORESULTS_3 = "WSSDUE0005";
    public static final String WSS_200_DEPLOYMENT_UTIL_SERVLETINFORESULTS_5 = "WSSDUE0006";
    public static final String WSS_200_DEPLOYMENT_UTIL_BASERESULT_0 = "WSSDUE0002";
    public static final String WSS_200_DEPLOYMENT_UTIL_BASERESULT_1 = "WSSDUE0003";
    public static final String WSS_200_DEPLOYMENT_UTIL_DEPLOYRESULT_1 = "WSSDUE0001";
    public static final String WSS_200_DEPLOYMENT_SERVER_DEPLOYSERVLET_9 = "WSSDSE0010";
    public static final String WSS_200_DEPLOYMENT_SERVER_DEPLOYSERVLET_26 = "WSSDSE0009";
    public static final String WSS_200_DEPLOYMENT_CLIENT_ERROR_NOTHING_TO_UNDEPLOY = "WSSCLE0050";
    public static final String WSS_200_DEPLOYMENT_CLIENT_ERROR_BAD_VERSION_CLASS = "WSSCLE0051";
    public static final String WSS_200_DEPLOYMENT_CLIENT_ERROR_BAD_JAVA_CLASS = "WSSCLE0052";
    public static final String WSS_200_DEPLOYMENT_CLIENT_ERROR_BAD_JAR = "WSSCLE0053";
    public static final String WSS_200_DEPLOYMENT_CLIENT_ERROR_BAD_IO_PROBLEM = "WSSCLE0054";




    /* WSSTACK: COMMON END */



    /* WSSTACK: PACKAGING */ 
    
    public static final String DEPLOYMENTPACKAGE_1 = "WSSPKE0001";
    public static final String DEPLOYMENTPACKAGE_2 = "WSSPKE0002";
    public static final String DEPLOYMENTPACKAGE_3 = "WSSPKE0003";
    public static final String DEPLOYMENTPACKAGE_4 = "WSSPKE0004";
    public static final String DEPLOYMENTPACKAGE_5 = "WSSPKE0005";
    public static final String DEPLOYMENTPACKAGE_6 = "WSSPKE0006";
    public static final String DEPLOYMENTPACKAGE_7 = "WSSPKE0007";
    
    /** Unexpected %2$s method %1$s */
    public static final String JAVAREFLECTOR_0 = "WSSPKE0008";     
    /** Unable to parse %2$s method %1$s */
    public static final String JAVAREFLECTOR_1 = "WSSPKE0009";     

    /** Invalid/null JAX-WS Handler Configurator. */
    public static final String PACKAGINGCONFIGURATOR_0 = "WSSPKE0010";
    /** Invalid/null JAX-WS Handler Configuration File. */
    public static final String PACKAGINGCONFIGURATOR_1 = "WSSPKE0011";
    /** Exception Configuring JAX-WS Handlers. */
    public static final String PACKAGINGCONFIGURATOR_2 = "WSSPKE0012";

    /** No 'default' policy matches name {0}, and there is no default set. */
    public static final String WSS_PACKAGING_NO_SUCH_POLICY = "WSSPKE0013";

    /** ServiceOperation {0} maps to no known method on {1}. */
    public static final String SERVICEOPERATION_0 = "WSSPKE0014";
    /** ServiceOperation {0} has %2$s method {1} clobbered {3} */
    public static final String SERVICEOPERATION_1 = "WSSPKE0015";
    /** ServiceOperation {0} has %2$s method {1} clobbered {3} */
    public static final String SERVICEOPERATION_2 = "WSSPKE0016";
    /** "ServiceOperation {0} expects unknown %2$s method {1} */
    public static final String SERVICEOPERATION_3 = "WSSPKE0017";

    /** Unsupported violation action : {0}. */
    public static final String SERVICESDESCRIPTOR_0 = "WSSPKE0018";
    /** Deleting unknown policy {0} */
    public static final String SERVICESDESCRIPTOR_1 = "WSSPKE0019";
    /** Updating unknown policy {0} */
    public static final String SERVICESDESCRIPTOR_2 = "WSSPKE0020";
    /** Deleting unknown policy using {0} */
    public static final String SERVICESDESCRIPTOR_3 = "WSSPKE0021";
    /** Updating unknown policy using {0} */
    public static final String SERVICESDESCRIPTOR_4 = "WSSPKE0022";            
    /** Policy '{0}' does not exist. */
    public static final String SERVICESDESCRIPTOR_5 = "WSSPKE0023";
    /** Policy name {0} is not unique for service description {1}. Please rename. */
    public static final String SERVICESDESCRIPTOR_6 = "WSSPKE0024";            
    /** Unknown ServiceOperation : {0}.<br/>Operation is not available for that policy. */
    public static final String SERVICESDESCRIPTOR_7 = "WSSPKE0025";
    /** ServiceOperation can only be added to web service definition of type 'CustomPolicy'. */
    public static final String SERVICESDESCRIPTOR_8 = "WSSPKE0026";
    /** ServiceOperation can only map to methods. */
    public static final String SERVICESDESCRIPTOR_9 = "WSSPKE0027";

    /** Service not found on description by name {0}. */
    public static final String WEBSERVICE_0 = "WSSPKE0028";
    /** Cannot get access to thread with name {0}. */
    public static final String WEBSERVICE_1 = "WSSPKE0029";
    /** Referenced policy {0} is not included in package.<br/>Referenced in {1}. */
    public static final String WSS_PACKAGING_POLICY_NULL = "WSSPKE0030";
    /** Error closing the service description archive input stream for {0}. */
    public static final String WEBSERVICE_3 = "WSSPKE0031";
    /** Unable of read WSDL file for service description {0} */
    public static final String WEBSERVICE_4 = "WSSPKE0032";        
    /** Error closing the service description archive output stream while packaging {0}. */
    public static final String WEBSERVICE_5 = "WSSPKE0033";
    
    /** Cannot load WSDL : {0} */
    public static final String WSDLPARSER_0 = "WSSPKE0034";
    
    /** Unexpected policy type {0}. */
    public static final String CUSTOMPOLICY_0 = "WSSPKE0035";

    /* WSSTACK-XML-TRANSLATOR BEGIN */


    /** Error in RawXMLMessageBuilder, message not created */
    public static final String RAWXMLMESSAGEBUILDER_0 = "WSSXTE0000";

    /** In TransportListener:unregisterServiceURL */
    public static final String RAWXMLMESSAGEBUILDER_1 = "WSSXTI0001";

    /** Ignoring - got accessDeniedException when trying to flush the connection */
    public static final String RAWXMLMESSAGEBUILDER_2 = "WSSXTI0002";

    /** Exception due to abstract classes in Class.newInstance() */
    public static final String RAWXMLMESSAGEBUILDER_3 = "WSSXTI0003";

    /** Illegal Access Exception for a potential public method*/
    public static final String RAWXMLMESSAGEBUILDER_4 = "WSSXTI0004";

    /** Method not found for Special Session Handling */
    public static final String RAWXMLMESSAGEBUILDER_5 = "WSSXTI0005";

    /** Could not get the Header Cookie */
    public static final String RAWXMLMESSAGEBUILDER_6 = "WSSXTI0006";

    /** Cookies set/removal information */
    public static final String RAWXMLMESSAGEBUILDER_7 = "WSSXTI0007";

    /** Exception trying to get "setHeader" method for Axis <1.1*/
    public static final String RAWXMLMESSAGEBUILDER_8 = "WSSXTI0008";

    /** Exception trying to get "setHeader" for Axis 1.1 */
    public static final String RAWXMLMESSAGEBUILDER_9 = "WSSXTI0009";

    /** Cookies with http request set information */
    public static final String RAWXMLMESSAGEBUILDER_10 = "WSSXTI0010";

    /** Could not load the connection class for builder */
    public static final String RAWXMLMESSAGEBUILDER_11 = "WSSXTI0011";

    /** Could not get the http client */
    public static final String RAWXMLMESSAGEBUILDER_12= "WSSXTI0012";             

    /** Handle flush response - message being sent */
    public static final String JAXBINOUTMESSAGERECEIVER_0 = "WSSXTI0015";

    /** Error setting request type property for serlalizers */
    public static final String JAXBINOUTMESSAGERECEIVER_1 = "WSSXTE0016";

    /** Cannot dispose the serializer */
    public static final String JAXBINOUTMESSAGERECEIVER_2 = "WSSXTE0017";

    /** Cannot dispose the receiver */
    public static final String SAGCOMMONSHTTPTRANSPORTSENDER_0 = "WSSXTE0018";
    
    /** Unknown Content type being set on the message */
    public static final String RAWXMLMESSAGEFORMATTER_0 = "WSSXTW0019";
    
    /* WSSTACK-XML-TRANSLATOR-END */



    /** Unsupported configuration: {0}
     */            
    public static final String ADAPTER_0 = "WSSADE0000";

    /* ----------------------------------------
    ----------- JAXWS-CHAIN-IMPL ---------------
    ------------------------------------------- */

    /** Error providing {0} to wrapped chain.  */
    public static final String JAXWSCHAINWRAPPER_0 = "WSSJCI0006";

    /** Error retrieving {0} from wrapped chain.  */
    public static final String JAXWSCHAINWRAPPER_1 = "WSSJCI0007";

    /** Error invoking {0} on wrapped chain.  */
    public static final String JAXWSCHAINWRAPPER_2 = "WSSJCI0008";

    /** calls to operation {0} already blocked.  */
    public static final String JAXWSCHAINWRAPPER_3 = "WSSJCW0009";		

    /** Setting operation {0} as blocked.  */
    public static final String JAXWSCHAINWRAPPER_5 = "WSSJCI0010";

    /** calls to operation {0} have already been unblocked.  */
    public static final String JAXWSCHAINWRAPPER_6 = "WSSJCW0011";		

    /** Error occurred calling nextCall() on wrapped chain.  */
    public static final String JAXWSCHAINWRAPPER_8 = "WSSJCE0012";

    /** Unblocking operation {0}.  */
    public static final String JAXWSCHAINWRAPPER_9 = "WSSJCI0013";

    /** Waiting for call to operation {0} to be unblocked.  */
    public static final String JAXWSCHAINWRAPPER_10 = "WSSJCI0014";

    /** Error occurred obtaining the blocking semaphore for operation {0}.  */
    public static final String JAXWSCHAINWRAPPER_11 = "WSSJCE0015";

    /**  Timeout waiting for operation {0} to be unblocked.  */
    public static final String JAXWSCHAINWRAPPER_12 = "WSSJCW0016";

    /**   Blocking semaphore for operation {0} is free.  */
    public static final String JAXWSCHAINWRAPPER_13 = "WSSJCI0017";

    /**  Error occurred creating QName.  */
    public static final String JAXWSCHAINWRAPPER_14 = "WSSJCE0018";	

    /** Error occurred while naming policy retriever QName failed.  */
    public static final String JAXWSCHAINWRAPPER_15 = "WSSJCE0019";

    /**
     * No chain position specified.
     */
    public static final String CHAINMANAGER_1 = "WSSJCW0001";

    /**
     * Under specified chain position: {0}.
     */
    public static final String CHAINMANAGER_2 = "WSSJCW0002";

    /**
     * Invalid chain position: {0}.
     */
    public static final String CHAINMANAGER_4 = "WSSJCW0004";

    /**
     * Invalid chain position, no <code>InflowProphet</code> interface implementation.
     */
    public static final String CHAINMANAGER_5 = "WSSJCW0005";

    /* ----------------------------------------
    ----------- JAXWS-HANDLER-IMPL -------------
    ------------------------------------------- */

    /**
     * Called outflow handler {0}: Invocation Context: {1}, Message Context: {2}...
     */
    public static final String JAXWSHANDLERWRAPPER_0 = "WSSJHI0000";

    /**
     * Called inflow handler {0}: Invocation Context: {1}, Message Context: {2}...
     */
    public static final String JAXWSHANDLERWRAPPER_1 = "WSSJHI0001"; 

    /**
     * Called internal handler {0}: Invocation Context: {1}, Message Context: {2}...
     */
    public static final String JAXWSHANDLERWRAPPER_2 = "WSSJHI0002";

    /**
     * Spurious exception caught in chain {0}: {1}
     */
    public static final String JAXWSHANDLERWRAPPER_3 = "WSSJHE0003";

    /**
     * Unsupported scope {0} for parameter initialisation in installed Handlers or JAX-WS Chain from client context.
     */
    public static final String JAXWSHANDLERWRAPPER_4 = "WSSJHE0004";


    /**
     * Header length: {0}
     */
    public static final String JAXWSHANDLERWRAPPER_5 = "WSSJHI0005";

    /**
     * Incoming dummy message detected!
     */
    public static final String JAXWSHANDLERWRAPPER_6 = "WSSJHI0006";

    /**
     * Preparing response for client with status {0}...
     */
    public static final String JAXWSHANDLERWRAPPER_7 = "WSSJHI0007";

    /**
     * An exception occurred in {0} when invoked with a dummy message: {1}
     */
    public static final String JAXWSHANDLERWRAPPER_8 = "WSSJHE0008";

    /**
     * Dummy inflow message processed successfully.
     */
    public static final String JAXWSHANDLERWRAPPER_9 = "WSSJHI0009";

    /**
     * An exception occurred in {0} when invoked in closing context: {1}
     */
    public static final String JAXWSHANDLERWRAPPER_10 = "WSSJHE0010";

    /**
     * No parameter initialisation scope assigned.
     */
    public static final String JAXWSHANDLERWRAPPER_11 = "WSSJHE0011";

    /**
     * Part of handler chain - {0}.
     */
    public static final String JAXWSHANDLERWRAPPER_12 = "WSSJHI0012";

    /** Password is not available for principal: {0} */
    public static final String LDAPPASSWORDCALLBACKHANDLER_0 = "WSSPWE0000";

    /** User credentials doesn't match: Name: {0}; Password: {1} */
    public static final String LDAPPASSWORDCALLBACKHANDLER_1 = "WSSPWE0001";

    /** The password can't be filled in the {0} PasswordCallback, Callback's passwd is {1} , pcb.getUsername() {2}*/
    public static final String LDAPPASSWORDCALLBACKHANDLER_2 = "WSSPWW0002";

    /** Password was set for callback for {0} */
    public static final String LDAPPASSWORDCALLBACKHANDLER_3 = "WSSPWI0003";

    /** Don't accept other callback objects than PasswordCallback: {0}*/
    public static final String LDAPPASSWORDCALLBACKHANDLER_4 = "WSSPWE0004";

    /** Start search for password in LDAP with filter string: {0} */
    public static final String LDAPPASSWORDCALLBACKHANDLER_5 = "WSSPWI0005";

    /** The serach returned with {0} search results */
    public static final String LDAPPASSWORDCALLBACKHANDLER_6 = "WSSPWI0006";
    
    
    /** Failed to close the stream for {0} password file */
    public static final String PWCB_FAILED_TO_CLOSE_STREAM = "WSSPWW0007";

    /** Couldn't find/load class [used java.naming subsystem], pls. check the configuration */
    public static final String LDAPPASSWORDCALLBACKHANDLER_8 = "WSSPWE0008";

    /** Okay for [{0}] password was found */
    public static final String CONFIGFILEPASSWORDCALLBACKHANDLER_9 = "WSSPWE0009";

    /** [{0}] password is null/empty in the property file */
    public static final String CONFIGFILEPASSWORDCALLBACKHANDLER_10 = "WSSPWE0010";

    /** Setting password in PasswordCallback for [{0}] */
    public static final String CONFIGFILEPASSWORDCALLBACKHANDLER_11 = "WSSPWI0011";

    /** PasswordCallback imp. no username is set in the callback */
    public static final String CONFIGFILEPASSWORDCALLBACKHANDLER_12 = "WSSPWE0012";

    /** Not supported Callback class: {0} */
    public static final String CONFIGFILEPASSWORDCALLBACKHANDLER_13 = "WSSPWE0013";
    
    
        
    /** Executing adapter: {0} */
    public static final String WSS_MSG_RECV_EXECUTE_ADAPTER="WSSMRI0001";
    
    /** Message has been processed by adapter {0} */
    public static final String WSS_MSG_RECV_ADAPTER_EXECUTED="WSSMRI0002";
    
    /** No adapter specified added to chain {0} */
    public static final String WSS_MSG_RECV_ADAPTER_NOT_SPECIFED="WSSMRE0003";
    
    /** Adapter {0} does not implement JAXWSInMessageAdapter interface */
    public static final String WSS_MSG_RECV_INVALID_ADAPTER="WSSMRE0004";

    /* OSGI Only Properties used by wss-admistration-service  */
    
    public static final String WSS_ADM_SERV_PASSWORD_RETRIEVAL = "WSSASE0001"; //Exception during component proxy invokation
    /**
     * <b>Explanation:</b><br/>
     * No username available in the messageContext<br/>
     * <b>Action:</b><br/>
     * Check that the username is properly set
     */
    public static final String WSS_ADM_SERV_USERNAME_TOKEN_UNKNOWN = "WSSASE0002";
    public static final String WSS_ADM_SERV_NOT_VALID_CREDENTIALS = "WSSASE0003"; // Credentials not valid
    public static final String WSS_ADM_SERV_AUTHENTIFICATION_FAILED = "WSSASE0004"; // Authentification failed  
    public static final String WSS_ADM_SERV_AUTHENTIFICATION_FAILED_REASON = "WSSASE0005"; // Authentification failed with reason:  
    public static final String WSS_ADM_SERV_UNKNOWN_PASSWORD_CALLBACK_TYPE = "WSSASE0006"; // Unknown password callback type
    public static final String WSS_ADM_SERV_MESSAGE_CONTEXT_UNAVAILABLE = "WSSASE0007"; // Message Context unavailable
    public static final String WSS_ADM_SERV_CALLBACK_INFO = "WSSASI0008"; //Callback
    public static final String WSS_ADM_SERV_LIB_FOLDER_NOT_FOUND = "WSSASE0009"; // Lib folder not found
    public static final String WSS_ADM_SERV_JAR_NOT_FOUND = "WSSASE0000"; // Security service jar not found
    
    /*
     * WSSTACK: WS RM BEGIN
     */    

    /** Empty list of cross-references */
    public static final String WSS_RELIABLE_MESSAGING_CLIENT_WSSRME0000 = "WSSRME0000";
    
    /** Empty value for cross-reference element */
    public static final String WSS_RELIABLE_MESSAGING_CLIENT_WSSRME0001 = "WSSRME0001";    
    
    /** Extracting cross-references */
    public static final String WSS_RELIABLE_MESSAGING_CLIENT_WSSRMI0002 = "WSSRMI0002";
    
    /** Existing cross-reference */
    public static final String WSS_RELIABLE_MESSAGING_CLIENT_WSSRMI0003 = "WSSRMI0003";    
    
    /*
     * WSSTACK: JAXRS-JSON BEGIN
     */
    
    /** Failure to read input stream via 'getEncoding' method from GSON reader */
    public static final String WSS_JSON_GSON_READER_WSSJNE0000 = "WSSJNE0000";
    
    /** Failure to read input stream via 'setEncoding' method from GSON reader */
    public static final String WSS_JSON_GSON_READER_WSSJNE0001 = "WSSJNE0001";
    
    /** Both the root element parameters and element annotations are present */
    public static final String WSS_JSON_MULTI_ROOT_BUILDER_WSSJNI0002 = "WSSJNI0002";
    
    /** Multi root formatter failed */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_WSSJNI0003 = "WSSJNI0003";
    
    /** Cannot load type converter '{0}' using context class loader: class loader has not loaded it */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_CANNOT_LOAD_TYPE_CONVERTER_WSSJNE0004 = "WSSJNE0004";
    
    /** Cannot instantiate type converter '{0}': instantiation exception */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_CANNOT_INSTANTIATE_TYPE_CONVERTER_WSSJNE0005 = "WSSJNE0005";
    
    /** Cannot access type converter '{0}': illegal access exception */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_CANNOT_ACCESS_TYPE_CONVERTER_WSSJNE0006 = "WSSJNE0006";
    
    /** Cannot load type converter '{0}' using given class loader: class loader has not loaded it */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_CANNOT_LOAD_TYPE_CONVERTER_WSSJNE0007 = "WSSJNE0007";
    
    /** Cannot cast type converter '{0}': class cast exception */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_CANNOT_CAST_TYPE_CONVERTER_WSSJNE0008 = "WSSJNE0008";
    
    /** Error adding type adapter to JSON builder */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_WSSJNE0009 = "WSSJNE0009";
    
    /** Cannot load type converter '{0}' using wsstack service class loader */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_CANNOT_LOAD_TYPE_CONVERTER_USING_SERVICE_CL_WSSJNW0010 = "WSSJNW0010";
    
    /** Null list for Type Converters specified using ExtensionMessage */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_NULL_TYPE_CONVERTER_PARAM_WSSJNW0011 = "WSSJNW0011";
    
    /** Found plain java class type converter definition: {0} */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_WSSJNW0012 = "WSSJNW0012";
    
    /** Ignoring non-string type converter request */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_NON_STRING_TYPE_CONVERTER_PARAM_WSSJNW0011 = "WSSJNW0013";        
    
    /** Failed to configure a TypeConverter {0} using a default/no-args constructor, IllegalAccessException caught. */
    public static final String WSS_JSON_MULTI_ROOT_FORMATTER_FAILED_TO_CONFIGURE_TYPE_CONVERTER = "WSSJNE0014";
    
    /*
     * WSSTACK: OSGi (Common) BEGIN
     */

    /**
     * Failed to instantiate
     */
    public static final String WSS_OSGI_ABSTRACT_TRACKER_WSSOGE0000 = "WSSOGE0000";
    /**
     * Failed to get service properties for
     */
    public static final String WSS_OSGI_ABSTRACT_TRACKER_WSSOGE0001 = "WSSOGE0001";
    /**
     * Failed to configure config admin
     */
    public static final String WSS_OSGI_ABSTRACT_TRACKER_WSSOGE0002 = "WSSOGE0002";
    /**
     * Failed to find class: {0}. Dependency 'Dynamic-ImportPackage: "{1}"' missing from manifest headers
     */
    public static final String WSS_OSGI_DYNAMIC_COMPONENT_TRACKER_WSSOGE0003 = "WSSOGE0003";
    /**
     * Failed to initialize dynamic deployment listener for the component
     */
    public static final String WSS_OSGI_DYNAMIC_COMPONENT_TRACKER_WSSOGE0004 = "WSSOGE0004";

    /**
     * Detected AxisWebServices enabled-bundle. Tracker available: {0}
     */
    public static final String WSS_OSGI_WEB_SERVICE_TRACKER_WSSOGI0005 = "WSSOGI0005";
    /**
     * Adding bundle's Axis Web Service to objects to configure: {0}
     */
    public static final String WSS_OSGI_WEB_SERVICE_TRACKER_WSSOGI0006 = "WSSOGI0006";
    /**
     * Removing bundle's Axis Web Service to the list of configured objects
     */
    public static final String WSS_OSGI_WEB_SERVICE_TRACKER_WSSOGI0007 = "WSSOGI0007";

    /**
     * Raising notification of error in initialization to front-end web application
     */
    public static final String WSS_OSGI_ACTIVATOR_WSSOGI0008 = "WSSOGI0008";
    /**
     * Cleaning up resources: service trackers
     */
    public static final String WSS_OSGI_ACTIVATOR_WSSOGI0009 = "WSSOGI0009";

    /**
     * Failed to initialize AxisConfigurator for: {0}
     */
    public static final String WSS_OSGI_AXIS_CONFIGURATOR_WSSOGE0010 = "WSSOGE0010";
    /**
     * Cannot retrieve axis2.security.module.class: {0}
     */
    public static final String WSS_OSGI_AXIS_CONFIGURATOR_WSSOGI0011 = "WSSOGI0011";
    /**
     * Ignoring remove request on the on the module "{0}": no modules is a registered dependency
     */
    public static final String WSS_OSGI_AXIS_CONFIGURATOR_WSSOGI0012 = "WSSOGI0012";
    /**
     * Failed to engage module {0} globally
     */
    public static final String WSS_OSGI_AXIS_CONFIGURATOR_WSSOGE0013 = "WSSOGE0013";

    /**
     * Failed to initialize AxisModuleExtender. The configuration is missing the axis.repository parameters
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_MODULE_WSSOGI0014 = "WSSOGI0014";
    /**
     * Adding module: {0} to the object to be configured: {1}
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_MODULE_WSSOGI0015 = "WSSOGI0015";
    /**
     * Failed to init module for: {0}
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_MODULE_WSSOGE0016 = "WSSOGE0016";
    /**
     * Module ''{0}'' already configured for bundle {1}
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_MODULE_WSSOGI0017 = "WSSOGI0017";
    
    /**
     * Buffer allocation failed to copy WSDL content
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_SERVICE_WSSOGI0018 = "WSSOGI0018";
    /**
     * Failed to parse the WebService definition file in bundle
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_SERVICE_WSSOGI0019 = "WSSOGI0019";
    /**
     * Registered axis service with base uri: {0}
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_SERVICE_WSSOGI0020 = "WSSOGI0020";
    /**
     * Failed to initalize the web service for
     */
    public static final String WSS_OSGI_EXTENDER_AXIS_SERVICE_WSSOGE0021 = "WSSOGE0021";
    
    /**
     * URI doesn't contain the ctx path (uri: {0})
     */
    public static final String WSS_OSGI_EXTENDER_URI_RESOLVER_WSSOGI0022 = "WSSOGI0022";
    /**
     * Cannot parse URL: {0}
     */
    public static final String WSS_OSGI_EXTENDER_URI_RESOLVER_WSSOGE0023 = "WSSOGE0023";
    
    /**
     * Move WSDL path: {0} to absolute path: {1}
     */
    public static final String WSS_OSGI_EXTENDER_WSDL_LOCATOR_WSSOGI0024 = "WSSOGI0024";
    /**
     * Failed to list enumerate directory: {0}
     */
    public static final String WSS_OSGI_EXTENDER_WSDL_LOCATOR_WSSOGE0025 = "WSSOGE0025";
    /**
     * Moving WSDL allocated resource: {0} to: {1}
     */
    public static final String WSS_OSGI_EXTENDER_WSDL_LOCATOR_WSSOGI0026 = "WSSOGI0026";
    /**
     * Resource to be copied is not in bundle and neither in one of the directory fragments: {0} - Giving up
     */
    public static final String WSS_OSGI_EXTENDER_WSDL_LOCATOR_WSSOGW0043 = "WSSOGW0043";
    /**
     * Cannot spawn bundle wide wsdl resolver for '{0}': {1}
     */
    public static final String WSS_OSGI_EXTENDER_WSDL_LOCATOR_WSSOGW0044 = "WSSOGW0044";
    
    /**
     * Failed to retrieve HTTP port properties from the configuration admin
     */
    public static final String WSS_OSGI_SETUP_TRANSPORT_LISTENER_WSSOGI0027 = "WSSOGI0027";
    /**
     * No axis2 servlet detected in axis2 bundle: cannot register service transport to unexisting service
     */
    public static final String WSS_OSGI_SETUP_TRANSPORT_LISTENER_WSSOGI0028 = "WSSOGI0028";
    /**
     * Created stub 'AxisServlet' service for external context
     */
    public static final String WSS_OSGI_SETUP_TRANSPORT_LISTENER_WSSOGI0029 = "WSSOGI0029";
    /**
     * Setup SystemListener - as a surrogate of ListenerManager in an osgi-context
     */
    public static final String WSS_OSGI_SETUP_TRANSPORT_LISTENER_WSSOGI0030 = "WSSOGI0030";
    /**
     * Cannot register the axis servlet: missing HTTP port configuration
     */
    public static final String WSS_OSGI_SETUP_TRANSPORT_LISTENER_WSSOGW0045 = "WSSOGW0045";
    /**
     * Failed to set a pattern for axis2.service.path
     */
    public static final String WSS_OSGI_SETUP_TRANSPORT_LISTENER_WSSOGW0046 = "WSSOGW0046";
    
    /**
     * Provider is initializing
     */
    public static final String WSS_OSGI_AXIS_SERVLET_WSSOGE0031 = "WSSOGE0031";
    
    /**
     * Registered servlet: {0} for service url: {1}
     */
    public static final String WSS_OSGI_SERVLET_REGISTRATION_WSSOGI0032 = "WSSOGI0032";
    /**
     * Unregistered servlet: {0}, url: {1}
     */
    public static final String WSS_OSGI_SERVLET_REGISTRATION_WSSOGI0033 = "WSSOGI0033";
    
    /**
     * Failed to unregister MBean: {0} from mbean Server
     */
    public static final String WSS_OSGI_ACTIVATOR_WSSOGW0034 = "WSSOGW0034";
    
    /**
     * Cannot call unregister method with getAttribute. Exception stacktrace: {0}
     */
    public static final String WSS_OSGI_MBEAN_REGISTRATION_WSSOGW0035 = "WSSOGW0035";
    
    /**
     * No webservice url get-property defined, aborting.
     */
    public static final String WSS_OSGI_SERVLET_REGISTRATION_WSSOGW0036 = "WSSOGW0036";
    
    /**
     * Failed to register wsdl provider to transport listener
     */
    public static final String WSS_OSGI_SERVLET_REGISTRATION_WSSOGW0037 = "WSSOGW0037";
    
    /**
     * Failed to initialize the new web service for {0}
     */
    public static final String WSS_OSGI_WEB_SERVICE_TRACKER_WSSOGW0038 = "WSSOGW0038";
    
    /**
     * Failed to retrieve component version using bundle version. Using version: {0}
     */
    public static final String WSS_OSGI_STATIC_COMPONENT_TRACKER_WSSOGW0039 = "WSSOGW0039";
    
    /**
     * Failed to find class[{0}] with CL={1}
     */
    public static final String WSS_OSGI_STATIC_COMPONENT_TRACKER_WSSOGW0040 = "WSSOGW0040";
    
    /**
     * Cannot retrieve axis2.security.module.class: {0}
     */
    public static final String WSS_OSGI_AXIS_CONSIGURATOR_WSSOGW0041 = "WSSOGW0041";
    
    /**
     * Failed to engage module {0} globally -- pending
     */
    public static final String WSS_OSGI_AXIS_CONSIGURATOR_WSSOGW0042 = "WSSOGW0042";
    
    /* WSSTACK: OSGi END */
    
    /*  WSStack: Reset Password Tool BEGIN */
    /**
     * Successfully connected to {0}.
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0000 = "WSSTLI0000";
    /**
     * Demanding new password:
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0001 = "WSSTLI0001";

    /**
     * Passwords do not match!
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0002 = "WSSTLI0002";

    /**
     * Password must be at least 8 characters long.
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0003 = "WSSTLI0003";
    
    /**
     * Password must be less than 256 characters long.
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0004 = "WSSTLI0004";
    
    /**
     * Old password does not match with the one existing in system!
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0005 = "WSSTLI0005";
    
    /**
     * Old password is
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0006 = "WSSTLI0006";
    
    /**
     * New password is:
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0007 = "WSSTLI0007";
    
    /**
     * Status code returned: {0}.
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0008 = "WSSTLI0008";
    
    
    /**
     * Connecting with %s ...
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0009 = "WSSTLI0009";

    /**
     * Password change failed.
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0010 = "WSSTLI0010";
    
    /**
     * Resetting password for:
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0011 = "WSSTLI0011";
    
    /**
     * Passwords do not match:
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0012 = "WSSTLI0012";
    
    /**
     * Passwords do not match!
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0013 = "WSSTLI0013";

    /**
     * No parameter provided for usage. Please use --password or --http
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0014 = "WSSTLI0014";
    
    /**
     * Password property cannot be empty.
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLI0015 = "WSSTLI0015";
    
    /**
     * <i>You will be asked for the current password. If you are invoking this tool remotely, add '--http %s' switch.</i>\n
     */
    public static final String WSS_TOOLS_RESET_PASSWORD_WSSTLW0012 = "WSSTLW0012";
    
    /*  WSStack: Reset Password Tool END */
    
    /*  WSStack: WAR MBeans BEGIN */
    /**
     * Unregistered mbean with name: {0}
     */
    public static final String WSS_WAR_REGISTER_MBEAN_WSSWRI0000 = "WSSWRI0000";
    
    /**
     * Failed to unregister from mbeans server the mbean
     */
    public static final String WSS_WAR_REGISTER_MBEAN_WSSWRI0001 = "WSSWRI0001";
    
    /*  WSStack: WAR MBeans END */

}
