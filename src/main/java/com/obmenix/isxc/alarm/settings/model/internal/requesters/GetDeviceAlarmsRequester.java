/*
 * Requests the alarm entries of a set of devices from the host. Device IDs given to the
 * constructor become repeated nbDeviceID parameters when the request is decorated, and the
 * serialized reply, a map from device ID to its list of alarm entries, is kept for getMap.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.threshold.DeviceAlarmsEvent;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class GetDeviceAlarmsRequester extends AbstractXmlServerRequester
{

    static private final String REQUEST_URL = "/nbc/compress/threshold/getDeviceAlarms";

    private final Collection<String> devices;
    private Map<String, List<DeviceAlarmsEvent.AlarmsEntry>> map;

    /**
     * @param h
     *            the host to direct the request to.
     * @param devices
     *            the device IDs to request alarms for.
     */
    public GetDeviceAlarmsRequester(Host   h, Collection<String> devices)
    {
        super(h, REQUEST_URL);
        // Held by reference and read only when the request is built; it must not be null.
        this.devices = devices;
    }

    /**
     * @return Returns the individual data from this requester
     */
    public Map<String, List<DeviceAlarmsEvent.AlarmsEntry>> getMap()
    {
        // Null until handleXmlResult has stored a reply.
        return map;
    }

    /**
     * @see com.netbotz.request.AbstractXmlServerRequester#decorateHttpHints(HttpHints) 
     */
    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints ret = super.decorateHttpHints(hints);
        for (final String device : devices)
        {
            ret.addParameter("nbDeviceID", device);
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // The whole reply is one serialized map; its generic types are not checked at runtime,
        // hence the suppressed warning.
        map = (Map<String, List<DeviceAlarmsEvent.AlarmsEntry>>)  input.readObject();
    }

}
