package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;

public final class GetRemainingCapacityRequester extends AbstractXmlServerRequester
{

    private static final String REQUEST_URL = "/nbc/compress/threshold/getRemainingCapacity";

    /**
     * Stays 0 until a result is read.
     */
    private int remainingCapacity;

    /**
     * @param h the host to direct the request to.
     */
    public GetRemainingCapacityRequester(Host h)
    {
        super(h, REQUEST_URL);
    }

    /**
     * @return the remaining capacity reported by the host
     */
    public int getRemainingCapacity()
    {
        return remainingCapacity;
    }

    protected void handleXmlResult(ObjectInputStream input) throws ClassNotFoundException, IOException
    {
        // Unboxing the Integer throws NullPointerException if the host returned null.
        remainingCapacity = (Integer)input.readObject();

    }

}
