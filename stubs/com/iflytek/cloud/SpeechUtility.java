/* Stand-in for the iFlytek speech SDK: not served (its cloud service can't be had); only the members this app calls. */
package com.iflytek.cloud;

import android.content.Context;

/**
 * Records the speech initialisation. Recognition and synthesis work only after
 * {@link #createUtility(Context, String)} ran (the Application calls it with "appid=...").
 */
public class SpeechUtility {

    private static SpeechUtility utility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            Context appContext = context.getApplicationContext();
            utility = new SpeechUtility(appContext != null ? appContext : context, params);
        }
        return utility;
    }

    /** The utility made by createUtility, or null before it. */
    public static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
