/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.tag;

public class Tag {

    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
