/*
 * Keeps a tab strip in step with a ViewPager, then forwards each event to the strip's delegate
 * listener when one is set.
 */
package ir.tapsell.tapselldevelopersdk.ui.tab;

import android.support.v4.view.ViewPager;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PagerSlidingTabStrip tabStrip;

    TabPageChangeListener(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Idle means the pager has settled, so the strip snaps to the current item with no partial
        // offset.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            tabStrip.scrollToChild(tabStrip.pager.getCurrentItem(), 0);
        }

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabStrip.currentPosition = position;
        tabStrip.currentPositionOffset = positionOffset;
        // Pixel offset into the current tab: for example, a 200 px wide tab at offset 0.25 scrolls
        // 50 px past its start.
        int offset = (int) (tabStrip.tabsContainer.getChildAt(position).getWidth() * positionOffset);
        tabStrip.scrollToChild(position, offset);
        tabStrip.invalidate();

        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageScrolled(position, positionOffset,
                    positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (tabStrip.delegatePageListener != null) {
            tabStrip.delegatePageListener.onPageSelected(position);
        }
    }
}
