/* Stand-in for the iFlytek speech SDK: not served (its cloud service can't be had); only the members this app calls. */
package com.iflytek.cloud;

/**
 * One recognition result. The string is a JSON object whose "text" field holds the recognised
 * words, e.g. {"sn":1,"ls":true,"text":"hello"}.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
