package unnamed;

import android.view.View;

/** Start, end and cancel of a view's property animation. */
public interface AnimatorListener {
    void onAnimationStart(View view);

    void onAnimationEnd(View view);

    void onAnimationCancel(View view);
}
