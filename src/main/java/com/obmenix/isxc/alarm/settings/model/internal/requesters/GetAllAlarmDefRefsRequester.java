package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.Map;

/**
 * Requests, per device, the list of alarm definition set IDs.
 */
public class GetAllAlarmDefRefsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/getAllAlarmDefRefs";
    private final String[] deviceIDs;
    private Map<String, List<String>> setIDsByDevice;

    public GetAllAlarmDefRefsRequester( Host h, String[] ids)
    {
        super( h, REQUEST_URL);
        // ids must not be null, because it is iterated without a check when the hints are built.
        this.deviceIDs = ids;
    }





    protected void handleXmlResult( ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // Stays null until a result is read, so getMap returns null before then.
        setIDsByDevice = (Map<String, List<String>>)input.readObject();     
    }



    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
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
     * @return A map containing the requested data with a device as the key mapping to a list 
     * containing the Alarm Definition set IDs.
     */
    public Map<String, List<String>> getMap()
    {
        return setIDsByDevice;
    }

}
