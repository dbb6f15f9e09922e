/*
 * A Parcelable pair of strings, url then description, written and read in that order so it can sit
 * in Enrichment's typed item list.
 */
package it.taldalor.models.arricchimenti;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of an enrichment: a url and its description (for a local site, the entry file).
 */
public class Item implements Parcelable {

    private String url;
    private String description;

    /**
     * The read order mirrors writeToParcel. Either string may be null and survives the round trip.
     */
    protected Item(Parcel in) {
        url = in.readString();
        description = in.readString();
    }

    public String getUrl() { return url; }
    public String getDescription() { return description; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
