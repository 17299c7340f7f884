/*
 * Requests sensor formats from the host, filtered by device IDs, sensor IDs, or both. Either
 * filter may be null; decorateHttpHints adds whichever is present, and the reply, a map of strings
 * to SensorFormat, is stored for getMap.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.sensors.SensorFormat;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Map;

public final class GetSensorFormatRequester extends AbstractXmlServerRequester
{
    static private final String SENSOR_ID = "SensorID";
    static private final String URL = "/nbc/compress/sensor/getsensorformat";

    private final Collection<String> deviceIDs;
    private final Collection<String> sensorIDs;

    private Map<String, SensorFormat> formats;

    /**
     * @param h the host to direct the request to
     * @param sensorIDs the sensor IDs, may be null
     * @param deviceIDs the device IDs, may be null
     */
    public GetSensorFormatRequester(Host h, Collection<String> sensorIDs, Collection<String> deviceIDs)
    {
        // The constructor takes sensor IDs before device IDs, the reverse of the order in which
        // their parameters are added.
        super(h, URL);
        this.sensorIDs = sensorIDs;
        this.deviceIDs = deviceIDs;
    }

    public Map<String, SensorFormat> getMap()
    {
        return formats;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints ret = super.decorateHttpHints(hints);
        // Device IDs are sent first as nbDeviceID, then sensor IDs as SensorID; a null collection
        // is skipped, and if both are null only base parameters go out. Example: devices ["d1"]
        // and sensors ["s1","s2"] give nbDeviceID=d1, SensorID=s1, SensorID=s2.
        if (deviceIDs != null)
        {
            for (final String deviceID : deviceIDs)
            {
                ret.addParameter("nbDeviceID", deviceID);
            }
        }

        if (sensorIDs != null)
        {
            for (final String sensorID : sensorIDs)
            {
                ret.addParameter(SENSOR_ID, sensorID);
            }
        }

        return ret;
    }

    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        formats = (Map<String, SensorFormat>)input.readObject();
    }

}
