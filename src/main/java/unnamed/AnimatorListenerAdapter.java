package unnamed;

import android.view.View;

/** AnimatorListener doing nothing on each callback; subclasses override the ones they need. */
public class AnimatorListenerAdapter implements AnimatorListener {
    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}
