/*
 * Restarts a stored animation on a stored view whenever the animation being listened to ends, so
 * that two fades can run one after the other.
 */
package app.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public final class FadeChainListener implements Animation.AnimationListener {
    public final View view;
    public final Animation animation;

    public FadeChainListener(final View view, final AlphaAnimation animation) {
        this.view = view;
        this.animation = animation;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
        // The stored field is used, not the parameter of the same name, so the view plays the
        // chained animation rather than the one that just finished.
        view.startAnimation(this.animation);
    }

    public final void onAnimationRepeat(Animation animation) {
    }
}
