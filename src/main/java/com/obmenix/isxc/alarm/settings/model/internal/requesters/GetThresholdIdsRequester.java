/*
 * Asks the host for the threshold IDs of a set of devices and keeps the reply, a map from device
 * ID to its threshold IDs. It also overrides handleHttpResult, which opens an ObjectInputStream
 * over the raw HTTP body and hands it to handleXmlResult, so the reply is read through that path.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.devices.Device;
import com.netbotz.net.url.HttpHints;
import com.netbotz.net.url.HttpResult;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Map;

public class GetThresholdIdsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/getIds";
    private final String[] deviceIDs;
    private Map<String,Collection<String>> requestedThresholdIds;
    
    public GetThresholdIdsRequester( Host host, String[] deviceIDs)
    {
        super( host, REQUEST_URL);
        this.deviceIDs = deviceIDs;
    }
    
    /***
     * Constructor
     * @param host The host to direct the request to.
     * @param devices The devices for which to request the thresholds' IDs.
     */
    public GetThresholdIdsRequester( Host host, Collection<Device> devices)
    {
        super( host, REQUEST_URL);
        // Filled with each device's getId() in iteration order; an empty collection yields an
        // empty array and no device parameters.
        this.deviceIDs = new String[ devices.size()];
        int index = 0;
        for( Device device : devices)
        {
            deviceIDs[ index] = device.getId();
            index++;
        }
    }
    

    protected void handleHttpResult( HttpResult result) throws IOException
    {
        try
        {
            // Constructing the ObjectInputStream reads the serialization header from the body, so
            // an IOException can arise here as well as while reading the object.
            handleXmlResult( new ObjectInputStream( result.getInputStream()));
        }
        catch( ClassNotFoundException aCnfe)
        {
            // ClassNotFoundException is wrapped because this method may only throw IOException.
            throw new IOException( aCnfe);
        }
    }
    
    protected void handleXmlResult( ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        requestedThresholdIds = (Map<String, Collection<String>>)input.readObject();     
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
     * @return A Map of device IDs to the IDs of their thresholds.
     */
    public Map<String, Collection<String>> getRequestedThresholdIds()
    {
        return requestedThresholdIds;
    }
}
