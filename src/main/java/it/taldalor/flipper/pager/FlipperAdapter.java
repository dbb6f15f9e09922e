/*
 * Feeds a ViewPager with FlipperSurface views over the Timone pages. Portrait shows one page per
 * position; landscape shows two-page spreads, with the cover and the last page shown alone.
 * getRealPosition maps a pager position to its first page index. The surface the pager marks as
 * primary is kept so that a new search key reaches it at once. getItemPosition returns
 * POSITION_NONE, so notifyDataSetChanged rebuilds every surface with the current bookmark and key.
 */
package it.taldalor.flipper.pager;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import it.taldalor.db.models.Bookmark;
import it.taldalor.models.timone.Timone;

public class FlipperAdapter extends PagerAdapter {
    
  private Timone timone ;
  private int orientation  ;
  private FlipperSurface current_surface ;
  private Bookmark bookmark ;
  private String searchedKey ;
  
  public FlipperAdapter( Timone timone, int orientation ){
    this.timone = timone ;
    this.orientation = orientation ;
    
  }
  
  public void setBookmark( Bookmark bookmark ){
    this.bookmark = bookmark ;
  }

    /**
     * With no primary surface yet, the key is only stored and is passed to surfaces created later
     * in instantiateItem.
     */
    public void setSearchedKey(String searchedKey) {
        this.searchedKey = searchedKey;
        if(current_surface != null) {
            current_surface.setSearchString(searchedKey);
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        // Integer division happens before Math.ceil, so landscape yields size/2 + 1: 10 pages give
        // 6 positions (cover plus 5 spreads), and 9 pages give 5.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            //landscape
            int count = (int) Math.ceil(timone.getPages().size() / 2) + 1 ;
            return count ;
        } else {
            //portrait or square
            int count = timone.getPages().size() ;
            return count ;
        }
    }
    
    @Override
    public Object instantiateItem( ViewGroup container, int position ) {
      FlipperSurface surface ;
      
      int real_position ;
      
      real_position = getRealPosition( position ) ;
      
      if( orientation == Configuration.ORIENTATION_LANDSCAPE ){
        //landscape
        boolean isLastPage = isSinglePage(real_position, position);
        surface = new FlipperSurface( container.getContext(), timone, position, real_position, isLastPage, searchedKey) ;
      } else {
        //portrait or square
        surface = new FlipperSurface( container.getContext(), timone, position, real_position,true, searchedKey ) ;
      }
      
      // Bookmark is null until setBookmark is called.
      surface.updateBookmark( bookmark ) ;  
      
      // PagerAdapter requires the view to be added to the container here, and isViewFromObject
      // relies on the returned object being that same view.
      container.addView( surface ) ;
      return surface ;
    }
    
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object){
      FlipperSurface surface = (FlipperSurface) object;
      
      // The cast and null check let the pager clear its primary item without losing the last known
      // surface.
      if(surface != null){
        setCurrent_surface ( surface ) ; 
      }
      
      super.setPrimaryItem(container, position, object);
    }

    public FlipperSurface getCurrent_surface() {
      return current_surface;
    }

    public void setCurrent_surface(FlipperSurface current_surface) {
      this.current_surface = current_surface;
    }

    /**
     * True for position 0 (the cover) or when the spread starts on the final page index.
     */
    public boolean isSinglePage(int real_position, int position)
    {
      if(real_position == (timone.getPages().size() -1) || position ==0)
        return true;
      else
        return false;
    }
    /**
     * In landscape, position p maps to 2p-1 except for 0, giving 0→0, 1→1, 2→3, 3→5. This pairs
     * pages (1,2), (3,4) after the single cover.
     */
    public int getRealPosition(int position){
      if( orientation == Configuration.ORIENTATION_LANDSCAPE ){
        //landscape
        position *= 2 ;
        if(position != 0)
          position -= 1 ; 

      }
      
      return position ;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      FlipperSurface surface = (FlipperSurface) object;
      // The surface is told to release its resources before it leaves the view hierarchy.
      surface.destroy() ;
      
      container.removeView(surface);
      
    }
    
    @Override
    public int getItemPosition(Object object) {
      // Returning POSITION_NONE makes the pager destroy and recreate every item on
      // notifyDataSetChanged, which is how bookmark and search changes become visible.
      return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

}
