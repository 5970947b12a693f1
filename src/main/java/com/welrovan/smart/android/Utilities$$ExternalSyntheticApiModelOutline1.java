/*
 * Static pass-through helpers that forward each call unchanged to one method on the given object,
 * holding no state of their own. They cover elevation, state-list animators, outline providers and
 * outline clipping on two floating action button types and a circle image view, plus cancelling a
 * notification by key through the service. No call depends on another having run first, and none
 * checks its arguments, so a null target throws NullPointerException.
 */
package com.welrovan.smart.android;

import android.animation.StateListAnimator;
import android.view.ViewOutlineProvider;

import com.welrovan.smart.android.core.view.CircleImageView;
import com.welrovan.smart.android.core.view.FloatingActionButton;
import com.welrovan.smart.android.screenlock.NLService;

public final class Utilities$$ExternalSyntheticApiModelOutline1 {
    /**
     * Returns whatever elevation the core-package button currently reports.
     */
    public static float getButtonElevation(FloatingActionButton floatingActionButton) {
        return floatingActionButton.getElevation();
    }

    /**
     * Takes the news-package button type; the core-package button goes through getButtonElevation
     * instead.
     */
    public static float getNewsButtonElevation(com.welrovan.smart.android.news.FloatingActionButton floatingActionButton) {
        return floatingActionButton.getElevation();
    }

    public static void setViewOutlineProvider(CircleImageView circleImageView, ViewOutlineProvider viewOutlineProvider) {
        circleImageView.setOutlineProvider(viewOutlineProvider);
    }

    public static void setButtonElevation(FloatingActionButton floatingActionButton, float elevation) {
        floatingActionButton.setElevation(elevation);
    }

    public static void setButtonStateListAnimator(FloatingActionButton floatingActionButton, StateListAnimator stateListAnimator) {
        floatingActionButton.setStateListAnimator(stateListAnimator);
    }

    public static void setButtonOutlineProvider(FloatingActionButton floatingActionButton, ViewOutlineProvider viewOutlineProvider) {
        floatingActionButton.setOutlineProvider(viewOutlineProvider);
    }

    /**
     * Clipping follows the outline supplied by the view's outline provider, so it is normally
     * paired with setButtonOutlineProvider.
     */
    public static void setButtonClipToOutline(FloatingActionButton floatingActionButton, boolean clipToOutline) {
        floatingActionButton.setClipToOutline(clipToOutline);
    }

    public static void setNewsButtonElevation(com.welrovan.smart.android.news.FloatingActionButton floatingActionButton, float elevation) {
        floatingActionButton.setElevation(elevation);
    }

    public static void setNewsButtonStateListAnimator(com.welrovan.smart.android.news.FloatingActionButton floatingActionButton, StateListAnimator stateListAnimator) {
        floatingActionButton.setStateListAnimator(stateListAnimator);
    }

    public static void setNewsButtonOutlineProvider(com.welrovan.smart.android.news.FloatingActionButton floatingActionButton, ViewOutlineProvider viewOutlineProvider) {
        floatingActionButton.setOutlineProvider(viewOutlineProvider);
    }

    /**
     * Same as setButtonClipToOutline, but for the news-package button.
     */
    public static void setNewsButtonClipToOutline(com.welrovan.smart.android.news.FloatingActionButton floatingActionButton, boolean clipToOutline) {
        floatingActionButton.setClipToOutline(clipToOutline);
    }

    /**
     * Passes the key through unchanged to the service's cancelNotification.
     */
    public static void cancelServiceNotification(NLService service, String key) {
        service.cancelNotification(key);
    }
}
