/*
 * Sends a list of threshold policy associations to the server's set-associations endpoint. The
 * associations are held from construction and turned into XML only when the request's HTTP hints
 * are built, so the whole list travels as one Association parameter.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class SetThresholdPolicyAssociationRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/setAssociations"; //$NON-NLS-1$
    private static final String ASSOCIATION_PARAMETER = "Association"; //$NON-NLS-1$

    private final Collection<ThresholdPolicyAssociation> associations;

    public SetThresholdPolicyAssociationRequester(Host host, Collection<ThresholdPolicyAssociation> list)
    {
        super(host, REQUEST_URL);
        this.associations = list;
    }

    /**
     * Wraps a single association in a new one-element list, so this form sends a collection just
     * as the list constructor does.
     */
    public SetThresholdPolicyAssociationRequester(Host host, ThresholdPolicyAssociation association)
    {
        super(host, REQUEST_URL);
        this.associations = new ArrayList<ThresholdPolicyAssociation>();
        this.associations.add(association);
    }

    /**
     * Starts from the hints returned by the base implementation and adds the whole collection,
     * serialized by objectToXml, as one parameter rather than one per association; the base result
     * is what gets returned.
     */
    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
    {
        HttpHints decoratedHints = super.decorateHttpHints(httpHints);
        httpHints.addParameter(ASSOCIATION_PARAMETER, objectToXml(this.associations));
        return decoratedHints;
    }

}
