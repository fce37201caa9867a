/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.track;

/** One track; duration is in seconds, playUrl64 the address of its 64 kbit/s stream. */
public class Track {

    private long dataId;
    private String trackTitle;
    private String playUrl64;
    private int duration;
    private String coverUrlMiddle;

    public String getTrackTitle() {
        return trackTitle;
    }

    public String getPlayUrl64() {
        return playUrl64;
    }

    public int getDuration() {
        return duration;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    @Override
    public String toString() {
        return "Track{dataId=" + dataId + ", trackTitle='" + trackTitle + "'}";
    }
}
