/*
 * Plays the platform's stock fade-in on a view, using the view's own context.
 */
package it.taldalor.utils;

import android.view.View;

public class AnimationUtils {

    public static void fadeIn(View view) {
        view.startAnimation(android.view.animation.AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
    }
}
