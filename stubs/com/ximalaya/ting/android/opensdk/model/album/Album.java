/* Stand-in for the Ximalaya open SDK: not served (its catalogue service can't be had); only the members this app calls. */
package com.ximalaya.ting.android.opensdk.model.album;

import android.os.Parcel;
import android.os.Parcelable;

/** One album of the catalogue; filled from the catalogue JSON by CommonRequest. */
public class Album implements Parcelable {

    /**
     * Only these five fields are kept here, while the SDK's Album carries many more, such as play
     * counts and announcer.
     */
    private long id;
    private String albumTitle;
    private String albumIntro;
    private String coverUrlSmall;
    private String coverUrlMiddle;

    public Album() {
    }

    protected Album(Parcel in) {
        id = in.readLong();
        albumTitle = in.readString();
        albumIntro = in.readString();
        coverUrlSmall = in.readString();
        coverUrlMiddle = in.readString();
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    public long getId() {
        return id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getAlbumIntro() {
        return albumIntro;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getCoverUrlMiddle() {
        return coverUrlMiddle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(albumTitle);
        dest.writeString(albumIntro);
        dest.writeString(coverUrlSmall);
        dest.writeString(coverUrlMiddle);
    }

    @Override
    public String toString() {
        return "Album{id=" + id + ", albumTitle='" + albumTitle + "'}";
    }
}
