/*
 * Reads from the server whether NMS is enabled, as a single boolean that handleXmlResult reads
 * from the reply.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters.nms;

import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetNMSEnabledRequester extends AbstractXmlServerRequester
{

    private boolean _enabled;

    public GetNMSEnabledRequester(Host host)
    {
        super(host, "/nbc/compress/nms/get/enabled"); //$NON-NLS-1$
    }

    /**
     * False until a reply has been handled, since the field keeps Java's default value until then.
     */
    public boolean getEnabled()
    {
        return _enabled;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        _enabled = input.readBoolean();
    }

}
