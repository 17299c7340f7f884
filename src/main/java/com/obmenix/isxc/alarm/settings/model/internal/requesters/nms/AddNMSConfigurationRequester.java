/*
 * Submits an SNMP trap receiver configuration to the server's add-configuration endpoint. The
 * configuration can be given at construction or later through setConfiguration, and it is
 * serialized to XML only when the request's hints are built.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class AddNMSConfigurationRequester extends AbstractXmlServerRequester
{

    private SnmpTrapReceiverConfig configuration;

    /**
     * Leaves configuration null. Call setConfiguration before the hints are built, since
     * decorateHttpHints reads the field at that time.
     */
    public AddNMSConfigurationRequester(Host host)
    {
        super(host, "/nbc/compress/nms/add/configuration"); //$NON-NLS-1$
    }

    public AddNMSConfigurationRequester(Host host, SnmpTrapReceiverConfig config)
    {
        super(host, "/nbc/compress/nms/add/configuration"); //$NON-NLS-1$
        configuration = config;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints localHints = super.decorateHttpHints(hints);
        // Sends the configuration as a single XML value under the "configuration" parameter.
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
