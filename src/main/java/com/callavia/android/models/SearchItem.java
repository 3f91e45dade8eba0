/*
 * An asset row that Gson fills from JSON and that travels between screens as a Parcelable. The
 * parcel constructor reads the six strings in exactly the order writeToParcel writes them: id,
 * type, title, url, preview_url, date. Any new field must go in the same place in both methods.
 * getTimeStamp formats date through the Utility helper.
 */
package com.callavia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.callavia.android.utilities.Utility;

/** An asset as lists show it. */
public class SearchItem implements Parcelable {
    public String id;
    public String type;
    public String title;
    public String url;
    public String preview_url;
    public String date;

    /**
     * The empty constructor lets Gson and DbUtil create the object and fill its fields afterwards.
     */
    public SearchItem() {
    }

    /**
     * The read order must match writeToParcel, or values shift into the wrong fields.
     */
    protected SearchItem(Parcel in) {
        id = in.readString();
        type = in.readString();
        title = in.readString();
        url = in.readString();
        preview_url = in.readString();
        date = in.readString();
    }

    public String getTimeStamp() {
        return Utility.getInstance().convertDate(date);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(preview_url);
        dest.writeString(date);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no flags are set.
        return 0;
    }

    /**
     * Android uses this to rebuild single items, and arrays of them, from a parcel.
     */
    public static final Creator<SearchItem> CREATOR = new Creator<SearchItem>() {
        @Override
        public SearchItem createFromParcel(Parcel in) {
            return new SearchItem(in);
        }

        @Override
        public SearchItem[] newArray(int size) {
            return new SearchItem[size];
        }
    };
}
