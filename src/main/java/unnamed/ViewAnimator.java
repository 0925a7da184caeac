/*
 * Wraps the ViewPropertyAnimator taken from a view when the wrapper is built. The property,
 * duration, interpolator and delay setters forward to it and return this, so calls chain, and
 * start and cancel act on the same animator. The start offset is simply the animator's start
 * delay. setListener adapts the framework Animator callbacks to a listener that receives the view
 * rather than the animation.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/** A view's property animation (ViewPropertyAnimator) with a start offset and a per-view listener. */
public class ViewAnimator {
    public final View view;
    public final ViewPropertyAnimator animator;

    public ViewAnimator(View view) {
        this.view = view;
        // view.animate() returns the view's own shared animator, so other code animating this view
        // changes the same settings.
        this.animator = view.animate();
    }

    public ViewAnimator alpha(float value) {
        animator.alpha(value);
        return this;
    }

    public ViewAnimator translationX(float value) {
        animator.translationX(value);
        return this;
    }

    public ViewAnimator translationY(float value) {
        animator.translationY(value);
        return this;
    }

    public ViewAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewAnimator setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewAnimator setOffset(long offset) {
        animator.setStartDelay(offset);
        return this;
    }

    public long getOffset() {
        return animator.getStartDelay();
    }

    /**
     * A null listener clears whatever listener the animator had. Otherwise start, end and cancel
     * are forwarded with the wrapped view, and repeat is not forwarded.
     */
    public ViewAnimator setListener(final AnimatorListener listener) {
        if (listener == null) {
            animator.setListener(null);
            return this;
        }
        animator.setListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.onAnimationStart(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.onAnimationCancel(view);
            }
        });
        return this;
    }

    public void start() {
        animator.start();
    }

    public void cancel() {
        animator.cancel();
    }
}
