/*
 * Sends a collection of exposed device alarms to the host's setExposedDeviceAlarms endpoint. The
 * whole collection is converted by the inherited objectToXml and sent as a single ThresholdList
 * parameter; no reply is stored.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.threshold.model.ExposedDeviceAlarm;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.Collection;

public class SetExposedDeviceAlarmsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/setExposedDeviceAlarms";
    private static final String THRESHOLD_LIST = "ThresholdList";

    private final Collection<ExposedDeviceAlarm> thresholds;

    public SetExposedDeviceAlarmsRequester(Host h, Collection<ExposedDeviceAlarm> thresholds)
    {
        super(h, REQUEST_URL);
        this.thresholds = thresholds;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints h = super.decorateHttpHints(hints);
        // No per-item parameters are added; all alarms travel inside this one value.
        h.addParameter(THRESHOLD_LIST, objectToXml(thresholds));
        return h;
    }
}
