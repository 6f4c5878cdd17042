package allison.allison.allison.smartphone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Places its children left to right with their margins, and starts a new row when the width runs
 * out.
 */
public final class FlowLayout extends ViewGroup
{
    /**
     * Plain constructor only; children need MarginLayoutParams, which place() casts to.
     */
    public FlowLayout(Context a_context)
    {
        super(a_context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Measuring runs the same walk as layout but places nothing, so the height reported here
        // matches the rows onLayout later builds.
        int height = place(width, false);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        place(r - l, true);
    }

    // Walks the children in rows no wider than width, lays them out when asked, and returns the
    // total height.
    private int place(int width, boolean layout)
    {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            // Every child must carry MarginLayoutParams, or this cast throws ClassCastException.
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            int h = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            // Wraps only when the row already holds a child, so a child wider than the row still
            // gets a row of its own.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight())
            {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            if (layout)
            {
                int left = x + lp.leftMargin;
                int top = y + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Only a wrap adds rowHeight to y, so the last row is added here: rows 30 and 40 tall with
        // no padding give 70.
        return y + rowHeight + getPaddingBottom();
    }
}
