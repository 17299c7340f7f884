/*
 * Fetches the exposed alarms of a set of devices, sending each device ID as an nbDeviceID
 * parameter and storing the deserialized map of device ID to alarm list for getMap, which returns
 * null until a reply has been handled.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class GetExposedDeviceAlarmsRequester extends AbstractXmlServerRequester
{
    static private final String REQUEST_URL = "/nbc/compress/threshold/getExposedDeviceAlarms";

    private final Collection<String> devices;
    private Map<String, List<ExposedDeviceAlarm>> deviceToAlarms;

    public GetExposedDeviceAlarmsRequester( Host h, Collection<String> devices)
    {
        super( h, REQUEST_URL);
        this.devices = devices;

    }

    public Map<String, List<ExposedDeviceAlarm>> getMap()
    {
        return deviceToAlarms;
    }

    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
    {
        final HttpHints ret = super.decorateHttpHints( hints);
        for( final String device : devices)
        {
            ret.addParameter( "nbDeviceID", device);
        }
        return ret;
    }

    /**
     * Declares only IOException, so a missing class during deserialization is wrapped in an
     * IOException instead of being thrown as ClassNotFoundException.
     */
    @SuppressWarnings("unchecked")
    protected void handleXmlResult( ObjectInputStream o) throws IOException
    {
        try
        {
            deviceToAlarms = (Map<String, List<ExposedDeviceAlarm>>)o.readObject();
        }
        catch( final ClassNotFoundException cnfe)
        {
            throw new IOException( cnfe);
        }
        // Closes the input stream once the map has been read.
        o.close();
    }
}
