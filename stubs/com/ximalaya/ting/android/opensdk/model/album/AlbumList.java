/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.album;

import java.util.List;

/** One page of albums; totalCount counts every album matching the request. */
public class AlbumList {

    /**
     * totalPage and currentPage from the answer are dropped here, while the SDK keeps them.
     */
    private List<Album> albums;
    private int totalCount;

    public List<Album> getAlbums() {
        return albums;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
