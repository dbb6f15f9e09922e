/*
 * Describes one issue version. Gson parses it from the timone JSON, setGeometries later adds the
 * page geometries read from the issue's SQLite file, and it moves between components as a
 * Parcelable. Local paths are built from the newspaper, edition and issue codes and the version
 * under the app's files directory, and the per-file helpers chain from getPathFolderVersion. Page
 * lookups come in two forms: getPage takes a list index, while getGeometries and
 * getPageEnrichments take the page number.
 */
package it.taldalor.models.timone;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import it.taldalor.models.arricchimenti.Enrichment;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.models.geometry.GeometryElement;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The description of one issue version: what it is, its pages and the remote paths of its files
 * (relative to the deploy base). Its files live under
 * filesDir/issues/&lt;newspaper&gt;/&lt;edition&gt;/&lt;issue&gt;/&lt;version&gt;/. The geometries come
 * from the issue's SQLite file, not from the JSON, and travel in the Parcel so that they survive
 * a rotation.
 */
public class Timone implements Parcelable {

    private TimoneEntry newspaper;
    private TimoneEntry edition;
    private TimoneEntry issue;
    private String version;
    private String reference_dttm;
    private String sqlite;
    @SerializedName("cover_high")
    private String cover;
    @SerializedName("cover_low")
    private String coverLow;
    private List<Page> pages;
    /**
     * Transient, so Gson neither reads nor writes it: after parsing it stays null until
     * setGeometries is called, yet writeToParcel still sends it.
     */
    private transient ArrayList<GeometryElement> geometries;

    /**
     * The field order must match writeToParcel one for one; any shift would hand values to the
     * wrong fields.
     */
    protected Timone(Parcel in) {
        newspaper = in.readParcelable(TimoneEntry.class.getClassLoader());
        edition = in.readParcelable(TimoneEntry.class.getClassLoader());
        issue = in.readParcelable(TimoneEntry.class.getClassLoader());
        version = in.readString();
        reference_dttm = in.readString();
        sqlite = in.readString();
        cover = in.readString();
        coverLow = in.readString();
        pages = in.createTypedArrayList(Page.CREATOR);
        geometries = in.createTypedArrayList(GeometryElement.CREATOR);
    }

    public TimoneEntry getNewspaper() { return newspaper; }
    public TimoneEntry getEdition() { return edition; }
    public TimoneEntry getIssue() { return issue; }
    public String getVersion() { return version; }
    public String getReference_dttm() { return reference_dttm; }
    public String getSqlite() { return sqlite; }
    public String getCover() { return cover; }
    public String getCoverLow() { return coverLow; }

    public List<Page> getPages() { return pages; }
    public void setPages(List<Page> pages) { this.pages = pages; }

    /** 0-based index into the pages. */
    public Page getPage(int index) {
        return pages.get(index);
    }

    public void setGeometries(ArrayList<GeometryElement> geometries) {
        this.geometries = geometries;
    }

    public ArrayList<GeometryElement> getAllGeometries() {
        return geometries;
    }

    /** The geometries of a 1-based page, or null before they are loaded. */
    public LinkedList<Geometry> getGeometries(int page) {
        // Null rather than empty tells callers the geometries are not loaded yet; a loaded list
        // with nothing on that page gives an empty list.
        if (geometries == null) return null;
        LinkedList<Geometry> list = new LinkedList<>();
        for (GeometryElement geometry : geometries) {
            if (geometry.getPage() == page) list.add(geometry);
        }
        return list;
    }

    /** The enrichments of a 1-based page, or null when it has none. */
    public List<Enrichment> getPageEnrichments(int page) {
        for (Page p : pages) {
            // The null check keeps the Integer from unboxing into a NullPointerException; with an
            // int on the right, == compares values, not identity. The first page with that number
            // wins.
            if (p.getPage() != null && p.getPage() == page) return p.getEnrichments();
        }
        return null;
    }

    public String getPathFolderTimone(Context context) {
        // Codes "n", "e" and "i" give <filesDir>/issues/n/e/i/, the folder where
        // FileUtility.issueIsSaved looks for timone.json; all three entries must be non-null.
        return context.getFilesDir().getAbsolutePath() + "/issues/" + newspaper.getCode() + "/" + edition.getCode() + "/" + issue.getCode() + "/";
    }

    public String getPathFolderVersion(Context context) {
        return getPathFolderTimone(context) + version + "/";
    }

    /**
     * The local name is fixed as issue.sqlite, whatever the sqlite field holds; pathFolderVersion
     * must end with a slash.
     */
    public String getPathSQLite(String pathFolderVersion) {
        return pathFolderVersion + "issue.sqlite";
    }

    public String getPathCover(Context context) {
        return getPathFolderVersion(context) + "cover.jpg";
    }

    public String getPathCoverLow(Context context) {
        return getPathFolderVersion(context) + "cover_low.jpg";
    }

    public String getPathEnrichmentsIcons(Context context) {
        return getPathFolderVersion(context) + "enrichments/";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(newspaper, flags);
        dest.writeParcelable(edition, flags);
        dest.writeParcelable(issue, flags);
        dest.writeString(version);
        dest.writeString(reference_dttm);
        dest.writeString(sqlite);
        dest.writeString(cover);
        dest.writeString(coverLow);
        // pages and geometries may be null; writeTypedList marks a null list, and
        // createTypedArrayList reads that mark back as null.
        dest.writeTypedList(pages);
        dest.writeTypedList(geometries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Timone> CREATOR = new Creator<Timone>() {
        @Override
        public Timone createFromParcel(Parcel in) {
            return new Timone(in);
        }

        @Override
        public Timone[] newArray(int size) {
            return new Timone[size];
        }
    };
}
