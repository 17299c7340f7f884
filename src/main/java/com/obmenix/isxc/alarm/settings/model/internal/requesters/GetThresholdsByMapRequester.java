/*
 * Requests specific thresholds, chosen per device, and returns them grouped by device ID. The
 * constructor's map is sent in two forms: its keys as nbDeviceID parameters, and the whole map,
 * converted by the inherited objectToXml, as one DeviceThresholdMap parameter.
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

public class GetThresholdsByMapRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/getByMap";
    
    private static final String DEVICE_THRESHOLD_MAP = "DeviceThresholdMap";
    /**
     * Keys are device IDs and values the numeric threshold identifiers wanted for that device; the
     * map must not be null.
     */
    private final Map<String, Collection<Long>> deviceIdThresholdListMap;
    private Map<String,Collection<Threshold>> requestedThresholds;

    public GetThresholdsByMapRequester( Host host, Map<String, Collection<Long>> deviceIdThresholdListMap)
    {
        super( host, REQUEST_URL);
        this.deviceIdThresholdListMap = deviceIdThresholdListMap;
    }
    
    protected void handleXmlResult( ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        requestedThresholds = (Map<String, Collection<Threshold>>)input.readObject();      
    }

    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        // Example: {"d1": [5, 7], "d2": [9]} gives nbDeviceID=d1 and nbDeviceID=d2, in the map's
        // own key order, plus DeviceThresholdMap holding the XML of the full map.
        for( String key : deviceIdThresholdListMap.keySet())
        {
            ret.addParameter( "nbDeviceID", key);
        }
        ret.addParameter( DEVICE_THRESHOLD_MAP, objectToXml(deviceIdThresholdListMap));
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
