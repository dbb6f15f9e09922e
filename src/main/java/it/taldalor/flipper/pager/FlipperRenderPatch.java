package it.taldalor.flipper.pager;

/**
 * Asks the surface for a sharp patch shortly after a zoom or pan gesture ends.
 */
public class FlipperRenderPatch implements Runnable {

    private static final long DELAY_MS = 150;
    private final FlipperSurface surface;

    public FlipperRenderPatch(FlipperSurface surface) {
        this.surface = surface;
        surface.postDelayed(this, DELAY_MS);
    }

    @Override
    public void run() {
        surface.renderPatch();
    }
}
