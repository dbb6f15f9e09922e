/*
 * Holds one page of an issue version as parsed from the timone JSON, and carries it between
 * Android components as a Parcelable. The remote paths come from the JSON. getPathPDF, getPathLow
 * and getPathThumbnail build local file paths from the page number alone, inside a version folder
 * that Timone supplies. The Parcel constructor and writeToParcel must keep the same field order.
 */
package it.taldalor.models.timone;

import android.os.Parcel;
import android.os.Parcelable;


import it.taldalor.models.arricchimenti.Enrichment;

import java.util.ArrayList;

/**
 * A page of the timone: its 1-based number, its section, the remote paths of its files (relative
 * to the deploy base) and its enrichments. Each file has a fixed local name in the version folder.
 */
public class Page implements Parcelable {

    private Integer page;
    private String sectionDescription;
    private String pdf;
    private String low;
    private String thumbnail;
    private ArrayList<Enrichment> enrichments;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; page goes through
     * readValue, so a null number survives the round trip.
     */
    protected Page(Parcel in) {
        page = (Integer) in.readValue(Integer.class.getClassLoader());
        sectionDescription = in.readString();
        pdf = in.readString();
        low = in.readString();
        thumbnail = in.readString();
        enrichments = in.createTypedArrayList(Enrichment.CREATOR);
    }

    public Integer getPage() { return page; }
    public String getSectionDescription() { return sectionDescription; }
    public String getPdf() { return pdf; }
    public String getLow() { return low; }
    public String getThumbnail() { return thumbnail; }
    public ArrayList<Enrichment> getEnrichments() { return enrichments; }

    /**
     * pathFolderVersion must end with a slash, as Timone.getPathFolderVersion's result does;
     * ".../v1/" with page 3 gives ".../v1/pdf/3.pdf".
     */
    public String getPathPDF(String pathFolderVersion) {
        return pathFolderVersion + "pdf/" + page + ".pdf";
    }

    public String getPathLow(String pathFolderVersion) {
        return pathFolderVersion + "low/" + page + ".jpg";
    }

    public String getPathThumbnail(String pathFolderVersion) {
        return pathFolderVersion + "thumb/" + page + ".jpg";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(page);
        dest.writeString(sectionDescription);
        dest.writeString(pdf);
        dest.writeString(low);
        dest.writeString(thumbnail);
        dest.writeTypedList(enrichments);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Page> CREATOR = new Creator<Page>() {
        @Override
        public Page createFromParcel(Parcel in) {
            return new Page(in);
        }

        @Override
        public Page[] newArray(int size) {
            return new Page[size];
        }
    };
}
