/*
 * Holds an enrichment's parsed data together with pixel geometry computed later, and passes
 * between components as a Parcelable. Only id, typeId, icon, the four placement fractions and the
 * items go into the parcel, in a fixed order. The real_* and icon_* values are not parcelled and
 * come back as zero after unparcelling, so they must be set again once the page is laid out.
 * getLeft, getTop, getRight and getBottom derive the tap rectangle from real_x, real_y and the
 * real size.
 */
package it.taldalor.models.arricchimenti;

import android.os.Parcel;
import android.os.Parcelable;


import java.util.ArrayList;
import java.util.List;

/**
 * A page enrichment from the timone: a link, a gallery, a video or a local mini-site, placed on
 * the page by fractions of its size. The real_* and icon_* values are set on screen.
 */
public class Enrichment implements Parcelable {

    public static final int LINK = 1;
    public static final int GALLERY = 2;
    public static final int VIDEO = 3;
    public static final int LOCAL_SITE = 4;

    /**
     * These are boxed so that the parcel can carry null; writeValue and readValue preserve it.
     */
    private Integer id;
    private Integer typeId;
    private String icon;
    private float x, y, width, height;
    private ArrayList<Item> items;

    /**
     * Transient and absent from the parcel, so any copy starts these at zero.
     */
    private transient int real_x, real_y, real_width, real_height;
    private transient int icon_left, icon_top, icon_right, icon_bottom, clickable_area;

    protected Enrichment(Parcel in) {
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        typeId = (Integer) in.readValue(Integer.class.getClassLoader());
        icon = in.readString();
        x = in.readFloat();
        y = in.readFloat();
        width = in.readFloat();
        height = in.readFloat();
        // Uses Item.CREATOR to match writeTypedList; a list written as null comes back as null.
        items = in.createTypedArrayList(Item.CREATOR);
    }

    public Integer getId() { return id; }
    public Integer getTypeId() { return typeId; }
    public String getIcon() { return icon; }
    public List<Item> getItems() { return items; }
    /**
     * Throws if items is null or the index is out of range.
     */
    public Item getItem(int index) { return items.get(index); }
    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public int getLeft() { return real_x; }
    public int getTop() { return real_y; }
    /**
     * Right and bottom are computed on each call, so they follow later changes to real_x or
     * real_width.
     */
    public int getRight() { return real_x + real_width; }
    public int getBottom() { return real_y + real_height; }
    public int getReal_width() { return real_width; }
    public int getReal_height() { return real_height; }
    public void setReal_x(int real_x) { this.real_x = real_x; }
    public void setReal_y(int real_y) { this.real_y = real_y; }
    public void setReal_width(int real_width) { this.real_width = real_width; }
    public void setReal_height(int real_height) { this.real_height = real_height; }

    public int getIcon_left() { return icon_left; }
    public void setIcon_left(int icon_left) { this.icon_left = icon_left; }
    public int getIcon_top() { return icon_top; }
    public void setIcon_top(int icon_top) { this.icon_top = icon_top; }
    public int getIcon_right() { return icon_right; }
    public void setIcon_right(int icon_right) { this.icon_right = icon_right; }
    public int getIcon_bottom() { return icon_bottom; }
    public void setIcon_bottom(int icon_bottom) { this.icon_bottom = icon_bottom; }
    public int getClickable_area() { return clickable_area; }
    public void setClickable_area(int clickable_area) { this.clickable_area = clickable_area; }

    /**
     * The field order must match the Parcel constructor exactly; a new field goes at the same
     * place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeValue(typeId);
        dest.writeString(icon);
        dest.writeFloat(x);
        dest.writeFloat(y);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeTypedList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Enrichment> CREATOR = new Creator<Enrichment>() {
        @Override
        public Enrichment createFromParcel(Parcel in) {
            return new Enrichment(in);
        }

        @Override
        public Enrichment[] newArray(int size) {
            return new Enrichment[size];
        }
    };
}
