/*
 * Makes a Woodstox input factory whose readers accept XML 1.1: the constructor enables it on the
 * factory configuration, and each per-reader private copy has the flag re-applied from that
 * configuration.
 */
package com.zallador.builders;

import com.ctc.wstx.api.ReaderConfig;
import com.ctc.wstx.stax.WstxInputFactory;

public class WstxXml11InputFactory extends WstxInputFactory {
    public WstxXml11InputFactory() {
        mConfig.enableXml11(true);
    }

    /**
     * Carries the XML 1.1 setting over to the per-reader configuration.
     */
    @Override
    public ReaderConfig createPrivateConfig() {
        ReaderConfig config = super.createPrivateConfig();
        config.enableXml11(mConfig.isXml11());
        return config;
    }
}
