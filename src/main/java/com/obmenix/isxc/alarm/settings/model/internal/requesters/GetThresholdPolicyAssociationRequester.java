package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Requests threshold policy associations for the given policy IDs, or for all policies.
 */
public class GetThresholdPolicyAssociationRequester extends AbstractXmlServerRequester
{
    private static final String               REQUEST_URL          = "/nbc/compress/threshold/getAssociations";
    private static final String               POLICY_ID_PARAMETER  = "PolicyId";
    private static final String               ALL_POLICIES_PARAMETER = "AllPolicies";

    private final Collection<String>             policyIds;
    private Collection<ThresholdPolicyAssociation> requestedAssociations;

    /***
     * Constructor
     * 
     * @param host
     *            The host to direct the request to.
     * @param notificationPolicyIds
     *            The ID's of the policies for which to request the associations.
     */
    public GetThresholdPolicyAssociationRequester( Host host, Collection<String> notificationPolicyIds)
    {
        super( host, REQUEST_URL);
        this.policyIds = notificationPolicyIds;
    }

    protected void handleXmlResult( ObjectInputStream aIn) throws ClassNotFoundException, IOException
    {
        requestedAssociations = (Collection<ThresholdPolicyAssociation>) aIn.readObject();
    }

    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        // A null or empty collection sends AllPolicies=true and no PolicyId. Otherwise each ID is
        // its own PolicyId parameter and AllPolicies is not sent.
        if( policyIds == null || policyIds.isEmpty())
        {
            ret.addParameter(ALL_POLICIES_PARAMETER, true);
        }
        else
        {
            for( String s : policyIds)
            {
                ret.addParameter( POLICY_ID_PARAMETER, s);
            }
        }
        return ret;
    }

    /***
     * Gets the individual data from this requester.
     * 
     * @return A Collection of ThresholdPolicyAssociations, which may be null.
     */
    public Collection<ThresholdPolicyAssociation> getRequestedAssociations()
    {
        return requestedAssociations;
    }

    /***
     * Translates the Collection to a Map.
     * 
     * @return A Map containing the Associations; this could be empty if the Collection is null
     */
    public Map<String, ThresholdPolicyAssociation> getAssociationMap()
    {
        // A new map is built on every call, so changes to it do not touch the stored collection.
        Map<String, ThresholdPolicyAssociation> map = new ConcurrentHashMap<String, ThresholdPolicyAssociation>();
        if( requestedAssociations != null)
        {
            for( ThresholdPolicyAssociation ass : requestedAssociations)
            {
                // Keyed by notification policy ID; when two associations share one, the later in
                // iteration wins. ConcurrentHashMap throws NullPointerException on a null key, so
                // every association needs a policy ID.
                map.put( ass.getNotificationPolicyId(), ass);
            }
        }
        return map;
    }
}
