package it.rcs.de

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

/**
 * Keeps the tab selection in step with the pages, and holds the pull-to-refresh off while a page
 * is being dragged sideways, since the pager sits inside the SwipeRefreshLayout.
 */
class TabPageChangeListener(private val activity: MainActivity, tabLayout: TabLayout) :
    TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled =
            state == ViewPager.SCROLL_STATE_IDLE
    }
}
