/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.word;

import java.util.List;

public class HotWordList {

    private List<HotWord> hotWordList;

    public List<HotWord> getHotWordList() {
        return hotWordList;
    }
}
