/*
 * A touch listener that feeds every event both to a GestureDetector, used only for double taps,
 * and to its own move tracking. Subclasses implement the three callbacks. onTouch returns true for
 * every event, so the view's own click and long-press handling never sees them.
 */
package unnamed;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports one-finger drags as moves since the last event (upward and leftward positive), their
 * end, and double taps.
 */
public abstract class DragGestureListener implements View.OnTouchListener {
    private final GestureDetector detector;
    /**
     * Coordinates of the previous event, reset on each ACTION_DOWN so a new drag does not jump.
     */
    private float lastX;
    private float lastY;

    public DragGestureListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                DragGestureListener.this.onDoubleTap();
                return true;
            }
        });
    }

    public abstract void onDrag(float x, float y);

    public abstract void onDragEnd();

    public abstract void onDoubleTap();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is previous minus current: moving the finger from y=100 to y=70 gives
                // y = 30.
                onDrag(lastX - event.getX(), lastY - event.getY());
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Fires on every lift or cancel, including plain taps and double taps with no move
                // in between.
                onDragEnd();
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what makes the later move and up events arrive here.
        return true;
    }
}
