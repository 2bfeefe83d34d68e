package com.zallador.wsstack.transport.http;

import org.apache.axis2.transport.http.AxisServletListener;

public class HTTPSListener extends AxisServletListener {
	
	public HTTPSListener() {
		super();
		// No fixed port for this listener
		setPort(-1);
	}
}
