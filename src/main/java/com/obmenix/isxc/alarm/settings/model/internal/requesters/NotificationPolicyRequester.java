/*
 * Reads or assigns the notification policy of a set of devices through one endpoint. The
 * constructor chosen fixes the mode: the one without a policy reads, the one with a policy writes.
 * decorateHttpHints sends the mode, then the device IDs, then the policy only when writing; the
 * reply, a map from device ID to policy string, is kept for getMap.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Map;

public class NotificationPolicyRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/notificationpolicy/access";
    private final Collection<String> devices;
    private String policy;
    private Map<String, String> deviceToPolicy;
    private boolean get;

    private static final String NP_REQCTRL_MODE = "mode";

    private static final String NP_REQCTRL_POLICY = "policy";

    public NotificationPolicyRequester(Host h, Collection<String> devices ,
            String policy)
    {
        super(h, REQUEST_URL);
        // Write mode; the policy string is later sent as the policy parameter.
        get = false;
        this.devices = devices;
        this.policy = policy;

    }

    public NotificationPolicyRequester(Host h, Collection<String> devices)
    {
        super(h, REQUEST_URL);
        // Read mode; policy stays null and is never sent.
        get = true;
        this.devices = devices;

    }

    public Map<String, String> getMap()
    {
        return deviceToPolicy;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints ret = super.decorateHttpHints(hints);
        // The mode parameter goes first. Example: devices ["d1","d2"] with policy "p" yields
        // mode=set, nbDeviceID=d1, nbDeviceID=d2, policy=p; in read mode it stops after the device
        // IDs.
        setMode(ret);
        for (final String device : devices)
        {
            ret.addParameter("nbDeviceID", device);
        }

        if( get)
        {
            return ret;
        } 
        ret.addParameter(NP_REQCTRL_POLICY, policy);

        return ret;
    }

    @SuppressWarnings("unchecked")
    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        deviceToPolicy = (Map<String, String>) input.readObject();
    }

    private void setMode(HttpHints h)
    {
        if (get)
        {
            h.addParameter(NP_REQCTRL_MODE, "get");
        } else
        {
            h.addParameter(NP_REQCTRL_MODE, "set");
        }
    }
}
