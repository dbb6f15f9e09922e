package it.taldalor.flipper.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The reader's pager. While the current page is zoomed its touches stay with the page, so a pan
 * does not turn it.
 */
public class FlipperPager extends ViewPager {

    private int startingPosition;

    public FlipperPager(Context context) {
        super(context);
    }

    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
    }

    public int getStartingPosition() {
        return startingPosition;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getAdapter() instanceof FlipperAdapter) {
            FlipperSurface surface = ((FlipperAdapter) getAdapter()).getCurrent_surface();
            if (surface != null && (surface.getScale() > FlipperSurface.MIN_ZOOM || surface.isAnimate())) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
