/*
 * Steps a settling swipe once per frame: each run advances the drag helper and reposts itself
 * while motion remains, then, if the release was a dismissal, tells the listener once.
 */
package com.google.android.material.behavior;

import android.view.View;

public final class SwipeDismissSettleRunnable implements Runnable {

    public final SwipeDismissBehavior behavior;
    public final View view;
    public final boolean notifyListener;

    public SwipeDismissSettleRunnable(final SwipeDismissBehavior behavior, final View view, final boolean notifyListener) {
        this.behavior = behavior;
        this.view = view;
        this.notifyListener = notifyListener;
    }

    @Override
    public final void run() {
        // A null drag helper ends the loop, as does a helper that has finished settling.
        if (behavior.viewDragHelper != null && behavior.viewDragHelper.continueSettling(true)) {
            view.postOnAnimation(this);
        } else if (notifyListener && behavior.listener != null) {
            behavior.listener.onDismiss(view);
        }
    }
}
