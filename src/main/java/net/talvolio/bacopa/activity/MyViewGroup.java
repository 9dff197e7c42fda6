/*
 * Lays out children as a flow. Each visible child is measured with the parent's specs and placed
 * left to right, and a new row starts when the next child would pass the right edge. A row is as
 * tall as its tallest child. onMeasure and onLayout apply the same wrapping rule, so the measured
 * size matches where the children are placed.
 */
package net.talvolio.bacopa.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when the next child does not fit.
 */
public class MyViewGroup extends ViewGroup {

    public MyViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available for content, used for wrapping only when the spec is bounded.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, y = 0, rowHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cw = child.getMeasuredWidth();
            // The x > 0 test puts a child wider than the row on a row of its own instead of
            // leaving an empty row first. Example: with maxWidth 300 and widths 120, 120 and 100,
            // the third child gives 240 + 100 = 340 > 300, so it wraps and the measured width is
            // 240.
            if (bounded && x > 0 && x + cw > maxWidth) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            x += cw;
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the last row's top plus its height plus padding. resolveSize then fits both
        // sizes to the specs.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit in local coordinates. Since x starts at the left padding, this gives the
        // same wrap point as maxWidth in onMeasure when the laid-out width equals the measured
        // width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, shifted by the left padding. Unlike onMeasure, it does
            // not depend on the spec mode.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw;
            rowHeight = Math.max(rowHeight, ch);
        }
    }
}
