/*
 * Sends an enabled or disabled state for NMS to the server as the boolean "enabled" parameter;
 * nothing is read from the reply.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SetNMSEnabledRequester extends AbstractXmlServerRequester
{
    private final boolean _enabled;

    public SetNMSEnabledRequester(Host host, boolean enabled)
    {
        super(host, "/nbc/compress/nms/set/enabled"); //$NON-NLS-1$
        _enabled = enabled;
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        final HttpHints localHints = super.decorateHttpHints(hints);
        localHints.addParameter("enabled", _enabled); //$NON-NLS-1$
        return localHints;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // The response carries nothing to read.
    }

    /**
     * Returns the value given at construction, which is the one sent, not a state read back from
     * the server.
     */
    public boolean getEnabled()
    {
        return _enabled;
    }

}
