/*
 * Adds an article id to the base hotspot and makes it Parcelable. Only page, the fraction-based
 * position and size, type, jump flag and article id cross the parcel, so the real_* pixel values
 * come back as zero.
 */
package it.taldalor.models.geometry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geometry that belongs to an article of the issue.
 */
public class GeometryElement extends Geometry implements Parcelable {

    private int article_id;

    public GeometryElement(int page, float x, float y, float width, float height, int typeId, boolean jump, int articleId) {
        this.page = page;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type_id = typeId;
        this.jump = jump;
        this.article_id = articleId;
    }

    protected GeometryElement(Parcel in) {
        // Java evaluates the arguments left to right, which keeps the reads in the order
        // writeToParcel writes them. The jump flag is stored as 1 or 0.
        this(in.readInt(), in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat(), in.readInt(), in.readInt() == 1, in.readInt());
    }

    public int getArticle_id() {
        return article_id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(page);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeInt(type_id);
        dest.writeInt(jump ? 1 : 0);
        dest.writeInt(article_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GeometryElement> CREATOR = new Creator<GeometryElement>() {
        @Override
        public GeometryElement createFromParcel(Parcel in) {
            return new GeometryElement(in);
        }

        @Override
        public GeometryElement[] newArray(int size) {
            return new GeometryElement[size];
        }
    };
}
