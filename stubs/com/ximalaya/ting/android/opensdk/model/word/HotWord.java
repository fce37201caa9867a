/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.word;

public class HotWord {

    private String searchword;
    private int degree;

    public String getSearchword() {
        return searchword;
    }
}
