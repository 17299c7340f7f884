/*
 * Sends thresholds to the server's threshold set endpoint, optionally tagged with notification
 * policy ids. The two constructors differ only in whether policy ids are kept. decorateHttpHints
 * then turns the thresholds into one XML parameter and the ids into repeated plain parameters.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.Collection;

public class SetThresholdsRequester extends AbstractXmlServerRequester
{
    private static final String REQUEST_URL = "/nbc/compress/threshold/set"; //$NON-NLS-1$

    private static final String THRESHOLD_LIST = "ThresholdList"; //$NON-NLS-1$
    private static final String POLICY_ID = "NotificationPolicyId"; //$NON-NLS-1$

    private final Collection<Threshold> thresholds;
    private final Collection<String> policyIds;

    /**
     * Leaves policyIds null, which makes decorateHttpHints add no NotificationPolicyId parameter.
     */
    public SetThresholdsRequester(Host host, Collection<Threshold> thresholds)
    {
        super(host, REQUEST_URL);
        this.thresholds = thresholds;
        this.policyIds = null;
    }

    public SetThresholdsRequester(Host host, Collection<Threshold> thresholds, Collection<String> policyIds)
    {
        super(host, REQUEST_URL);
        this.thresholds = thresholds;
        this.policyIds = policyIds;
    }

    protected HttpHints decorateHttpHints(HttpHints httpHints) throws IOException
    {
        httpHints = super.decorateHttpHints(httpHints);
        httpHints.addParameter(THRESHOLD_LIST, objectToXml(thresholds));

        // A null collection and an empty one both add nothing. Otherwise each id becomes its own
        // NotificationPolicyId parameter, so ids "a" and "b" give two parameters with the same
        // name, in iteration order.
        if (policyIds != null)
        {
            for (String id : policyIds)
            {
                httpHints.addParameter(POLICY_ID, id);
            }
        }

        return httpHints;
    }

}
