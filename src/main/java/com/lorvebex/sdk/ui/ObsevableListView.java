package com.lorvebex.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that reports a change of scroll direction: onScrolledDown when the content starts
 * moving up (the user scrolls down the list), onScrolledUp when it starts moving back.
 */
public class ObsevableListView extends ListView
{
    public interface OnScrollStateChanged
    {
        void onScrolledUp();

        void onScrolledDown();
    }

    private OnScrollStateChanged listeners;
    private int lastOffset = 0;
    private int lastDirection = 0;

    public ObsevableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                View first = getChildAt(0);
                if (first == null) return;
                // Estimated offset, taking every row as tall as the first visible one: item 3,
                // height 200 and top -50 give 650.
                int offset = firstVisibleItem * first.getHeight() - first.getTop();
                // Positive while the content moves up.
                int direction = Integer.signum(offset - lastOffset);
                lastOffset = offset;
                // Only a change of direction calls back; further moves the same way stay quiet.
                if (direction == 0 || direction == lastDirection) return;
                lastDirection = direction;
                // The direction is recorded even without listeners.
                if (listeners == null) return;
                if (direction > 0) listeners.onScrolledDown();
                else listeners.onScrolledUp();
            }
        });
    }

    public void setListeners(OnScrollStateChanged listeners)
    {
        this.listeners = listeners;
    }

    /**
     * Forgets the offset and direction compared against, as for a list at its top.
     */
    public void resetCountObservableFix()
    {
        // After a reset the first move either way calls back.
        lastOffset = 0;
        lastDirection = 0;
    }
}
