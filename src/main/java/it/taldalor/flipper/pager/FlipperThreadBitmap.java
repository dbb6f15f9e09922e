package it.taldalor.flipper.pager;

import android.graphics.Bitmap;

/**
 * Loads the surface's low-resolution page images off the main thread, then lays the surface out.
 * It reports an error when an image is not on disk yet or cannot be decoded, so that the next
 * render broadcast starts a new loader.
 */
public class FlipperThreadBitmap extends Thread {

    private final FlipperSurface surface;
    private volatile boolean errorCompleted;

    public FlipperThreadBitmap(FlipperSurface surface) {
        this.surface = surface;
        start();
    }

    @Override
    public void run() {
        try {
            Bitmap bitmap1 = surface.getBitmap(surface.getPage1(), surface.getPage_bitmap1());
            if (bitmap1 != null) surface.setPage_bitmap1(bitmap1);
            if (!surface.isSinglePage()) {
                Bitmap bitmap2 = surface.getBitmap(surface.getPage2(), surface.getPage_bitmap2());
                if (bitmap2 != null) surface.setPage_bitmap2(bitmap2);
            }
        } catch (OutOfMemoryError e) {
            errorCompleted = true;
            return;
        }
        if (isInterrupted()) return;
        if (surface.getPage_bitmap1() == null || (!surface.isSinglePage() && surface.getPage_bitmap2() == null)) {
            errorCompleted = true;
        }
        surface.post(new Runnable() {
            @Override
            public void run() {
                surface.resizeImages();
                surface.invalidate();
            }
        });
    }

    public boolean isErrorCompleted() {
        return errorCompleted;
    }
}
