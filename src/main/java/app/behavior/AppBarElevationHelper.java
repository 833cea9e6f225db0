/*
 * Builds a state-list animator that animates an app bar's elevation according to its view state,
 * with each animation's length read from an integer resource. The states are checked in the order
 * they are added, so the first match wins.
 */
package app.behavior;

import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;

import com.google.android.material.appbar.AppBarLayout;

import org.zalmezo.mindsetforieltsfoundationdemo.R;

public abstract class AppBarElevationHelper {

    public static final int[] STATE_LIST_ANIMATOR_ATTRS = {android.R.attr.stateListAnimator};

    public static void setupStateListAnimator(final AppBarLayout appBarLayout, final float elevation) {
        final int duration = appBarLayout.getResources().getInteger(R.integer.app_bar_elevation_anim_duration);
        final StateListAnimator animator = new StateListAnimator();
        // An enabled bar that can lift but is not lifted animates its elevation to 0; the negative
        // attribute means that state must be absent.
        animator.addState(
                new int[]{android.R.attr.state_enabled, com.google.android.material.R.attr.state_liftable, -com.google.android.material.R.attr.state_lifted},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.0f).setDuration(duration)
        );
        // Any other enabled state, such as lifted or not liftable, animates to the given
        // elevation.
        animator.addState(
                new int[]{android.R.attr.state_enabled},
                ObjectAnimator.ofFloat(appBarLayout, "elevation", elevation).setDuration(duration)
        );
        // The empty state set matches everything left over, so a disabled bar drops to 0 at once
        // with no animation.
        animator.addState(
                new int[0],
                ObjectAnimator.ofFloat(appBarLayout, "elevation", 0.0f).setDuration(0)
        );
        appBarLayout.setStateListAnimator(animator);
    }
}
