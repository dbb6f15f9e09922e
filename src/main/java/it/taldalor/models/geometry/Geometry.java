package it.taldalor.models.geometry;

/**
 * A hotspot on a page, read from the SQLite file. x, y, width and height are fractions
 * of the page; the real_* values are its pixel rectangle on screen, set when the page is laid out.
 */
public abstract class Geometry {

    protected int page;
    protected float x, y, width, height;
    protected int type_id;
    protected boolean jump;
    protected int real_x, real_y, real_width, real_height;

    public int getPage() { return page; }
    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public int getTypeId() { return type_id; }
    public boolean isJump() { return jump; }

    public int getReal_x() { return real_x; }
    public void setReal_x(int real_x) { this.real_x = real_x; }
    public int getReal_y() { return real_y; }
    public void setReal_y(int real_y) { this.real_y = real_y; }
    public int getReal_width() { return real_width; }
    public void setReal_width(int real_width) { this.real_width = real_width; }
    public int getReal_height() { return real_height; }
    public void setReal_height(int real_height) { this.real_height = real_height; }
}
