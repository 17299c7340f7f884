/*
 * Fetches one SNMP trap receiver configuration by id from the server. The id is sent as a plain
 * "id" parameter when the hints are built. handleXmlResult reads the reply stream, and the result
 * is then read back through getConfiguration.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetNMSConfigurationRequester extends AbstractXmlServerRequester
{

    private SnmpTrapReceiverConfig _config;

    private String _id;

    public GetNMSConfigurationRequester(Host host)
    {
        super(host, "/nbc/compress/nms/get/configuration"); //$NON-NLS-1$
        // Starts with an empty id rather than null; setId can replace it before the request is
        // built.
        _id = ""; //$NON-NLS-1$
    }

    public GetNMSConfigurationRequester(Host host, String id)
    {
        super(host, "/nbc/compress/nms/get/configuration"); //$NON-NLS-1$
        _id = id;

    }

    public void setId(String id)
    {
        _id = id;
    }

    /**
     * Returns null until a reply holding a configuration has been handled.
     */
    public SnmpTrapReceiverConfig getConfiguration()
    {
        return _config;
    }

    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
    {
        httpHints = super.decorateHttpHints(httpHints);
        httpHints.addParameter("id", _id); //$NON-NLS-1$

        return httpHints;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        Object inputObject = input.readObject();
        // Any other object in the reply is ignored, which leaves the earlier value (null at first)
        // in place.
        if (inputObject instanceof SnmpTrapReceiverConfig)
        {
            _config = (SnmpTrapReceiverConfig) inputObject;
        }
    }

}
