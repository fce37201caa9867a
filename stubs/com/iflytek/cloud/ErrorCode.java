/* Stand-in for the iFlytek speech SDK: not served (its cloud service can't be had); only the members this app calls. */
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    /** Used by this stand-in when SpeechUtility.createUtility has not run. */
    public static final int ERROR_NOT_INITIALISED = 21001;
    /** Used by this stand-in when nothing was said (typed). */
    public static final int ERROR_NO_SPEECH = 10118;
}
