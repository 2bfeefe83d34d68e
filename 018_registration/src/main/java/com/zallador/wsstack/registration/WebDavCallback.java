/*
 * Supplies fixed credentials to the WVCM provider: every authentication request, whatever its
 * realm or retry count, gets the same object, whose login name and password come from the
 * constructor.
 */
package com.zallador.wsstack.registration;

import javax.wvcm.ProviderFactory;

class WebDavCallback implements ProviderFactory.Callback {

	private String username, password; 
	WebDavCallback(String user, String pwd){
		username = user; 
		password = pwd;
	}
	
	ProviderFactory.Callback.Authentication authentication = new AuthenticationImpl();
	
	@Override
	public javax.wvcm.ProviderFactory.Callback.Authentication getAuthentication(
			String realm, Integer retryCount) {
		return authentication;
	}

         class AuthenticationImpl implements ProviderFactory.Callback.Authentication{

		@Override
		public String password() {
			return password;
		}

		@Override
		public String loginName() {
			return username;
		}
	}	
}
