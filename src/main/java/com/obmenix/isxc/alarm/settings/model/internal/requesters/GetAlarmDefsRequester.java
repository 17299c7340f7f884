/*
 * Fetches alarm definitions for a set of alarm definition set IDs. The IDs go out as repeated
 * alarmDefSetId parameters, and the reply, a map from set ID to its exposed definitions, is held
 * for getRequestedAlarmDefs; it stays null until handleXmlResult has run.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.exposed.ExposedAlarmDefinitions;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Map;

public class GetAlarmDefsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/getAlarmDefs";
    private final String[] defsetIDs;
    private Map<String,ExposedAlarmDefinitions> requestedAlarmDefs;
    
    public GetAlarmDefsRequester( Host host, String[] defsetIDs)
    {
        super( host, REQUEST_URL);
        // This array has no null case: decorateHttpHints iterates it directly, so it must not be
        // null.
        this.defsetIDs = defsetIDs;
    }
    

    protected void handleXmlResult( ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        requestedAlarmDefs = (Map<String, ExposedAlarmDefinitions>)input.readObject();
    }

    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        // For example, IDs "a" and "b" yield alarmDefSetId=a and alarmDefSetId=b.
        for( String id : defsetIDs)
        {
            ret.addParameter( "alarmDefSetId", id);
        }
        return ret;
    }
    
    /***
     * Gets the individual data from this requester.
     * @return A Map of alarm definition set IDs to their exposed alarm definitions.
     */
    public Map<String,ExposedAlarmDefinitions> getRequestedAlarmDefs()
    {
        return requestedAlarmDefs;
    }

}
