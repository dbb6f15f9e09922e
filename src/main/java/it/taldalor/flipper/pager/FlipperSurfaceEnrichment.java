/*
 * Places and draws enrichment markers on the one or two pages a FlipperSurface shows.
 * resizeEnrichment multiplies each enrichment's x, y, width and height by its page rect and stores
 * real coordinates, an icon square and a clickable area. draw then centres an icon on each
 * enrichment's left, top, right and bottom box, first for page 1 and then for page 2. An icon is
 * read from a file in the Timone enrichment icon folder when one exists; otherwise a per-type
 * default bitmap is decoded once and cached statically.
 */
package it.taldalor.flipper.pager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import it.taldalor.models.arricchimenti.Enrichment;
import it.taldalor.sfogliatore.R;

import java.io.File;
import java.util.List;

public class FlipperSurfaceEnrichment {
    
    /**
     * Static, so each default icon is decoded once and shared by all surfaces.
     */
    private static Bitmap enrichment_link_bitmap, 
                          enrichment_gallery_bitmap,
                          enrichment_video_bitmap ;
    
    private static Bitmap getEnrichment_link_bitmap( FlipperSurface surface ){
      if(enrichment_link_bitmap == null){
        enrichment_link_bitmap = BitmapFactory.decodeResource(surface.getResources(),
                R.drawable.enrichment_link);
      }
      return enrichment_link_bitmap ;
    }
    private static Bitmap getEnrichment_gallery_bitmap( FlipperSurface surface ){
      if(enrichment_gallery_bitmap == null){
        enrichment_gallery_bitmap = BitmapFactory.decodeResource(surface.getResources(),
                R.drawable.enrichment_photo);
      }
      return enrichment_gallery_bitmap ;
    }
    private static Bitmap getEnrichment_video_bitmap( FlipperSurface surface ){
      if( enrichment_video_bitmap == null ){
        enrichment_video_bitmap = BitmapFactory.decodeResource(surface.getResources(),
            R.drawable.enrichment_video);
      }
      return enrichment_video_bitmap ;
    }
 
    /**
     * Null lists are skipped, so a single-page surface draws only its page 1 list.
     */
    public static void draw( FlipperSurface surface, Canvas canvas, Paint paint ){
      List<Enrichment> enrichments ;
      
      if( (enrichments = surface.getEnrichmentsPage1()) != null ){
        for( Enrichment enrichment: enrichments ){
          
          drawEnrichment( canvas, enrichment, surface, paint) ;
          
        }
      }
      if( (enrichments = surface.getEnrichmentsPage2()) != null ){
        for( Enrichment enrichment: enrichments ){
          
          drawEnrichment( canvas, enrichment, surface, paint) ;
          
        }
      }
    }

    private static void drawEnrichment( Canvas canvas, Enrichment enrichment, FlipperSurface surface, Paint paint ){

        // Null when no icon file exists and the type is not link, gallery or video, and also when
        // decodeFile fails. In both cases nothing is drawn.
        Bitmap icon = getRemoteBitmapIcon(surface,enrichment) ;

        int icon_x, icon_y, width, height;
        
        if(icon != null)
        {
          int mid_x, mid_y ;
          
          // The centre of the box: left 100 and right 300 give 200. A 48-pixel-wide icon then
          // spans 176 to 224.
          mid_x = enrichment.getLeft() + ( enrichment.getRight() - enrichment.getLeft()) / 2 ;
          mid_y = enrichment.getTop() + ( enrichment.getBottom() - enrichment.getTop()) / 2 ;
          
          // The width and height are assigned inside the expressions and reused for the right and
          // bottom edges.
          icon_x = mid_x - (( width = icon.getWidth()) / 2) ;
          icon_y = mid_y - (( height = icon.getHeight()) / 2) ;
          
          // icon centred on the enrichment area
          canvas.drawBitmap(icon, null,
              new Rect(icon_x, icon_y, 
                  mid_x + width / 2, 
                  mid_y + height / 2)
                  , surface.getBitmap_paint()) ;
        }

    }
  
