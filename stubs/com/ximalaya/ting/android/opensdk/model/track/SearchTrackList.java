/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.track;

import java.util.List;

/** One page of search hits; totalCount counts every matching track. */
public class SearchTrackList {

    /**
     * totalPage and currentPage from the answer are dropped here, while the SDK keeps them.
     */
    private List<Track> tracks;
    private int totalCount;

    public List<Track> getTracks() {
        return tracks;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
