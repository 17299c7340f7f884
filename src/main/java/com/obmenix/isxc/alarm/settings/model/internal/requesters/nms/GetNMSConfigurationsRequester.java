/*
 * Fetches the list of all SNMP trap receiver configurations from the server. handleXmlResult
 * stores the list read from the reply, and getConfigurations hands it out.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.nms.SnmpTrapReceiverConfig;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

public class GetNMSConfigurationsRequester extends AbstractXmlServerRequester
{
    private List<SnmpTrapReceiverConfig> _configs;

    public GetNMSConfigurationsRequester(Host host)
    {
        super(host, "/nbc/compress/nms/get/configurations"); //$NON-NLS-1$
    }

    /**
     * Null until a reply whose object is a List has been handled.
     */
    public List<SnmpTrapReceiverConfig> getConfigurations()
    {
        return _configs;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        Object inputList = input.readObject();
        // Only the List type is checked; its elements are taken as configurations without a check
        // on each one.
        if (inputList instanceof List)
        {
            _configs = (List<SnmpTrapReceiverConfig>) inputList;
        }
    }

}
