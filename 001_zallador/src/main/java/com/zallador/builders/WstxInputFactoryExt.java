/*
 * Makes a Woodstox input factory turn coalescing off in its reader configuration at construction,
 * so adjacent text and CDATA can arrive as separate events, and logs the switch.
 */
package com.zallador.builders;

import com.ctc.wstx.stax.WstxInputFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WstxInputFactoryExt extends WstxInputFactory {
    private static final Log log = LogFactory.getLog(WstxInputFactoryExt.class);

    public WstxInputFactoryExt() {
        mConfig.setProperty("javax.xml.stream.isCoalescing", Boolean.FALSE);

        log.info("XMLInputFactory switched to WstxInputFactoryExt");
    }

}
