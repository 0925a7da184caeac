/*
 * Groups ViewAnimator instances so they start and cancel together, sharing a duration, an
 * interpolator and a listener. start applies the shared settings to each animator and then starts
 * it. One listener adapter turns the per-animator callbacks into a single start and a single end
 * for the whole set. While running is true, add and the setters are ignored. running is cleared by
 * cancel, or by the adapter once it has counted as many ends as there are animators.
 */
package unnamed;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Iterator;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ViewAnimatorSet {
    public final ArrayList<ViewAnimator> animators;
    public boolean running;
    public Interpolator interpolator;
    public long duration = -1L;
    public final AnimatorListenerAdapter listenerAdapter = new AnimatorListenerAdapter() {
        // endedCount is compared with animators.size() to detect the end of the last animation.
        public int endedCount = 0;
        public boolean started = false;

        @Override
        public void onAnimationStart(View view) {
            if (this.started) {
                return;
            }

            this.started = true;
            if (listener != null) {
                // The set reports null as the view because the event belongs to the whole set, not
                // to one view.
                listener.onAnimationStart(null);
            }

        }

        @Override
        public void onAnimationEnd(View view) {
            ++this.endedCount;
            // For example, with three animators the third end callback notifies the listener and
            // resets the counters.
            if (this.endedCount == animators.size()) {
                if (listener != null) {
                    listener.onAnimationEnd(null);
                }

                this.reset();
            }

        }

        public void reset() {
            this.endedCount = 0;
            this.started = false;
            // finish clears running, so after a full run the set accepts add, the setters and
            // start again.
            finish();
        }
    };
    public AnimatorListener listener;

    public ViewAnimatorSet() {
        this.animators = new ArrayList<>();
    }

    public ViewAnimatorSet add(ViewAnimator animator) {
        if (!this.running) {
            this.animators.add(animator);
        }

        return this;
    }

    public void finish() {
        this.running = false;
    }

    public void start() {
        if (!this.running) {
            Iterator<ViewAnimator> iterator = this.animators.iterator();

            while (iterator.hasNext()) {
                ViewAnimator animator = iterator.next();
                // The default of -1 keeps each animator's own duration.
                if (this.duration >= 0L) {
                    animator.setDuration(this.duration);
                }

                if (this.interpolator != null) {
                    animator.setInterpolator(this.interpolator);
                }

                // The adapter is attached only when a listener is set. Without one, end events
                // never clear running, and only cancel does.
                if (this.listener != null) {
                    animator.setListener(this.listenerAdapter);
                }

                animator.start();
            }

            this.running = true;
        }
    }

    /**
     * Adds both even while running; second starts when first ends (first's offset plus its duration).
     */
    public ViewAnimatorSet playAfter(ViewAnimator first, ViewAnimator second) {
        this.animators.add(first);
        // The offset uses first's duration at the time of the call. For example, offset 100 plus
        // duration 300 gives second an offset of 400. A duration applied later by start does not
        // recompute it.
        second.setOffset(first.getOffset() + first.animator.getDuration());
        this.animators.add(second);
        return this;
    }

    public void cancel() {
        if (this.running) {
            Iterator<ViewAnimator> iterator = this.animators.iterator();

            while (iterator.hasNext()) {
                ViewAnimator animator = iterator.next();
                animator.cancel();
            }

            this.running = false;
        }
    }

    public ViewAnimatorSet setDuration(long duration) {
        if (!this.running) {
            this.duration = duration;
        }

        return this;
    }

    public ViewAnimatorSet setInterpolator(Interpolator interpolator) {
        if (!this.running) {
            this.interpolator = interpolator;
        }

        return this;
    }

    public ViewAnimatorSet setListener(AnimatorListener listener) {
        if (!this.running) {
            this.listener = listener;
        }

        return this;
    }
}
