package com.zallador.wsstack.adapter;

import com.zallador.wsstack.adapter.api.ISecurityCredentials;
import com.zallador.wsstack.commons.security.CommonSecurityCredentials;

/**
 * Securitys credentials implementation
 * 
 */
public class SecurityCredentials extends CommonSecurityCredentials implements ISecurityCredentials {

}