    private static Bitmap getRemoteBitmapIcon(FlipperSurface surface, Enrichment enrichment){
      Bitmap icon=null;

      // Keeps only the file name after the last '/', so "a/b/icon.png" becomes "icon.png". A path
      // without '/' is kept whole, because -1 + 1 is 0.
      String icon_path = enrichment.getIcon().substring( enrichment.getIcon().lastIndexOf('/') + 1 ) ;

      String iconPath = (new File(surface.getTimone().
          getPathEnrichmentsIcons(surface.getContext())
          )).getAbsolutePath() + "/"  + icon_path ;

      // A local file takes priority over the type default whatever the enrichment type.
      if( (new File(iconPath)).exists()){
        icon =  BitmapFactory.decodeFile( iconPath  )  ;
      } else if ( enrichment.getTypeId() == Enrichment.LINK ) {
        icon = getEnrichment_link_bitmap(surface) ;
      }
      else if( enrichment.getTypeId() == Enrichment.GALLERY) {
        icon = getEnrichment_gallery_bitmap(surface) ;
      }
      else if( enrichment.getTypeId() == Enrichment.VIDEO) {
        icon = getEnrichment_video_bitmap(surface) ;
      }
      
      return icon ;
    }
    
    /**
     * Does nothing until the surface has a total page rect.
     */
    public static void resizeEnrichment( FlipperSurface surface ){
      
      if (surface.getPage_rect_total() != null ){
        int scaled_enrichment, enrichment_active_area ;
        Rect page_rect_1, page_rect_2, page_rect_total ;

        scaled_enrichment = (int) surface.getResources().getDimension(R.dimen.enrichment);

        enrichment_active_area = (int) surface.getResources().getDimension(R.dimen.enrichment_area);
        
        page_rect_1 = surface.getPage_rect1() ;
        page_rect_2 = surface.getPage_rect2() ;
        page_rect_total = surface.getPage_rect_total() ;
        
        List<Enrichment> enrichments ;

        if( surface.getEnrichmentsPage1() != null && page_rect_1 != null){
          
          enrichments = surface.getEnrichmentsPage1() ;
          
          for( Enrichment enrich: enrichments ){
            
             // The stored values are multiplied by the page's pixel size, so a height of 0.1 on an
             // 800-pixel page gives 80.
             enrich.setReal_height((int) (enrich.getHeight() * page_rect_1.height()));
             enrich.setReal_width((int) (enrich.getWidth() * page_rect_1.width()));
             // Page 1 positions are offset from the total rect's left and top edges. Page 2,
             // below, uses its own rect's edges.
             enrich.setReal_x((int) (enrich.getX() * page_rect_1.width()) + page_rect_total.left) ;
             enrich.setReal_y((int) (enrich.getY() * page_rect_1.height()) + page_rect_total.top) ;

             int left, top ;
             // Centres a square of the scaled icon size inside the real size. With a real width of
             // 80 and an icon of 40, the icon starts 20 pixels right of getLeft.
             left = enrich.getLeft() + ( enrich.getReal_width() - scaled_enrichment ) / 2 ;
             top = enrich.getTop() + ( enrich.getReal_height() - scaled_enrichment ) / 2 ;
             
             enrich.setIcon_left(left);
             enrich.setIcon_top(top);
             enrich.setIcon_right(left + scaled_enrichment);
             enrich.setIcon_bottom(top + scaled_enrichment);
             enrich.setClickable_area(enrichment_active_area);
           
          }
        }
        
        // Page 2 is laid out only when page 1's rect also exists.
        if( surface.getEnrichmentsPage2() != null && page_rect_2 != null && page_rect_1 != null){
          
          enrichments = surface.getEnrichmentsPage2() ;
          
          for( Enrichment enrich: enrichments ){
            
            enrich.setReal_height((int) (enrich.getHeight() * page_rect_2.height()));
            enrich.setReal_width((int) (enrich.getWidth() * page_rect_2.width()));
            enrich.setReal_x((int) (enrich.getX() * page_rect_2.width()) + page_rect_2.left );
            enrich.setReal_y((int) (enrich.getY() * page_rect_2.height()) + page_rect_2.top );
            
            int left, top ;
            left = enrich.getLeft() + ( enrich.getReal_width() - scaled_enrichment ) / 2 ;
            top = enrich.getTop() + ( enrich.getReal_height() - scaled_enrichment ) / 2 ;
            
            enrich.setIcon_left(left);
            enrich.setIcon_top(top);
            enrich.setIcon_right(left + scaled_enrichment);
            enrich.setIcon_bottom(top + scaled_enrichment);
            enrich.setClickable_area(enrichment_active_area);
            
          }
        }
      }
    }
    
}
