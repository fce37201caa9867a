/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.tag;

import java.util.List;

public class TagList {

    private List<Tag> tagList;

    public List<Tag> getTagList() {
        return tagList;
    }
}
