/*
 * Sends an SNMP trap receiver configuration to the server's test-configuration endpoint and builds
 * it the same way as the add request. The configuration comes from the constructor or
 * setConfiguration and is serialized to XML when the hints are built.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class TestNMSConfigurationRequester extends AbstractXmlServerRequester
{

    private SnmpTrapReceiverConfig configuration;

    /**
     * Leaves configuration null, so setConfiguration has to run before the hints are built for a
     * configuration to be sent.
     */
    public TestNMSConfigurationRequester(Host host)
    {
        super(host, "/nbc/compress/nms/test/configuration"); //$NON-NLS-1$
    }

    public TestNMSConfigurationRequester(Host host, SnmpTrapReceiverConfig config)
    {
        super(host, "/nbc/compress/nms/test/configuration"); //$NON-NLS-1$
        configuration = config;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints localHints = super.decorateHttpHints(hints);
        // The whole configuration goes as one XML value under the "configuration" parameter.
        localHints.addParameter("configuration", objectToXml(configuration)); //$NON-NLS-1$
        return localHints;
    }

    public SnmpTrapReceiverConfig getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(SnmpTrapReceiverConfig config)
    {
        configuration = config;
    }

}
