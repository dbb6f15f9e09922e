package it.taldalor.flipper;

import android.content.res.Configuration;
import android.view.View;

import it.taldalor.db.ConfigurationDB;
import it.taldalor.db.models.Bookmark;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.models.timone.Timone;

/**
 * The issue's bookmark: one page per issue, kept in ConfigurationDB as a 1-based page.
 */
public class FlipperBookmark {

    /** The pager item that shows the bookmarked page in the given orientation. */
    public static int loadBookmarkPosition(Bookmark bookmark, int orientation) {
        int position = bookmark.getPage() - 1;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (position % 2 == 1) {
                position = position + 1;
            }
            position = position / 2;
        }
        return position;
    }

    /**
     * Removes the bookmark when it is on the current page, otherwise puts it there (replacing the
     * issue's earlier one). Returns the issue's bookmark afterwards, or null.
     */
    public static Bookmark toggleBookmark(ConfigurationDB configurationDB, Timone timone, Bookmark bookmark, FlipperAdapter adapter) {
        String newspaper = timone.getNewspaper().getCode(), edition = timone.getEdition().getCode(), issue = timone.getIssue().getCode();
        int realPosition = adapter.getCurrent_surface().getRealPosition();
        if (pageIsBookmark(bookmark, realPosition)) {
            configurationDB.deleteBookmark(newspaper, edition, issue);
            return null;
        }
        Bookmark pageBookmark = new Bookmark(newspaper, edition, issue, realPosition + 1);
        configurationDB.insertBookmark(pageBookmark);
        return pageBookmark;
    }

    public static void notifyBookmarkChange(FlipperPager pager, Bookmark bookmark) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof FlipperSurface) {
                ((FlipperSurface) child).updateBookmark(bookmark);
            }
        }
    }

    /** Whether the bookmark is on the page with this 0-based index. */
    public static boolean pageIsBookmark(Bookmark bookmark, int realPosition) {
        return bookmark != null && bookmark.getPage() - 1 == realPosition;
    }
}
