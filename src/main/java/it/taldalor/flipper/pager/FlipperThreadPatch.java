package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import it.taldalor.utils.PDFUtility;

/**
 * Renders the visible part of each page from its PDF at the current zoom, off the main thread,
 * and lays it over the low-resolution image.
 */
public class FlipperThreadPatch extends Thread {

    private final FlipperSurface surface;

    public FlipperThreadPatch(FlipperSurface surface) {
        this.surface = surface;
        start();
    }

    @Override
    public void run() {
        PDFUtility pdfUtility = new PDFUtility();
        float scale = surface.getScale();
        Rect visible1 = new Rect(surface.getVisible_rect1());
        Bitmap patch1 = pdfUtility.renderRegion(surface.getPathPDF1(), surface.getPage_rect1(), visible1, scale);
        if (isInterrupted()) return;
        surface.setPatch_bitmap1(patch1, visible1);
        if (!surface.isSinglePage() && surface.getPage_rect2() != null) {
            Rect visible2 = new Rect(surface.getVisible_rect2());
            Bitmap patch2 = pdfUtility.renderRegion(surface.getPathPDF2(), surface.getPage_rect2(), visible2, scale);
            if (isInterrupted()) return;
            surface.setPatch_bitmap2(patch2, visible2);
        }
        surface.postInvalidate();
    }
}
