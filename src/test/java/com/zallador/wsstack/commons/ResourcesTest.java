/*
 * Checks message lookup: known keys are formatted with their arguments, directly and through an
 * exception, and text that is no key comes back as is or with its placeholders filled.
 */
package com.zallador.wsstack.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResourcesTest {

	@Test
	public void keyWithArgumentsGivesItsText() {
		assertEquals("Could not close single file a.txt",
				Resources.getUnlocalizedMessage(NLSConstants.CANNOT_CLOSE_IO_FILE, "a.txt"));
		assertEquals(new WSSCommonException("WSSDIE0035", "S", "boom").getMessage(),
				"The service S could not be deployed: boom");
	}

	@Test
	public void textThatIsNoKeyComesBackFilled() {
		assertEquals("no key here", Resources.getMessage("no key here"));
		assertEquals("Wrong class X", Resources.getUnlocalizedMessage("Wrong class {0}", "X"));
	}
}
