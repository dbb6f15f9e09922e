/*
 * Shows one page, or two pages side by side, of a Timone as a zoomable view, and opens new screens
 * for the enrichments and geometries passed to openEnrichment and openGeometry. The constructor
 * loads the pages, their geometries and enrichments, registers for render-completed broadcasts and
 * starts a FlipperThreadBitmap. Once the layout size and the page bitmaps both exist, resizeImages
 * fits the pages into page rects and maps each region into those pixels. onDraw scales around the
 * spread centre, shifts by the offsets, then paints pages, zoom patches, search highlights, assist
 * circles, enrichments and the bookmark. Scale, offsets, rects and bitmaps are exposed through
 * public getters and setters.
 */
package it.taldalor.flipper.pager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import it.taldalor.db.models.Bookmark;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.FlipperBookmark;
import it.taldalor.flipper.article.Article;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.enrichments.ELink;
import it.taldalor.models.arricchimenti.Enrichment;
import it.taldalor.models.arricchimenti.Item;
import it.taldalor.models.geometry.Geometry;
import it.taldalor.models.geometry.GeometryElement;
import it.taldalor.models.geometry.GeometryHighlight;
import it.taldalor.models.timone.Page;
import it.taldalor.models.timone.Timone;
import it.taldalor.sfogliatore.R;
import it.taldalor.utils.FileUtility;
import it.taldalor.utils.PDFUtility;
import it.taldalor.utils.SQLiteTimoneHelper;
import it.taldalor.utils.Utility;
import it.rcs.analytics.adobe.CallAnalytics;
import it.rcs.restapi.AppSession;
import it.rcs.sharedrcs.photogallery.GalleryActivity;
import it.rcs.sharedrcs.photogallery.GalleryItem;
import it.rcs.sharedrcs.videoplayer.CustomVideoPlayer;
import it.rcs.sharedrcs.webview.WebViewActivity;
import it.rcs.utility.DSLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Drawing coordinates are this view's pixels before the zoom transform. Page rects come from
 * getRect, and geometry and search boxes are converted into the same space, so they stay aligned
 * when scale and offsets change.
 */
public class FlipperSurface extends RelativeLayout {

    private final static String TAG = "FlipperSurface";
    //
    public static final float MAX_ZOOM = 10.0f;
    public static final float MIN_ZOOM = 1.0f;
    //
    protected static boolean ITEM_ASSIST;
    protected final static boolean DEBUG = false;
    // Objects
    private Bitmap page_bitmap1 = null;
    private Bitmap page_bitmap2 = null;
    /**
     * Sharper renderings of a zoomed area, drawn over the page bitmaps inside patch_rect1 and
     * patch_rect2. resetSurface recycles them and clears them.
     */
    private Bitmap patch_bitmap1 = null;
    private Bitmap patch_bitmap2 = null;
    private Paint bitmap_paint = null;
    private Paint debug_points = null;
    private Paint debug_patch = null;
    /**
     * Fill for search hits. The colour comes from the session, and alpha 102 out of 255 keeps the
     * text under it readable at about 40% opacity.
     */
    private Paint patch_search = null;
    private Paint assist_circle = null;
    private String searchString;
    // Page Rect
    private Rect canvas_clipbounds = new Rect();
    /**
     * Intersection of the clip bounds with each page rect, or an empty Rect when they do not
     * overlap. Both are read back through the getters.
     */
    private Rect visible_rect1 = new Rect();
    private Rect visible_rect2 = new Rect();
    /**
     * Bounding rect of the whole spread. In single-page mode it is the same object as page_rect1,
     * and the zoom is centred on it.
     */
    private Rect page_rect_total = null;
    private Rect page_rect1 = null;
    private Rect page_rect2 = null;
    private Rect patch_rect1 = null;
    private Rect patch_rect2 = null;
    /**
     * The view bounds from the last changed onLayout. It stays null until the first layout, and
     * resizeImages does nothing to the page rects before then.
     */
    private Rect surface_rect = null;
    //
    private PowerManager.WakeLock mWakeLock;
    /**
     * Set only by resizeImages once page rects exist. onDraw paints nothing but the visible-rect
     * update while it is false.
     */
    private boolean loadingCompleted;
    // bookmark
    private boolean hasBookmark;
    //
    private static ProgressDialog pDialog;
    /**
     * View transform applied in onDraw: scale about the centre of page_rect_total, then
     * translation by offSetX and offSetY.
     */
    private float offSetX, offSetY, scale;
    private int radius_circle;
    private float mDensity;
    // model
    private Page page1;
    private Page page2;
    /**
     * realPosition is the Timone index of the left or only page; page two is realPosition + 1.
     * position is only stored and returned by getPosition.
     */
    private int position;
    private int realPosition;
    private Timone timone;
    // listener
    private FlipperSurfaceListener flipperGestureListener;
    private ScaleGestureDetector detector;
    private GestureDetector doubleTapDetector;
    // geometries
    private LinkedList<Geometry> geometries1 = null;
    private LinkedList<Geometry> geometries2 = null;
    private List<Enrichment> enrichmentsPage1;
    private List<Enrichment> enrichmentsPage2;
    /**
     * Search hits for each page, rebuilt on every setSearchedKeyWordsRectArrays call and placed in
     * pixels by resizeHighLightedSearch.
     */
    private LinkedList<GeometryHighlight> searchGeometriesPage1 = null;
    private LinkedList<GeometryHighlight> searchGeometriesPage2 = null;
    // check
    private boolean singlePage;
    /**
     * While true, onTouchEvent returns false so the events go to the parent instead of the gesture
     * detectors.
     */
    private boolean animate;
    //
    private long timestampLastTap = 0;
    // threads
    private Context mContext;
    /**
     * At most one of each thread is referenced at a time. destroy interrupts both threads.
     */
    private FlipperThreadBitmap flipperThreadBitmap;
    private FlipperThreadPatch flipperThreadPatch;

