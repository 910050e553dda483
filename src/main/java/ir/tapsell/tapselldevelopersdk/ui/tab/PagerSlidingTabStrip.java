package ir.tapsell.tapselldevelopersdk.ui.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per pager page, titled by the adapter's page titles, sharing the strip's width, with an
 * indicator under the current tab that follows the pager while it scrolls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements NoProguard {

    private static final int INDICATOR_COLOR = 0xFF666666;

    LinearLayout tabsContainer;
    ViewPager pager;
    ViewPager.OnPageChangeListener delegatePageListener;
    int currentPosition = 0;
    float currentPositionOffset = 0f;

    private List<View> tabViews = new ArrayList<View>();
    private Paint indicatorPaint;
    private int indicatorHeight;
    private int scrollOffset;
    private int tabPadding;
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The tabs container must fill the strip's width for the equal weights to share it.
        setFillViewport(true);
        // A HorizontalScrollView skips onDraw by default, and the indicator is drawn there.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = (int) ResourceHelper.dpToPx(getResources(), 4);
        scrollOffset = (int) ResourceHelper.dpToPx(getResources(), 52);
        tabPadding = (int) ResourceHelper.dpToPx(getResources(), 24);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    /**
     * Builds the tabs from the pager's current adapter; the pager's page change listener is
     * replaced by the strip's own.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Any listener set on the pager before is replaced.
        pager.setOnPageChangeListener(new TabPageChangeListener(this));

        // Cleared first, so a second call rebuilds the tabs instead of appending to them.
        tabsContainer.removeAllViews();
        tabViews.clear();
        // The pager must already have its adapter; tabs are built once and do not follow later
        // adapter changes.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            addTab(i, pager.getAdapter().getPageTitle(i));
        }
        // Read after the tabs exist; onDraw indexes the tabs with it.
        currentPosition = pager.getCurrentItem();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab keeps its own position, final at the time it was added.
                pager.setCurrentItem(position);
            }
        });
        // Every tab takes an equal share of the strip's width.
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        tabViews.add(tab);
    }

    public List<View> getTabViews() {
        return tabViews;
    }

    /**
     * Scrolls so the tab at position, moved on by offset pixels, sits scrollOffset from the left
     * edge; the first tab at offset 0 stays flush left.
     */
    void scrollToChild(int position, int offset) {
        if (tabsContainer.getChildCount() == 0) {
            return;
        }

        // position must be a valid tab index.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at offset 0 stays at scroll 0. Any other position is pulled back by
        // scrollOffset, so the previous tab stays partly in view.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }

        // Calls scrollTo only when the target changes, which matters while a page drag calls this
        // repeatedly.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0) {
            return;
        }

        // currentPosition must be a valid index whenever there are tabs.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();

        // While the pager is between two pages the indicator slides toward the next tab by the
        // scrolled fraction.
        if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by the pager's offset: at 0.25, with the current tab's left edge at 0
            // and the next tab's at 200, the line starts at 50.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }

        // A band indicatorHeight pixels tall along the bottom edge.
        canvas.drawRect(lineLeft, getHeight() - indicatorHeight, lineRight, getHeight(), indicatorPaint);
    }
}
