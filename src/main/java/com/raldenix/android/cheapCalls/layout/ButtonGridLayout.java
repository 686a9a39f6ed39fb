/*
 * Fixed three-by-four grid container. onFinishInflate caches the first 12 children and takes the
 * cell size from the first child's natural size, with strides and grid size derived from it.
 * onMeasure asks for that grid size, and onLayout places the children row by row at cell size.
 * These sizes are computed once, after inflation.
 */
package com.raldenix.android.cheapCalls.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its first 12 children as equally sized cells in a grid
 * of 3 columns and 4 rows, aligned to the bottom.
 */
public class ButtonGridLayout extends ViewGroup {

    private View[] children = new View[12];

    private int cellWidth;
    private int cellHeight;
    private int columnStride;
    private int rowStride;
    private int gridWidth;
    private int gridHeight;

    public ButtonGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonGridLayout(Context context) {
        super(context);
    }

    public ButtonGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Needs at least 12 children, since getChildAt returns null past the end; a measure spec
        // of 0 is UNSPECIFIED, so each child takes its natural size.
        View[] child = children;
        for (int i = 0; i < 12; i++) {
            child[i] = getChildAt(i);
            child[i].measure(0, 0);
        }

        View button = child[0];
        cellWidth = button.getMeasuredWidth();
        cellHeight = button.getMeasuredHeight();

        // This layout's own padding is added around every cell; e.g. a 100x80 cell with padding 5
        // on each side gives strides of 110 and 90 and a 330x360 grid.
        columnStride = cellWidth + getPaddingLeft() + getPaddingRight();
        rowStride = cellHeight + getPaddingTop() + getPaddingBottom();

        gridWidth = columnStride * 3;
        gridHeight = rowStride * 4;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View[] child = children;

        int x = getPaddingLeft();
        // Extra height goes above the grid so it sits at the bottom; a view 40 px taller than
        // gridHeight shifts every row down 40.
        int y = getPaddingTop() + (bottom - top - gridHeight);

        int buttonWidth = cellWidth;
        int buttonHeight = cellHeight;
        int xPadded = columnStride;
        int yPadded = rowStride;

        int childIndex = 0;
        for (int row = 0; row < 4; row++) {
            int xPos = x;
            for (int column = 0; column < 3; column++) {
                child[childIndex].layout(xPos, y, xPos + buttonWidth, y + buttonHeight);
                xPos += xPadded;
                childIndex++;
            }
            y += yPadded;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // resolveSize keeps the grid size unless the parent's spec forces an exact size or a
        // smaller maximum.
        setMeasuredDimension(resolveSize(gridWidth, widthMeasureSpec), resolveSize(gridHeight, heightMeasureSpec));
    }

    /**
     * Sets the same background resource on each of the children.
     */
    public void setChildrenBackgroundResource(int drawableResId) {
        View[] child = children;
        for (int i = 0; i < 12; i++) {
            child[i].setBackgroundResource(drawableResId);
        }
    }
}
