/*
 * Fetches all thresholds of the given devices. Each device ID becomes an nbDeviceID parameter, and
 * the reply, read as one serialized map from device ID to its thresholds, is kept for
 * getRequestedThresholds, which returns null until handleXmlResult has run.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Map;

public class GetThresholdsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/get";
    private final Collection<String> deviceIDs;
    private Map<String,Collection<Threshold>> requestedThresholds;
    
    public GetThresholdsRequester( Host host, Collection<String> deviceIDs)
    {
        super( host, REQUEST_URL);
        // Stored by reference and read only when the request is decorated; it must not be null,
        // and an empty collection sends no nbDeviceID parameters.
        this.deviceIDs = deviceIDs;
    }
    
    protected void handleXmlResult( ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        requestedThresholds = (Map<String, Collection<Threshold>>)input.readObject();      
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        for( String id : deviceIDs)
        {
            ret.addParameter( "nbDeviceID", id);
        }
        return ret;
    }
    
    /***
     * Gets the individual data from this requester.
     * @return A Map of device IDs to their thresholds.
     */
    public Map<String,Collection<Threshold>> getRequestedThresholds()
    {
        return requestedThresholds;
    }
}
