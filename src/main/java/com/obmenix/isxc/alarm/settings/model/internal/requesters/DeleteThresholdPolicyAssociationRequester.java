/*
 * Builds a request that asks the host to delete threshold policy associations by ID. Each
 * constructor reduces its input to one array of ID strings, and decorateHttpHints later turns that
 * array into request parameters.
 */
package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.util.Host;
import com.obmenix.varlib.model.threshold.ThresholdPolicyAssociation;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.Collection;

public class DeleteThresholdPolicyAssociationRequester extends AbstractXmlServerRequester
{
    private static final String   ASSOCIATION_ID = "AssociationID";
    private static final String REQUEST_URL = "/nbc/compress/threshold/deleteAssociations";
    private final String[] associationIds;
    
    /**
     * Keeps the caller's array itself rather than a copy, so changes made to it before the request
     * is built are sent too.
     */
    public DeleteThresholdPolicyAssociationRequester( Host host, String[] associationIds)
    {
        super( host, REQUEST_URL);
        this.associationIds = associationIds;
    }
    
    public DeleteThresholdPolicyAssociationRequester( Host host, Collection<ThresholdPolicyAssociation> associations)
    {
        super( host, REQUEST_URL);
        // Sized from the collection so the loop fills every slot exactly once, in the collection's
        // iteration order.
        associationIds = new String[associations.size()];
        int index = 0;
        for( ThresholdPolicyAssociation association : associations)
        {
            associationIds[index] = association.getId();
            index++;
        }
    }
    
    public DeleteThresholdPolicyAssociationRequester( Host host, ThresholdPolicyAssociation association)
    {
        super( host, REQUEST_URL);
        associationIds = new String[1];
        associationIds[0] = association.getId();
    }

    @Override
    protected HttpHints decorateHttpHints(HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        // Adds one AssociationID parameter per entry; duplicate IDs are sent twice, and an empty
        // array adds none.
        for( String id : associationIds)
        {
            ret.addParameter( ASSOCIATION_ID, id);
        }
        return ret;
    }

}
