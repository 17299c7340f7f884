/*
 * Asks the host for alarm definition set references, either for the given devices or with no
 * device filter. The deserialized reply is kept for getRequestedAlarmDefSetRefs, which returns
 * null until handleXmlResult has stored it.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;

public class GetAlarmDefRefsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/getAlarmDefRefs";
    private final String[] deviceIDs;
    private Collection<String> requestedAlarmDefSetIDs;
    
    public GetAlarmDefRefsRequester( Host host, String[] deviceIDs)
    {
        super( host, REQUEST_URL);
        this.deviceIDs = deviceIDs;
    }
    
    /***
     * Constructor
     * @param host The host to direct the request to.
     */
    public GetAlarmDefRefsRequester( Host host)
    {
        // A null array here is the marker decorateHttpHints checks in order to send no device
        // parameters at all.
        super( host, REQUEST_URL);
        this.deviceIDs = null;
    }

    protected void handleXmlResult( ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // The reply is a single serialized object, cast to a collection of strings.
        requestedAlarmDefSetIDs = (Collection<String>)input.readObject();   
    }

    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        // With no device IDs only the base parameters go out; otherwise one nbDeviceID parameter
        // is added per ID, in array order.
        if( deviceIDs != null)
        {
            for( String id : deviceIDs)
            {
                ret.addParameter( "nbDeviceID", id);
            }
        }
        return ret;
    }
    
    /***
     * Gets the individual data from this requester.
     * @return A Collection of Strings containing the refs. It may be null.
     */
    public Collection<String> getRequestedAlarmDefSetRefs()
    {
        return requestedAlarmDefSetIDs;
    }
}
