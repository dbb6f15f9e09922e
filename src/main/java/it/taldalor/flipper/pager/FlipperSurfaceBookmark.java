/*
 * Draws a bookmark icon at the top-right of a FlipperSurface's page area when the surface reports
 * a bookmark and its page rect is known. The icon bitmap is decoded from resources on the first
 * draw and then shared by every surface through a static field.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import it.taldalor.sfogliatore.R;

public class FlipperSurfaceBookmark {

    private Rect bookmark_rect;
    private static Bitmap bookmark_bitmap;

    /**
     * Example with right 1000, top 0, width 40, margin 10 and height 60: the result is left 950,
     * top 0, right 990, bottom 60. The icon is inset by the margin from the right edge only.
     */
    private static Rect getBookmark_rect ( FlipperSurface surface, Rect page_rect_total ){
      
        int bookmark_height = (int) surface.getResources().getDimension(R.dimen.bookmark_height);
        int bookmark_width = (int) surface.getResources().getDimension(R.dimen.bookmark_width);
        int bookmark_margin = (int) surface.getResources().getDimension(R.dimen.bookmark_margin);
        
        return new Rect( page_rect_total.right - bookmark_width - bookmark_margin, page_rect_total.top, page_rect_total.right - bookmark_margin, page_rect_total.top + bookmark_height ) ;
    }
    
    private static Bitmap getBookmarkBitmap ( FlipperSurface surface ){
      if(bookmark_bitmap == null){
        bookmark_bitmap = BitmapFactory.decodeResource(surface.getResources(),
            R.drawable.ic_bookmark);
      }
      
      return bookmark_bitmap ;
    }
    
    public static void draw( FlipperSurface surface, Canvas canvas ){
      
      if (surface.isHasBookmark() && surface.getPage_rect_total() != null ){
        Rect page_rect_total = surface.getPage_rect_total() ;
        
        // A null source rect draws the whole bitmap scaled into the destination rect.
        canvas.drawBitmap(getBookmarkBitmap(surface),
            null, 
            getBookmark_rect(surface, page_rect_total), surface.getBitmap_paint());
      }
    }

    
}
