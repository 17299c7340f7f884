/*
 * Asks the server to delete the NMS configuration with a given id. The id comes from the
 * constructor or setId and is read through getId when the hints are built, so the last value set
 * before then is the one sent.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;

public class DeleteNMSConfigurationRequester extends AbstractXmlServerRequester
{
    private String _id;

    /**
     * Leaves the id null until setId is called.
     */
    public DeleteNMSConfigurationRequester(Host host)
    {
        super(host, "/nbc/compress/nms/delete/configuration", false); //$NON-NLS-1$
    }

    public DeleteNMSConfigurationRequester(Host host, String id)
    {
        super(host, "/nbc/compress/nms/delete/configuration", false); //$NON-NLS-1$
        _id = id;

    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        hints = super.decorateHttpHints(hints);
        hints.addParameter("id", getId()); //$NON-NLS-1$
        return hints;
    }

    public void setId(String id)
    {
        _id = id;
    }

    public String getId()
    {
        return _id;
    }

}
