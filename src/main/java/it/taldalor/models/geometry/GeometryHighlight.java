package it.taldalor.models.geometry;

/**
 * A search hit on a page, in PDF points measured from the page's top-left corner, with the size
 * of that page; the real_* values are its rectangle on screen.
 */
public class GeometryHighlight {

    private final float x, y, width, height, pageWidth, pageHeight;
    private float real_x, real_y, real_width, real_height;

    public GeometryHighlight(float x, float y, float width, float height, float pageWidth, float pageHeight) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
    }

    public float getX() { return x; }
    public float getY() { return y; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }
    public float getPageWidth() { return pageWidth; }
    public float getPageHeight() { return pageHeight; }

    public float getReal_x() { return real_x; }
    public void setReal_x(float real_x) { this.real_x = real_x; }
    public float getReal_y() { return real_y; }
    public void setReal_y(float real_y) { this.real_y = real_y; }
    public void setReal_width(float real_width) { this.real_width = real_width; }
    public void setReal_height(float real_height) { this.real_height = real_height; }

    public float getRight() { return real_x + real_width; }
    public float getBottom() { return real_y + real_height; }
}
