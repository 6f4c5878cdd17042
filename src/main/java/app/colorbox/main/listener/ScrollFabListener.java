/*
 * Shows or hides a floating action button while a list is dragged by finger: onScrollStateChanged
 * arms touchScrolling when a touch scroll starts, and onScroll then compares the first visible
 * position with the one it saw last. Moving toward later items or staying put shows the FAB;
 * moving back toward the top hides it.
 */
package app.colorbox.main.listener;

import android.content.Context;
import android.widget.AbsListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * 列表滚动监听显示隐藏FAB
 */
public final class ScrollFabListener implements AbsListView.OnScrollListener {
    /**
     * 列表滚动时可见的第一个位置
     */
    public int lastFirstVisibleItem = -1;

    /**
     * 列表是否处于手指触摸滚动状态
     */
    public boolean touchScrolling;

    /**
     * 列表滚动手指触摸
     */
    public final int touchScrollState = SCROLL_STATE_TOUCH_SCROLL;

    /**
     * 列表滚动后显示或隐藏
     */
    public FloatingActionButton fab;

    /**
     * 构造函数初始化列表滚动后隐藏或显示FAB
     */
    public ScrollFabListener(Context context, FloatingActionButton fab){
        this.fab=fab;
    }

    /**
     * 列表滚动时根据第一个可见位置的变化显示或隐藏FAB
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        if(this.touchScrolling){
            // When all items fit on screen the FAB is shown and the flag stays set.
            if (totalItemCount <= visibleItemCount) {
                //无滑动效果
                this.fab.show();
            } else if (view != null) {
                //有滑动效果
                if( firstVisibleItem >= this.lastFirstVisibleItem) {
                    this.fab.show();
                } else {
                    this.fab.hide();
                }
                // Clearing the flag limits the show-or-hide decision to one per drag, until the
                // state changes to touch scrolling again.
                this.touchScrolling =false;
            }
            this.lastFirstVisibleItem =firstVisibleItem;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        this.touchScrolling = (scrollState==this.touchScrollState);
    }
}
