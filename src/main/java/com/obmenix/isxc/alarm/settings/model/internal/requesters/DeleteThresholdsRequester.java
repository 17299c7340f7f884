package com.obmenix.isxc.alarm.settings.model.internal.requesters;

import com.obmenix.isxc.threshold.model.Threshold;
import com.obmenix.isxc.util.Host;
import com.netbotz.net.url.HttpHints;
import com.netbotz.request.AbstractXmlServerRequester;

import java.io.IOException;
import java.util.Collection;

/**
 * Asks the host to delete thresholds, with one ThresholdID parameter per ID.
 */
public class DeleteThresholdsRequester extends AbstractXmlServerRequester
{
    private static final String THRESHOLD_ID = "ThresholdID";
    private static final String REQUEST_URL = "/nbc/compress/threshold/delete";
    private final String[] thresholdIDs;
    
    /***
     * Constructor
     * @param host The host to direct the request to.
     * @param thresholdIDs A String array with the IDs of the thresholds to delete.
     */
    public DeleteThresholdsRequester( Host host, String[] thresholdIDs)
    {
        super( host, REQUEST_URL);
        this.thresholdIDs = thresholdIDs;
    }
    
    /***
     * Constructor
     * @param host The host to direct the request to.
     * @param thresholds A Collection with the thresholds to delete.
     */
    public DeleteThresholdsRequester( Host host, Collection<Threshold> thresholds)
    {
        super( host, REQUEST_URL);
        // The array is sized to the collection and filled in its iteration order.
        thresholdIDs = new String[ thresholds.size()];
        int index = 0;
        for( Threshold t : thresholds)
        {
            // String.valueOf turns the identifier into the text that is sent.
            thresholdIDs[ index] = String.valueOf( t.getIdentifier());
            index++;
        }
    }

    @Override
    protected HttpHints decorateHttpHints( HttpHints hints) throws IOException
    {
        HttpHints ret = super.decorateHttpHints( hints);
        // The ThresholdID name repeats for every ID; an empty array adds no parameter beyond the
        // base hints.
        for( String id : thresholdIDs)
        {
            ret.addParameter( THRESHOLD_ID, id);
        }
        return ret;
    }

}
