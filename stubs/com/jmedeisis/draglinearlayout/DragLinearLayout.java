// Stand-in for the DragLinearLayout library (no registry serves it), written from the sort screens'
// calls: a vertical LinearLayout whose draggable children follow a finger that touched their handle;
// when the finger passes into a neighbour's place the two swap and OnViewSwapListener is told.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    private final Map<View, View> handles = new HashMap<>();
    private OnViewSwapListener swapListener;
    private View dragged;
    private float downY;

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    public void setViewDraggable(View child, View dragHandle) {
        handles.put(child, dragHandle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            dragged = draggableAt(event.getX(), event.getY());
            downY = event.getY();
        }
        return dragged != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragged == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int from = indexOfChild(dragged);
                int to = slotAt(event.getY());
                // Step past one neighbour at a time, so each pair that trades places is reported.
                while (from != to) {
                    int next = from < to ? from + 1 : from - 1;
                    View neighbour = getChildAt(next);
                    downY += (next > from ? 1 : -1) * extent(neighbour);
                    removeViewAt(from);
                    addView(dragged, next);
                    if (swapListener != null) {
                        swapListener.onSwap(dragged, from, neighbour, next);
                    }
                    from = next;
                }
                dragged.setTranslationY(event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The view snaps back at once here; the library animates it into its place.
                dragged.setTranslationY(0);
                dragged = null;
                return true;
            default:
                return true;
        }
    }

    private View draggableAt(float x, float y) {
        if (getChildCount() == 0) {
            return null;
        }
        View child = getChildAt(slotAt(y));
        View handle = handles.get(child);
        if (handle == null) {
            return null;
        }
        Rect rect = new Rect();
        handle.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(handle, rect);
        return rect.contains((int) x, (int) y) ? child : null;
    }

    // Index of the child whose place (its height and margins, stacked from the top) holds y; the
    // places are summed rather than read from the children's positions, which lag a swap until the
    // next layout pass.
    private int slotAt(float y) {
        float bottom = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            bottom += extent(getChildAt(i));
            if (y < bottom) {
                return i;
            }
        }
        return getChildCount() - 1;
    }

    private static int extent(View child) {
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        return params.topMargin + child.getHeight() + params.bottomMargin;
    }
}
