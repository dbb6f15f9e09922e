/*
 * Turns touches on one page surface into zoom, pan and tap actions by reading and writing the
 * surface's scale and offsets directly. A ScaleGestureDetector drives the pinch callbacks and a
 * GestureDetector drives scroll, double tap and confirmed single tap. After each change the
 * offsets are clamped against the surface's total page rect, and then the surface is invalidated.
 * The scaling and scrolling flags are raised here but never lowered in this class, so their
 * setters are the only way to reset them.
 */
package it.taldalor.flipper.pager;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import it.taldalor.models.arricchimenti.Enrichment;
import it.taldalor.models.geometry.Geometry;

import java.util.List;

/**
 * Gestures on a page: pinch and double tap zoom, pan while zoomed, and a tap that opens the
 * enrichment under it or, with the read assist on, the article under it. The surface draws with
 * canvas.scale(scale, scale, cx, cy) then translate(offX, offY), (cx, cy) being the centre of its
 * page area; touches are mapped back through the same transform.
 */
public class FlipperSurfaceListener extends GestureDetector.SimpleOnGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * Scale that a double tap jumps to from the unzoomed state; the same value is the divisor in
     * that tap's offset formula.
     */
    private static final float DOUBLE_TAP_ZOOM = 2.5f;
    private final FlipperSurface surface;
    private boolean scaling, scrolling;
    private Paint debugPaint;

    public FlipperSurfaceListener(FlipperSurface surface) {
        this.surface = surface;
    }

    public boolean isScaling() { return scaling; }
    public void setScaling(boolean scaling) { this.scaling = scaling; }
    public boolean isScrolling() { return scrolling; }
    public void setScrolling(boolean scrolling) { this.scrolling = scrolling; }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaling = true;
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Multiplies the current scale by this frame's factor, then clamps it to [MIN_ZOOM,
        // MAX_ZOOM]; scale 2 with factor 1.1 gives 2.2.
        float scale = Math.max(FlipperSurface.MIN_ZOOM, Math.min(FlipperSurface.MAX_ZOOM, surface.getScale() * detector.getScaleFactor()));
        surface.setScale(scale);
        // Zooming out shrinks the allowed pan range, so offsets are clamped again after every
        // scale change.
        clampOffsets();
        surface.invalidate();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // At minimum zoom the scroll is refused and left unhandled here.
        if (surface.getScale() <= FlipperSurface.MIN_ZOOM) return false;
        scrolling = true;
        // The surface translates after scaling, so a screen distance is divided by the scale: at
        // scale 2 a 100 px drag moves the offset by 50. The distance is subtracted because it is
        // the previous position minus the current one.
        surface.setOffSetX(surface.getOffSetX() - distanceX / surface.getScale());
        surface.setOffSetY(surface.getOffSetY() - distanceY / surface.getScale());
        clampOffsets();
        surface.invalidate();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (surface.getScale() > FlipperSurface.MIN_ZOOM) {
            surface.resetSurface();
            return true;
        }
        Rect total = surface.getPage_rect_total();
        if (total == null) return false;
        // keeps the tapped point where it is: off = (centre - tap) * (1 - 1 / scale)
        surface.setScale(DOUBLE_TAP_ZOOM);
        // This keeps the tapped point in place. With centre 500 and a tap at 300, off = 200 * (1 -
        // 0.4) = 120, and the tap maps back to (300-500)/2.5 + 500 - 120 = 300.
        surface.setOffSetX((total.centerX() - e.getX()) * (1 - 1 / DOUBLE_TAP_ZOOM));
        surface.setOffSetY((total.centerY() - e.getY()) * (1 - 1 / DOUBLE_TAP_ZOOM));
        clampOffsets();
        surface.invalidate();
        // The constructor posts itself, so a sharp patch for the new zoom is rendered a little
        // later.
        new FlipperRenderPatch(surface);
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Rect total = surface.getPage_rect_total();
        if (total == null) return false;
        float scale = surface.getScale();
        // Inverts the draw transform: first undo the scale about the centre, then undo the
        // translate. At scale 1 with zero offset, x is the touch x.
        int x = (int) ((e.getX() - total.centerX()) / scale + total.centerX() - surface.getOffSetX());
        int y = (int) ((e.getY() - total.centerY()) / scale + total.centerY() - surface.getOffSetY());
        // Enrichments take priority over article hotspots, and page 1 is searched before page 2,
        // so where areas overlap the first match in that order opens.
        Enrichment enrichment = findEnrichment(surface.getEnrichmentsPage1(), x, y);
        if (enrichment == null) enrichment = findEnrichment(surface.getEnrichmentsPage2(), x, y);
        if (enrichment != null) {
            surface.openEnrichment(enrichment);
            return true;
        }
        if (FlipperSurface.ITEM_ASSIST) {
            Geometry geometry = findGeometry(surface.getGeometries1(), x, y);
            if (geometry == null) geometry = findGeometry(surface.getGeometries2(), x, y);
            if (geometry != null) {
                surface.openGeometry(geometry);
                return true;
            }
        }
        return false;
    }

    /** Hit on the icon, widened by its clickable area, or anywhere on the enrichment's area. */
    private Enrichment findEnrichment(List<Enrichment> enrichments, int x, int y) {
        if (enrichments == null) return null;
        for (Enrichment enrichment : enrichments) {
            // Half the clickable area is added on each side, so the icon grows by the full area:
            // area 40 widens a 50 px icon to 90.
            int area = enrichment.getClickable_area() / 2;
            Rect icon = new Rect(enrichment.getIcon_left() - area, enrichment.getIcon_top() - area,
                    enrichment.getIcon_right() + area, enrichment.getIcon_bottom() + area);
            if (icon.contains(x, y) || new Rect(enrichment.getLeft(), enrichment.getTop(), enrichment.getRight(), enrichment.getBottom()).contains(x, y)) {
                return enrichment;
            }
        }
        return null;
    }

    private Geometry findGeometry(List<Geometry> geometries, int x, int y) {
        if (geometries == null) return null;
        for (Geometry geometry : geometries) {
            if (new Rect(geometry.getReal_x(), geometry.getReal_y(), geometry.getReal_x() + geometry.getReal_width(),
                    geometry.getReal_y() + geometry.getReal_height()).contains(x, y)) {
                return geometry;
            }
        }
        return null;
    }

    /** Keeps a zoomed page covering the surface: no pan past its edges. */
    private void clampOffsets() {
        Rect total = surface.getPage_rect_total();
        if (total == null) return;
        float scale = surface.getScale();
        // The half-width visible in page units is width / (2 * scale). With a page and view both
        // 1000 wide at scale 2, max = 500 - 250 = 250. A page no wider than the view gets 0, so no
        // pan.
        float maxX = Math.max(0, total.width() / 2f - surface.getWidth() / (2 * scale));
        float maxY = Math.max(0, total.height() / 2f - surface.getHeight() / (2 * scale));
        surface.setOffSetX(Math.max(-maxX, Math.min(maxX, surface.getOffSetX())));
        surface.setOffSetY(Math.max(-maxY, Math.min(maxY, surface.getOffSetY())));
    }

    /** With FlipperSurface.DEBUG, outlines the visible part of each page (zoomed canvas). */
    public void debugDrawScaled(Canvas canvas) {
        if (!FlipperSurface.DEBUG) return;
        canvas.drawRect(surface.getVisible_rect1(), getDebugPaint());
        canvas.drawRect(surface.getVisible_rect2(), getDebugPaint());
    }

    /** With FlipperSurface.DEBUG, shows the zoom and offsets (screen canvas). */
    public void debugDraw(Canvas canvas) {
        if (!FlipperSurface.DEBUG) return;
        canvas.drawText("scale " + surface.getScale() + " off " + surface.getOffSetX() + "," + surface.getOffSetY(), 20, 40, getDebugPaint());
    }

    private Paint getDebugPaint() {
        if (debugPaint == null) {
            debugPaint = new Paint();
            debugPaint.setColor(Color.RED);
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setTextSize(30);
        }
        return debugPaint;
    }
}
