/*
 * Checks the wrapper that runs a JAX-WS handler inside Axis2 phases. The server's axis2.xml is
 * edited so that the empty OperationInPhase and OperationOutPhase elements each get a wrapper
 * handler configured with AddHeaderHandler. A Calculator call is then checked for its result, the
 * handler's mark and its lifecycle counters.
 */
package com.zallador.wsstack.handler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zallador.wsstack.test.TestServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sample.AddHeaderHandler;
import sample.Calculator;

public class JaxwsHandlerWrapperIT {

	private static TestServer server;

	/**
	 * Builds a phase element holding one wrapper handler ordered in that phase, with the JAX-WS
	 * class passed in the jaxwshandlerclass parameter. The caller's replace only works where
	 * axis2.xml has the phase as an empty element.
	 */
	private static String handler(String phase) {
		return "<phase name=\"" + phase + "\"><handler name=\"jaxws-" + phase + "\" class=\"" + JaxwsHandlerWrapper.class.getName()
				+ "\"><order phase=\"" + phase + "\"/><parameter name=\"jaxwshandlerclass\">" + AddHeaderHandler.class.getName()
				+ "</parameter></handler></phase>";
	}

	@BeforeClass
	public static void start() throws Exception {
		server = new TestServer(axis2Xml -> axis2Xml.replace("<phase name=\"OperationInPhase\"/>", handler("OperationInPhase"))
				.replace("<phase name=\"OperationOutPhase\"/>", handler("OperationOutPhase")));
		server.deployCalculator("Calculator");
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void soapHandlerRunsInTheFlows() throws Exception {
		String answer = server.soap("Calculator", "<ns:add xmlns:ns=\"http://sample\"><ns:a>1</ns:a><ns:b>2</ns:b></ns:add>")[1];
		assertTrue(answer, answer.contains(">3</ns:return>"));
		assertTrue(answer, answer.contains("handled"));
		assertTrue(AddHeaderHandler.constructed > 0);
		assertTrue(AddHeaderHandler.closed > 0);
		assertTrue(AddHeaderHandler.destroyed > 0);

		// An argument of stop must leave the answer without any add result.
		String stopped = server.soap("Calculator", "<ns:add xmlns:ns=\"http://sample\"><ns:a>stop</ns:a><ns:b>2</ns:b></ns:add>")[1];
		assertFalse(stopped, stopped.contains("</ns:return>"));
	}
}
