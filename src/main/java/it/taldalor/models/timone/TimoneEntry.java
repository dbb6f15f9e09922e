/*
 * Holds one level of a Timone's newspaper, edition and issue hierarchy and is parcelled along with
 * it; Timone puts the code into its local folder paths.
 */
package it.taldalor.models.timone;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The newspaper, edition or issue of a timone: its code and description (and the edition's id).
 */
public class TimoneEntry implements Parcelable {

    private Long id;
    private String code;
    private String description;

    /**
     * id goes through readValue, matching writeValue, so a missing id stays null; the order must
     * match writeToParcel.
     */
    protected TimoneEntry(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        code = in.readString();
        description = in.readString();
    }

    public Long getId() { return id; }
    public String getCode() { return code; }
    public String getDescription() { return description; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(code);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimoneEntry> CREATOR = new Creator<TimoneEntry>() {
        @Override
        public TimoneEntry createFromParcel(Parcel in) {
            return new TimoneEntry(in);
        }

        @Override
        public TimoneEntry[] newArray(int size) {
            return new TimoneEntry[size];
        }
    };
}
