/*
 * A GestureDetector watches each touch the RecyclerView offers for interception. When it reports a
 * completed single tap over a row, that row and its adapter position go to onItemClick and the
 * touch is intercepted. Long presses arrive later through the detector's own callback, which looks
 * the row up again in the RecyclerView remembered from the last intercepted event.
 */
package ui.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into item callbacks with the row's adapter
 * position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    /**
     * Set on each onInterceptTouchEvent. It is null before the first touch, so a long press
     * reported before then does nothing.
     */
    private RecyclerView recyclerView;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector's onTouchEvent report the tap-up as handled.
                // That return value is the click signal checked below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Finds the row under the press point. A press over a gap between rows gives null
                // and is skipped.
                View child = recyclerView != null ? recyclerView.findChildViewUnder(e.getX(), e.getY()) : null;
                if (child != null) {
                    RecyclerItemClickListener.this.listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        // The row check short-circuits first, so touches outside any row are never fed to the
        // detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, view.getChildAdapterPosition(child));
            // Returning true intercepts the gesture. The RecyclerView then sends the rest of it to
            // the empty onTouchEvent instead of scrolling or passing it to the row.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
