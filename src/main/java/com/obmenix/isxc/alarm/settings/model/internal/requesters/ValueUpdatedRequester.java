/*
 * Tells the server's notification policy endpoint that a value has changed, naming the kind of
 * value, its id and the event type. All three are fixed at construction and written as request
 * parameters when the hints are built.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.netbotz.model.notificationpolicy.ValueChangeEvent.ValueType;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;
import com.netbotz.xfer.events.ServerEvent.EventType;

import java.io.IOException;

public class ValueUpdatedRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/notificationpolicy/valuechanged"; //$NON-NLS-1$

    private static final String ID = "ID"; //$NON-NLS-1$

    private final ValueType valueType;
    private final String id;
    private final EventType eventType;

    public ValueUpdatedRequester(Host host, ValueType valueType, String id, EventType eventType)
    {
        super(host, REQUEST_URL);
        this.valueType = valueType;
        this.id = id;
        this.eventType = eventType;
    }

    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
    {
        httpHints = super.decorateHttpHints(httpHints);

        // Parameter names come from the nested types' simple names, so these two are sent as
        // "ValueType" and "EventType", and renaming either type changes the name the server
        // receives. The id goes as plain text, not XML.
        httpHints.addParameter(ValueType.class.getSimpleName(), objectToXml(this.valueType));
        httpHints.addParameter(EventType.class.getSimpleName(), objectToXml(this.eventType));
        httpHints.addParameter(ID, this.id);
        return httpHints;
    }
}