    //
    public FlipperSurface(Context mContext, Timone timone, int position, int realPosition, boolean singlePage, String searchString) {
        super(mContext);
        this.mContext = mContext;
        this.searchString = searchString;
        //
        loadPaintObjects(mContext);
        // Density
        this.mDensity = it.taldalor.utils.Utility.getDeviceRealDensity(mContext);

        // Assist circle radius in pixels. For example, density 1.5 gives (int)9.0 * 2 = 18 and
        // density 3.0 gives (int)18.0 = 18, so low-density screens get a doubled radius.
        if (mDensity < 2.0f) {
            this.radius_circle = (int) (6.0f * mDensity) * 2;
        } else {
            this.radius_circle = (int) (6.0f * mDensity);
        }
        // Landscape halves the radius, so the 18-pixel example above becomes 9.
        if (it.taldalor.utils.Utility.getOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            this.radius_circle = (int) (radius_circle / 2.0f);
        }
        //
        this.page_rect_total = new Rect(0, 0, 0, 0);
        // Zero-size placeholders so that onDraw and the getters never see null before resizeImages
        // replaces them.
        this.page_rect1 = new Rect(0, 0, 0, 0);
        this.page_rect2 = new Rect(0, 0, 0, 0);
        this.offSetX = 0;
        this.offSetY = 0;
        this.scale = MIN_ZOOM;
        // listener
        this.flipperGestureListener = new FlipperSurfaceListener(this);
        this.detector = new ScaleGestureDetector(mContext, flipperGestureListener);
        this.detector.setQuickScaleEnabled(false);

        this.doubleTapDetector = new GestureDetector(mContext, flipperGestureListener);
        // model
        this.timone = timone;
        this.realPosition = realPosition;
        this.singlePage = singlePage;
        this.position = position;
        //
        this.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT
                )
        );
        //
        this.page1 = timone.getPage(realPosition);

        // A spread always shows the page that follows page1 in the Timone.
        if (!isSinglePage()) {
            this.page2 = timone.getPage(realPosition + 1);
        }

        // One action per shown page, built as the render-completed action plus "_" plus the page
        // number, so only renders for these pages wake this surface.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page1.getPage());
        if (!isSinglePage()) {
            filter.addAction(ProgressDownload.ACTION_RENDER_COMPLETED + "_" + page2.getPage());
        }
        // The receiver stays registered until onDetachedFromWindow unregisters it.
        mContext.registerReceiver(this.broadcastReceiver, filter);

        //
        this.setBackgroundColor(Color.TRANSPARENT);
        //
        checkImageBitmap();

        // With no search string, the highlight lists stay null and nothing is highlighted.
        if (searchString != null) {
            setSearchedKeyWordsRectArrays(searchString);
        }
        //
        this.geometries1 = this.timone.getGeometries(realPosition + 1);
        // Geometries and enrichments are looked up by 1-based page number, so realPosition + 1 is
        // the left or only page and realPosition + 2 is the right page.
        if (!isSinglePage()) {
            this.geometries2 = this.timone.getGeometries(realPosition + 2);
        }
        //
        this.enrichmentsPage1 = this.timone.getPageEnrichments(realPosition + 1);
        if (!isSinglePage()) {
            this.enrichmentsPage2 = this.timone.getPageEnrichments(realPosition + 2);
        }
    }

    /**
     * Returns to the unzoomed, centred view and throws away both zoom patches. Page bitmaps and
     * page rects are kept, so the next draw shows the low-resolution pages right away.
     */
    public void resetSurface() {
        this.offSetX = 0;
        this.offSetY = 0;
        this.scale = MIN_ZOOM;
        //
        if (patch_bitmap1 != null) {
            // Recycling releases the pixel memory at once. The field is then nulled so that onDraw
            // never draws a recycled patch.
            patch_bitmap1.recycle();
            patch_bitmap1 = null;
        }

        if (patch_bitmap2 != null) {
            patch_bitmap2.recycle();
            patch_bitmap2 = null;
        }

        patch_rect1 = null;
        patch_rect2 = null;

        // postInvalidate, unlike invalidate, can be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    /**
     * Paints are created once per surface. debug_points and debug_patch are used for overlays, and
     * debug_patch is the one passed to FlipperSurfaceEnrichment.draw.
     */
    private void loadPaintObjects(Context context) {
        // Paint bitmap
        bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // Debug points
        debug_points = new Paint();
        debug_points.setColor(Color.BLUE);
        // Debug patch
        debug_patch = new Paint();
        debug_patch.setColor(Color.GREEN);
        debug_patch.setAlpha(50);
        //
        patch_search = new Paint();
        // Color.parseColor throws IllegalArgumentException if the session string is not a valid
        // colour, which would stop the constructor.
        patch_search.setColor(Color.parseColor(AppSession.INSTANCE.getFlipperHighlightWordsColor()));
        patch_search.setAlpha(102);
        //
        assist_circle = new Paint();
        assist_circle.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        assist_circle.setAlpha(178);
    }

    public boolean isSinglePage() {
        return singlePage;
    }

    /**
     * Stores the new search text and searches the PDF again at once, so the highlights change on
     * the next frame.
     */
    public void setSearchString(String searchString) {
        this.searchString = searchString;
        setSearchedKeyWordsRectArrays(searchString);
    }

    /**
     * Searches the PDF file of each shown page for the string, replacing both highlight lists. It
     * then converts the hits into page pixels and schedules a redraw. resizeImages also calls this
     * on every layout change, so each resize searches the PDFs again.
     */
    private void setSearchedKeyWordsRectArrays(String searchString) {
        String pathFolderVersion = timone.getPathFolderVersion(mContext.getApplicationContext());
        String pathPDF = page1.getPathPDF(pathFolderVersion);
        searchGeometriesPage1 = new PDFUtility().searchInPDFPage(page1, pathPDF, searchString);
        if (!isSinglePage()) {
            pathPDF = page2.getPathPDF(pathFolderVersion);
            searchGeometriesPage2 = new PDFUtility().searchInPDFPage(page2, pathPDF, searchString);
        }
        resizeHighLightedSearch();
        postInvalidate();
    }

    /**
     * While not animating, every event is consumed and passed to both the scale and the double-tap
     * detectors. During animation nothing is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {

        if (!isAnimate()) {
            detector.onTouchEvent(event);
            doubleTapDetector.onTouchEvent(event);
            //
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Only the release of a scale or scroll gesture clears the listener's flags and
                // builds a FlipperRenderPatch for this surface. Plain taps leave both untouched.
                if (flipperGestureListener.isScaling() || flipperGestureListener.isScrolling()) {
                    // release scaling true states
                    flipperGestureListener.setScaling(false);
                    flipperGestureListener.setScrolling(false);
                    //
                    FlipperRenderPatch renderPatch = new FlipperRenderPatch(this);
                }
            }
            // returns
            return true;
        } else {
            return false;
        }
    }

    /**
     * Render patch
     */
    public void renderPatch() {
        // A patch is rendered only above 1.1x zoom, because near 1.0x the low-resolution page
        // bitmap is drawn at almost its own size. A running patch thread is interrupted and
        // dropped before a new one starts, so at most one is referenced.
        if (this.scale > 1.1) {
            if (flipperThreadPatch != null) {
                flipperThreadPatch.interrupt();
                flipperThreadPatch = null;
            }

            flipperThreadPatch = new FlipperThreadPatch(FlipperSurface.this);
        }
    }

    /**
     * Order matters. The canvas is scaled about the spread centre and then translated by the
     * offsets, so the clip bounds read next are in unzoomed page coordinates. Patches, highlights,
     * circles, enrichments and bookmark come after the pages so they are painted on top. The final
     * debugDraw runs after restore, so it draws in plain screen pixels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //
        canvas.save();

        // draw background
        if (loadingCompleted) {
            // apply scaling
            canvas.scale(this.scale, this.scale, page_rect_total.centerX(), page_rect_total.centerY());
            // apply offset
            canvas.translate(this.offSetX, this.offSetY);
            //
            canvas.getClipBounds(canvas_clipbounds);
            // check bitmap full preview
            if (page_bitmap1 != null && !page_bitmap1.isRecycled()) {
                // Draw bitmap
                canvas.drawBitmap(page_bitmap1, null, page_rect1, bitmap_paint);

                if (!isSinglePage()) {
                    if (page_bitmap2 != null && !page_bitmap2.isRecycled()) {
                        canvas.drawBitmap(page_bitmap2, null, page_rect2, bitmap_paint);
                    }
                }

            } else {
                // destroy them
                page_bitmap1 = null;
                page_bitmap2 = null;
                // reload
                loadingCompleted = false;
                // A recycled page bitmap clears the page fields and loadingCompleted, and asks for
                // a reload. checkImageBitmap starts a thread only when none is referenced or the
                // last one ended in error.
                checkImageBitmap();
            }
            //
            if (patch_bitmap1 != null) {
                // A patch is drawn only when both the bitmap and its rect exist. The
                // single-argument setters can leave a bitmap without a rect.
                if (patch_rect1 != null) {
                    canvas.drawBitmap(patch_bitmap1, null, patch_rect1, bitmap_paint);
                } // if (patch_rect1 != null)
            } // if (patch_bitmap1 != null)
            //
            if (patch_bitmap2 != null) {
                if (patch_rect2 != null) {
                    canvas.drawBitmap(patch_bitmap2, null, patch_rect2, bitmap_paint);
                } // if (patch_rect2 != null)
            } // if (patch_bitmap2 != null)
            // draw search RECT
            if (searchGeometriesPage1 != null) {
                // Highlights use the pixel positions from resizeHighLightedSearch. Before that
                // runs they are drawn at whatever real values the search produced.
                for (GeometryHighlight searchGeometry :
                        searchGeometriesPage1) {
                    canvas.drawRect(searchGeometry.getReal_x(), searchGeometry.getReal_y(),
                            searchGeometry.getRight(), searchGeometry.getBottom(), patch_search);
                }
            }

            if (searchGeometriesPage2 != null) {
                for (GeometryHighlight searchGeometry :
                        searchGeometriesPage2) {
                    canvas.drawRect(searchGeometry.getReal_x(), searchGeometry.getReal_y(),
                            searchGeometry.getRight(), searchGeometry.getBottom(), patch_search);
                }
            }
            /////// Item assist ///////////////////////////////////////////////////////////////////////////
            if (ITEM_ASSIST) {
                if (geometries1 != null) {
                    for (Geometry geometry1 :
                            geometries1) {
                        // Geometries of type 2 get a circle at the centre of their box. For
                        // example, real_x 100, width 40, real_y 200 and height 60 give a centre of
                        // (120, 230).
                        if (geometry1.getTypeId() == 2) {
                            canvas.drawCircle(geometry1.getReal_x() + geometry1.getReal_width() / 2, geometry1.getReal_y()
                                    + geometry1.getReal_height() / 2, radius_circle, assist_circle);
                        }
                    }
                }

                if (geometries2 != null) {
                    for (Geometry geometry2 :
                            geometries2) {
                        if (geometry2.getTypeId() == 2) {
                            canvas.drawCircle(geometry2.getReal_x() + geometry2.getReal_width() / 2, geometry2.getReal_y()
                                    + geometry2.getReal_height() / 2, radius_circle, assist_circle);
                        }
                    }
                }

            }
            //////////////////////////////////////////////////////////////////////////////////////////////
            // draw enrichment
            FlipperSurfaceEnrichment.draw(this, canvas, debug_patch);
            // Enrichment regions and the bookmark are drawn inside the same transform, so they
            // zoom and pan with the pages.
            FlipperSurfaceBookmark.draw(this, canvas);
            ///////////////////////////////////////////////////////////////////////////////////////////////
        } // if (loadingCompleted)
        //
        if (visible_rect1 != null && canvas_clipbounds != null && page_rect1 != null) {
            // The visible parts are computed even when loading is not complete. In that case the
            // clip bounds are the ones stored by the last loaded draw.
            if (!visible_rect1.setIntersect(canvas_clipbounds, page_rect1)) {
                visible_rect1 = new Rect();
            }
        }
        //
        if (visible_rect2 != null && canvas_clipbounds != null && page_rect2 != null && !isSinglePage()) {
            if (!visible_rect2.setIntersect(canvas_clipbounds, page_rect2)) {
                visible_rect2 = new Rect();
            }
        }
        //
        flipperGestureListener.debugDrawScaled(canvas);
        // The scaled debug overlay and the view's own drawing happen before restore. After restore
        // only the unscaled debug overlay is drawn.
        super.onDraw(canvas);
        //
        canvas.restore();
        //
        flipperGestureListener.debugDraw(canvas);
    }

    public boolean isHasBookmark() {
        return hasBookmark;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public float getOffSetX() {
        return offSetX;
    }

    public float getOffSetY() {
        return offSetY;
    }

    public void setOffSetX(float offSetX) {
        this.offSetX = offSetX;
    }

    public void setOffSetY(float offSetY) {
        this.offSetY = offSetY;
    }

    /**
     * Changes the static flag for all surfaces but invalidates only this one, so other surfaces
     * show the change at their next redraw.
     */
    public void setItemAssist(Boolean state) {
        ITEM_ASSIST = state;
        this.invalidate();
    }

    /**
     * The bookmark state is worked out again from the given bookmark and this surface's
     * realPosition, then redrawn.
     */
    public void updateBookmark(Bookmark newBookmark) {
        hasBookmark = FlipperBookmark.pageIsBookmark(newBookmark, getRealPosition());
        invalidate();
    }

    /**
     * Bounds are recomputed only when they changed. Rotation or a resize therefore re-fits the
     * pages and regions, while an unchanged layout pass keeps the current rects.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //
        if (changed) {
            // Holds parent-relative coordinates, but getRect reads only its width and height, so
            // the view's position in the parent has no effect on the fit.
            this.surface_rect = new Rect(left, top, right, bottom);
            resizeImages();
        }
        //
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pairs with the registration in the constructor.
        mContext.unregisterReceiver(broadcastReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Runs for any render-completed action in the filter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The page extra, defaulting to 0, is used only in the log line. Any matching action
            // triggers a reload of both pages.
            int page = intent.getIntExtra("page", 0);
            //
            DSLog.INSTANCE.e(TAG, "Received SEND BOARDCAST Page: " + page);
            // Posting moves the check onto the UI thread, so the thread field is only touched
            // there.
            FlipperSurface.this.post(new Runnable() {
                @Override
                public void run() {
                    checkImageBitmap();
                }
            });
        }
    };

    public Timone getTimone() {
        return timone;
    }

    /**
     * Keeps at most one bitmap thread. A thread that finished with an error is dropped so a new
     * one can start. A thread that ended without error stays referenced, so later calls start
     * nothing.
     */
    private void checkImageBitmap() {

        if (flipperThreadBitmap != null && flipperThreadBitmap.isErrorCompleted()) {
            flipperThreadBitmap = null;
        }

        if (flipperThreadBitmap == null) {
            flipperThreadBitmap = new FlipperThreadBitmap(FlipperSurface.this);
        }

    }

    /**
     * Fits the bitmaps into surface_rect and marks loading complete once the needed bitmaps exist.
     * It then always resizes enrichments, converts geometries and runs the search again, whether
     * or not the rects changed.
     */
    public void resizeImages() {

        if (surface_rect != null) {

            // A single-page surface needs only page_bitmap1. If that bitmap is still missing,
            // control falls into the spread branch, which needs both bitmaps and so also does
            // nothing.
            if (page_bitmap1 != null && isSinglePage()) {
                page_rect1 = (Rect) getRect(page_bitmap1, null, surface_rect);
                page_rect_total = page_rect1;
                loadingCompleted = true;

            } else {

                // A spread is laid out only when both bitmaps exist. With one missing, the rects
                // keep their old values and loadingCompleted is not set here.
                if (page_bitmap1 != null) {
                    if (page_bitmap2 != null) {
                        Rect[] page = (Rect[]) getRect(page_bitmap1, page_bitmap2, surface_rect);
                        page_rect_total = page[0];
                        page_rect1 = page[1];
                        page_rect2 = page[2];
                        loadingCompleted = true;
                    }
                }
            }

        }
        // Enrichments
        FlipperSurfaceEnrichment.resizeEnrichment(this);
        // Geometries - resize geometry
        resizeGeometries();
        // Highlighted Search strings for the given paper
        setSearchedKeyWordsRectArrays(searchString);
    }

    public List<Enrichment> getEnrichmentsPage1() {
        return enrichmentsPage1;
    }

    public List<Enrichment> getEnrichmentsPage2() {
        return enrichmentsPage2;
    }

    /**
     * Geometry boxes are fractions of their page and are scaled by that page's pixel size. For
     * example, x 0.25 on a 540-pixel-wide page_rect1 with left 0 gives real_x 135. Nothing changes
     * while the lists or rects are null.
     */
    private void resizeGeometries() {
        if (page_rect_total != null) {
            if (geometries1 != null && page_rect1 != null) {
                //
                for (Geometry geometry : geometries1) {

                    geometry.setReal_height((int) (geometry.getHeight() * page_rect1.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect1.width()));
                    // For page one, page_rect_total.left and top equal page_rect1.left and top in
                    // both modes, because getRect starts page one at the spread origin.
                    geometry.setReal_x(((int) (geometry.getX() * page_rect1.width())) + page_rect_total.left);
                    geometry.setReal_y(((int) (geometry.getY() * page_rect1.height())) + page_rect_total.top);
                }
            }


            if (geometries2 != null && page_rect2 != null) {

                for (Geometry geometry : geometries2) {
                    geometry.setReal_height((int) (geometry.getHeight() * page_rect2.height()));
                    geometry.setReal_width((int) (geometry.getWidth() * page_rect2.width()));
                    geometry.setReal_x(((int) (geometry.getX() * page_rect2.width())) + page_rect2.left);
                    geometry.setReal_y(((int) (geometry.getY() * page_rect2.height())) + page_rect2.top);
                }
            }

        }

    }

    /**
     * Search hits are in PDF page units. Each page's ratios come from its rect size divided by the
     * page size of its first hit and are applied to every hit on that page. Empty or null lists
     * are skipped.
     */
    private void resizeHighLightedSearch() {
        if (page_rect_total != null) {

            if (searchGeometriesPage1 != null && searchGeometriesPage1.size() > 0) {
                if (page_rect1 != null) {
                    // These ratios divide a pixel span by a page size read from the first hit, so
                    // all hits on a page are taken to share that page size.
                    float ratioHeight = ((page_rect1.bottom - page_rect1.top) / searchGeometriesPage1.getFirst().getPageHeight());
                    float ratioWidth = ((page_rect1.right - page_rect1.left) / searchGeometriesPage1.getFirst().getPageWidth());

                    for (GeometryHighlight geometryHighlight : searchGeometriesPage1) {

                        geometryHighlight.setReal_x(page_rect1.left + geometryHighlight.getX() * ratioWidth);
                        geometryHighlight.setReal_y(page_rect1.top + geometryHighlight.getY() * ratioHeight);
                        geometryHighlight.setReal_width(geometryHighlight.getWidth() * ratioWidth);
                        geometryHighlight.setReal_height(geometryHighlight.getHeight() * ratioHeight);
                    }

                }
            }

            if (searchGeometriesPage2 != null && searchGeometriesPage2.size() > 0) {
                if (page_rect2 != null) {

                    float ratioHeight = ((page_rect2.bottom - page_rect2.top) / searchGeometriesPage2.getFirst().getPageHeight());
                    float ratioWidth = ((page_rect2.right - page_rect2.left) / searchGeometriesPage2.getFirst().getPageWidth());
                    for (GeometryHighlight geometryHighlight : searchGeometriesPage2) {

                        geometryHighlight.setReal_x(page_rect2.left + geometryHighlight.getX() * ratioWidth);
                        geometryHighlight.setReal_y(page_rect2.top + geometryHighlight.getY() * ratioHeight);
                        geometryHighlight.setReal_width(geometryHighlight.getWidth() * ratioWidth);
                        geometryHighlight.setReal_height(geometryHighlight.getHeight() * ratioHeight);
                    }

                }
            }

        }
    }

    /**
     * Fits one bitmap, or two bitmaps side by side, into the surface while keeping their aspect
     * ratio, and centres them. It returns a single Rect when page_bitmap2 is null. Otherwise it
     * returns Rect[3]: the whole spread, the left page and the right page. The height of
     * page_bitmap1 sets the height of the spread.
     */
    private Object getRect(Bitmap page_bitmap1, Bitmap page_bitmap2, Rect surface_rect) {

        Rect result = null;
        //
        double SURFACE_WIDTH = surface_rect.width();
        double SURFACE_HEIGHT = surface_rect.height();
        //
        double OLD_HEIGHT = page_bitmap1.getHeight();
        double OLD_WIDTH1 = page_bitmap1.getWidth();
        double OLD_WIDTH2 = 0;
        if (page_bitmap2 != null) {
            OLD_WIDTH2 = page_bitmap2.getWidth();
        }
        double OLD_WIDTH = OLD_WIDTH1 + OLD_WIDTH2;
        //
        double NEW_WIDTH = SURFACE_WIDTH;
        // The fit tries full width first. For example, a 1080x1920 surface with two 800x1100 pages
        // gives OLD_WIDTH 1600 and NEW_HEIGHT 1080 / 1600 * 1100 = 742.5, which fits.
        double NEW_HEIGHT = (SURFACE_WIDTH / OLD_WIDTH) * OLD_HEIGHT;
        //
        if (NEW_HEIGHT > SURFACE_HEIGHT) {
            // If full width is too tall, the fit uses full height instead. For example, a
            // 1920x1080 surface with the same pages gives 1320 > 1080, so NEW_HEIGHT is 1080 and
            // NEW_WIDTH is 1080 / 1100 * 1600, about 1570.9.
            NEW_HEIGHT = SURFACE_HEIGHT;
            NEW_WIDTH = (SURFACE_HEIGHT / OLD_HEIGHT) * OLD_WIDTH;
        }
        //
        double PAGE_Y = (SURFACE_HEIGHT - NEW_HEIGHT) / 2;
        // The leftover space is split evenly. In the landscape example PAGE_X is (1920 - 1570.9) /
        // 2, about 174.5, so the spread becomes Rect(174, 0, 1744, 1080) after int truncation.
        double PAGE_X = (SURFACE_WIDTH - NEW_WIDTH) / 2;
        //
        DSLog.INSTANCE.d(TAG, "PAGE: " + page1.getPage() + " SURFACE - WIDTH: " + (int) SURFACE_WIDTH + " HEIGHT: " + (int) SURFACE_HEIGHT + " NEW - WIDTH: " + (int) NEW_WIDTH + " HEIGHT: " + (int) NEW_HEIGHT + " OLD - WIDTH: " + (int) OLD_WIDTH + " HEIGHT: " + (int) OLD_HEIGHT);
        //
        result = new Rect((int) PAGE_X, (int) PAGE_Y, (int) PAGE_X + (int) NEW_WIDTH, (int) PAGE_Y + (int) NEW_HEIGHT);
        //
        if (page_bitmap2 != null) {

            // The spread is cut in half whatever the two bitmaps' own widths. For example, a width
            // of 1570 gives halves of 785, from 174 to 959 and from 959 to 1744. With an odd
            // width, the right page ends one pixel before the spread's right edge.
            int PAGE1_WIDTH = (int) (result.width() / 2.0d);
            return new Rect[]{
                    result,
                    new Rect((int) PAGE_X, (int) PAGE_Y, (int) PAGE_X + PAGE1_WIDTH, (int) PAGE_Y + result.height()),
                    new Rect((int) PAGE_X + PAGE1_WIDTH, (int) PAGE_Y, (int) PAGE_X + (PAGE1_WIDTH * 2), (int) PAGE_Y + result.height())
            };
        }

        // Single-page result. For example, an 800x1100 bitmap on a 1080x1920 surface gives Rect(0,
        // 217, 1080, 1702).
        return result;
    }

    //
    public Bitmap getBitmap(Page page, Bitmap page_bitmap) throws OutOfMemoryError {
        // Decodes the low-resolution page image only when no bitmap is passed in and a page is
        // given. In every other case it returns null, never the bitmap that was passed.
        Bitmap bitmap = null;
        //
        if (page_bitmap == null && page != null) {
            // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
            // so a null result does not always mean the inputs were skipped.
            String pathFolderVersion = timone.getPathFolderVersion(mContext);
            String myfilepath = page.getPathLow(pathFolderVersion);
            //
            try {
                bitmap = BitmapFactory.decodeFile(myfilepath);
            } catch (OutOfMemoryError OOM) {
                // On running out of memory, a redraw is requested and a new OutOfMemoryError is
                // thrown, so the caller decides how to recover.
                postInvalidate();
                throw new OutOfMemoryError();
            }
            //
            DSLog.INSTANCE.d(TAG, "PAGE BITMAP: " + page_bitmap + " PATH: " + myfilepath + " PAGE: " + page.getPage());
        }
        //
        return bitmap;
    }

    public int getPosition() {
        return this.position;
    }

    public int getRealPosition() {
        return this.realPosition;
    }

    public Rect getPage_rect_total() {
        return page_rect_total;
    }

    public Rect getVisible_rect1() {
        return visible_rect1;
    }

    public Rect getVisible_rect2() {
        return visible_rect2;
    }

    public Rect getPage_rect1() {
        return page_rect1;
    }

    public Rect getPage_rect2() {
        return page_rect2;
    }

    public Page getPage1() {
        return page1;
    }

    public Page getPage2() {
        return page2;
    }

    /**
     * The PDF path is built on each call from the current folder version. getPathPDF2 needs page2,
     * which exists only for spreads.
     */
    public String getPathPDF1() {
        String pathFolderVersion = timone.getPathFolderVersion(mContext);
        return page1.getPathPDF(pathFolderVersion);
    }

    public String getPathPDF2() {
        String pathFolderVersion = timone.getPathFolderVersion(mContext);
        return page2.getPathPDF(pathFolderVersion);
    }

    /**
     * Unlike the two-argument form, this replaces the bitmap even with null and does not touch the
     * rect.
     */
    public void setPatch_bitmap1(Bitmap bitmap) {
        this.patch_bitmap1 = bitmap;
    }

    public void setPatch_bitmap2(Bitmap bitmap) {
        this.patch_bitmap2 = bitmap;
    }

    /**
     * A null bitmap is ignored, so the previous patch and rect stay on screen. Otherwise the
     * bitmap and the rect where it will be drawn are stored together.
     */
    public void setPatch_bitmap1(Bitmap bitmap, Rect rect) {
        if (bitmap != null) {
            this.patch_bitmap1 = bitmap;
            this.patch_rect1 = rect;
            DSLog.INSTANCE.v(TAG, "patch_rect1 " + patch_rect1);
            DSLog.INSTANCE.v(TAG, "page_rect1 " + page_rect1);

        }
    }

    public void setPatch_bitmap2(Bitmap bitmap, Rect rect) {
        if (bitmap != null) {
            this.patch_bitmap2 = bitmap;
            this.patch_rect2 = rect;
        }
    }

    public Rect getCanvas_clipbounds() {
        return this.canvas_clipbounds;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    public LinkedList<Geometry> getGeometries2() {
        return geometries2;
    }

    //
    public LinkedList<Geometry> getGeometries1() {
        return geometries1;
    }

    /**
     * Opens the screen for a tapped enrichment by its type. Taps within 700 ms of the last
     * accepted one, and null enrichments, are ignored. When offline, a non-cancelable dialog is
     * shown instead. mContext must be a Flipper for the gallery, video and local-site types,
     * because its data map is read.
     */
    public void openEnrichment(final Enrichment enrichment) {
        long currentTimestamp = System.currentTimeMillis();
        long diff = currentTimestamp - timestampLastTap;
        // Example: a tap at 1000 ms after one accepted at 500 ms gives a diff of 500 and is
        // dropped. A tap at 1300 ms gives 800 and goes through.
        if (enrichment != null && diff > 700) {
            // if connected
            if (it.rcs.utility.Utility.INSTANCE.isConnected(mContext)) {

                // Links open in WebViewActivity with the URL of the first item.
                if (enrichment.getTypeId().intValue() == Enrichment.LINK) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    intent.putExtra("WEBVIEW_FRAGMENT_EXTRA_URL", enrichment.getItems().get(0).getUrl());
                    intent.putExtra("ACTIVITY_WEBVIEW_CONTROL_BTN", true);
                    mContext.startActivity(intent);
                } else if (enrichment.getTypeId().intValue() == Enrichment.GALLERY) {
                    //
                    HashMap<String, String> data = ((Flipper) mContext).getData();

                    // The gallery's id, first-item description and first-item URL are added to the
                    // data map, with empty strings in place of nulls, and the map is sent to the
                    // gallery.
                    data.put("enrichmentId", String.valueOf(enrichment.getId()));
                    data.put("enrichmentName", enrichment.getItem(0).getDescription() != null ? enrichment.getItem(0).getDescription() : "");
                    data.put("enrichmentUrl", enrichment.getItem(0).getUrl() != null ? enrichment.getItem(0).getUrl() : "");

                    Intent intent = new Intent(mContext, GalleryActivity.class);

                    ArrayList<GalleryItem> items = new ArrayList<>();

                    // Each enrichment item becomes a GalleryItem with the same URL and
                    // description, in the same order.
                    for (Item item : enrichment.getItems()) {
                        GalleryItem i = new GalleryItem();
                        i.setUrl(item.getUrl());
                        i.setDescription(item.getDescription());
                        items.add(i);
                    }

                    intent.putExtra("items", items);
                    intent.putExtra("data", data);

                    mContext.startActivity(intent);

                } else if (enrichment.getTypeId().intValue() == Enrichment.VIDEO) {
                    HashMap<String, String> data = ((Flipper) mContext).getData();
                    // Analytics for the video are sent before the player starts, using the
                    // newspaper and date from the Flipper data map.
                    CallAnalytics.Companion.getInstance(mContext)
                            .callSfogliatoreOpenVideoAnalytics(
                                    data.get("newspaper"),
                                    data.get("date"),
                                    enrichment.getItem(0).getDescription() != null ? enrichment.getItem(0).getDescription() : "",
                                    String.valueOf(enrichment.getId()),
                                    enrichment.getItem(0).getUrl() != null ? enrichment.getItem(0).getUrl() : ""
                            );


                    // The player gets the first item's URL and description as title.
                    Intent intent = new Intent(mContext, CustomVideoPlayer.class);
                    intent.putExtra("URL_VIDEO", enrichment.getItems().get(0).getUrl());
                    intent.putExtra("TITLE_VIDEO", enrichment.getItems().get(0).getDescription());
                    mContext.startActivity(intent);
                } else if (enrichment.getTypeId().intValue() == Enrichment.LOCAL_SITE) {

                    HashMap<String, String> data = ((Flipper) mContext).getData();
                    CallAnalytics.Companion.getInstance(mContext).callSfogliatoreWebViewAnalytics(
                            data.get("newspaper"),
                            data.get("date"),
                            enrichment.getItem(0).getDescription() != null ? enrichment.getItem(0).getDescription() : "",
                            String.valueOf(enrichment.getId()),
                            enrichment.getItem(0).getUrl() != null ? enrichment.getItem(0).getUrl() : ""
                    );

                    // The local site lives in the folder-version path plus the file name guessed
                    // from the first item's URL, without its extension. That path is used both to
                    // test for it and to open it.
                    final String local_file = timone.getPathFolderVersion(mContext) + FileUtility.INSTANCE.getFileNameWithoutExtension(URLUtil.guessFileName(enrichment.getItems().get(0).getUrl(), null, null));
                    //local_file è il contenuto della locazione da passare all'intent
                    if (!new File(local_file).exists()) {
                        // When the site is not on disk yet, it is downloaded and unzipped first.
                        // The viewer opens only from canOpenfile, and a failed download opens
                        // nothing.
                        DownloadFileFromURL downloadFile = new DownloadFileFromURL(new InterfaceDownloader() {
                            @Override
                            public void canOpenfile() {
                                Intent intent = new Intent(mContext, ELink.class);
                                intent.putExtra("LOCAL_SITE", local_file + "/" + enrichment.getItems().get(0).getDescription());
                                intent.putExtra("enrichment", enrichment);
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void errorDownloadFile() {

                            }
                        });
                        // The first item's URL is the only argument, and doInBackground reads it
                        // as f_url[0].
                        downloadFile.execute(enrichment.getItems().get(0).getUrl());
                    } else {
                        // The site is already on disk, so ELink opens at once with the local
                        // folder joined to the first item's description.
                        Intent intent = new Intent(mContext, ELink.class);
                        intent.putExtra("LOCAL_SITE", local_file + "/" + enrichment.getItems().get(0).getDescription());
                        intent.putExtra("enrichment", enrichment);
                        mContext.startActivity(intent);
                    }
                }
            } else {
                // connection error
                String title = mContext.getString(R.string.connection_error_title);
                // Offline case: a dialog with one button that only dismisses it. The tap still
                // counts toward the 700 ms window.
                String msg = mContext.getString(R.string.connection_error_msg);

                // Build an AlertDialog
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);

                // Set a title for alert dialog
                builder.setTitle(title);

                // Set the message
                builder.setMessage(msg);
                builder.setCancelable(false);

                // Set the alert dialog yes button click listener
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
            // Updated only after a non-null enrichment passes the time check, whichever branch
            // ran.
            timestampLastTap = System.currentTimeMillis();
        }

    }

    /**
     * Opens the article screen for a geometry that is not a jump. Jump geometries do nothing here.
     * The geometry must be a GeometryElement, because its page and article id are read through a
     * cast.
     */
    public void openGeometry(Geometry geometry) {

        // If the article is selected directly
        if (!geometry.isJump()) {
            // get the number ID of articles
            List<String> listArticle = getArticleList(timone.getGeometries(geometry.getPage()));
            //
            String pathSQLite = timone.getPathSQLite(timone.getPathFolderVersion(getContext()));
            // Every article on the geometry's page is loaded from the issue's SQLite file, along
            // with that page's geometry elements, so the reader can move between them.
            Intent intent = new Intent(mContext, Article.class);

            ArrayList<it.taldalor.db.models.Article> articleArrayList = SQLiteTimoneHelper.loadArticleList(pathSQLite, listArticle);
            ArrayList<GeometryElement> geometryElementArrayList = SQLiteTimoneHelper.loadGeometryList(pathSQLite, ((GeometryElement) geometry).getPage(), listArticle);

            //
            intent.putParcelableArrayListExtra("geometry_list", geometryElementArrayList);


            // The tapped article is the one shown first.
            intent.putExtra("first_article_id", ((GeometryElement) geometry).getArticle_id());
            intent.putExtra("article_list", articleArrayList);
            // Geometry pages are 1-based, so subtracting 1 gives the 0-based page index.
            intent.putExtra("page_position", geometry.getPage() - 1);
            intent.putExtra("timone", timone);

            // The search text is passed only when it is not empty, so the article screen can
            // highlight the same words.
            if (searchString != null && !searchString.isEmpty()) {
                intent.putExtra("searchString", searchString);
            }

            mContext.startActivity(intent);

        }
    }

    /**
     * Obtain the list of articles
     *
     * @param geometries
     * @return the article list
     */
    private List<String> getArticleList(LinkedList<Geometry> geometries) {
        // Get geometry list
        List<String> articles = new ArrayList<>();
        // Every geometry on the page is cast to GeometryElement, so a list holding any other
        // Geometry type throws ClassCastException.
        for (Geometry geo : geometries) {
            // Geometry is an Article Element
            articles.add(String.valueOf(((GeometryElement) geo).getArticle_id()));
        }
        // Removes duplicate elements from a ArrayList in Java
        Set<String> listToSet = new HashSet<String>(articles);
        // Passing through a HashSet removes duplicate ids but also loses their order. For example,
        // 12, 7, 12 becomes two entries in no set order.
        articles = new ArrayList<String>(listToSet);
        //
        return articles;
    }

    public Paint getBitmap_paint() {
        return bitmap_paint;
    }

    public Bitmap getPage_bitmap2() {
        return page_bitmap2;
    }

    public Bitmap getPage_bitmap1() {
        return page_bitmap1;
    }

    public void setPage_bitmap1(Bitmap page_bitmap1) {
        this.page_bitmap1 = page_bitmap1;
    }

    public void setPage_bitmap2(Bitmap page_bitmap2) {
        this.page_bitmap2 = page_bitmap2;
    }

    public Bitmap getPatch_bitmap2() {
        return patch_bitmap2;
    }

    public Bitmap getPatch_bitmap1() {
        return patch_bitmap1;
    }

    /**
     * Stops both worker threads. It does not unregister the broadcast receiver, which
     * onDetachedFromWindow handles.
     */
    public void destroy() {
        if (flipperThreadBitmap != null) {
            flipperThreadBitmap.interrupt();
            flipperThreadBitmap = null;
        }

        if (flipperThreadPatch != null) {
            flipperThreadPatch.interrupt();
            flipperThreadPatch = null;
        }
    }

    /**
     * Null streams are skipped and close errors are swallowed, so the finally block can close both
     * streams even after a failure or after they were already closed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Background Async Task to download file
     */
    public class DownloadFileFromURL extends AsyncTask<String, String, String> {

        /**
         * Receives the result. canOpenfile runs on the UI thread from onPostExecute, while
         * errorDownloadFile runs on the worker thread from doInBackground.
         */
        InterfaceDownloader interfaceDownloader;

        public DownloadFileFromURL(InterfaceDownloader interfaceDownloader) {
            this.interfaceDownloader = interfaceDownloader;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Orientation is locked for the whole download, so a rotation cannot recreate the
            // activity that owns the dialog. onPostExecute releases it.
            Utility.lockOrientation((Flipper) mContext);

            // The dialog is stored in the static pDialog and cannot be cancelled by the user. It
            // closes only when the task dismisses it.
            pDialog = new ProgressDialog(mContext);
            pDialog.setMessage("Download in corso...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running during the download even if the screen
            // turns off. onPostExecute releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;

            // The archive is saved in the issue's folder-version directory, which is created when
            // missing.
            String pathFolderVersion = timone.getPathFolderVersion(mContext);

            // The file name is guessed from the URL alone, with no content disposition or MIME
            // type.
            final String filename = URLUtil.guessFileName(f_url[0], null, null);

            File dir = new File(pathFolderVersion);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();

                // The same location as the output path below, kept so the archive can be deleted
                // after unzipping.
                File file = new File(dir, filename);

                // getting file length
                int lenghtOfFile = conection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(conection.getInputStream(), 8 * 1024);

                // output stream to write file
                output = new FileOutputStream(pathFolderVersion + "/" + filename);

                // Data is copied in 1 KB chunks. Progress is total * 100 / content length, so
                // 524288 bytes of 2097152 gives 25.
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();
                // unzip the archive and delete it on success
                if (FileUtility.INSTANCE.unZipWithPwd(
                        filename,
                        pathFolderVersion,
                        FileUtility.INSTANCE.getFileNameWithoutExtension(filename),
                        Utility.MD5(FileUtility.INSTANCE.getFileNameWithoutExtension(filename) + "_<ZIP_PASSWORD_SALT>"))) {
                    // The archive is unzipped into a folder named after its base name, with a
                    // password from Utility.MD5 of that base name plus a fixed suffix. It is
                    // deleted only if unzipping succeeds, and a failed unzip still returns the
                    // file name.
                    file.delete();
                }
                // closing streams
                output.close();
                input.close();
                return filename;

            } catch (Exception err) {
                // Any failure is logged, the dialog is dismissed, errorDownloadFile is called, and
                // the method returns null so onPostExecute does not open the site.
                DSLog.INSTANCE.e("Error: ", err.getMessage());
                pDialog.dismiss();
                if (interfaceDownloader != null) {
                    interfaceDownloader.errorDownloadFile();
                }
            } finally {
                // Runs on every path, so streams that an exception left open are still closed.
                closeQuietly(input);
                closeQuietly(output);
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percentage string from publishProgress.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Runs on the UI thread after success or failure. It releases the wake lock and
            // orientation that onPreExecute took.
            mWakeLock.release();
            pDialog.dismiss();

            Utility.releaseOrientation((Flipper) mContext);
            // The dialog has just been dismissed, so whether canOpenfile runs depends on getting a
            // non-null file name back from doInBackground.
            if (interfaceDownloader != null && file_url != null && !pDialog.isShowing()) {
                interfaceDownloader.canOpenfile();
            }
        }
    }

    /**
     * Callbacks for DownloadFileFromURL. canOpenfile means the archive was saved and the unzip
     * step has run. errorDownloadFile means the download or unzip threw.
     */
    public interface InterfaceDownloader {

        void canOpenfile();

        void errorDownloadFile();
    }
}
