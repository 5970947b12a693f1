/*
 * Checks that each helper on Utilities$$ExternalSyntheticApiModelOutline1 writes its value onto
 * the view or service it is given. For both button classes this covers elevation, state list
 * animator, outline provider and clipping; the circle view gets an outline provider, and the
 * service gets one active notification cancelled by key. A last test asks the package manager
 * which services answer the notification listener intent, checking that NLService is the single
 * one and needs the bind permission. Each test builds its own views or service from the
 * application context, so the tests do not depend on their order.
 */
package com.welrovan.smart.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.StateListAnimator;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.ViewOutlineProvider;

import com.welrovan.smart.android.core.view.CircleImageView;
import com.welrovan.smart.android.core.view.FloatingActionButton;
import com.welrovan.smart.android.screenlock.NLService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    /**
     * JUnit makes a new instance for each test method, so this field is read fresh for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void coreButtonTakesElevationAnimatorOutlineAndClipping() {
        FloatingActionButton button = new FloatingActionButton(context);
        // assertSame later checks identity, so the setter must store this exact animator object.
        StateListAnimator animator = new StateListAnimator();

        Utilities$$ExternalSyntheticApiModelOutline1.setButtonElevation(button, 6f);
        Utilities$$ExternalSyntheticApiModelOutline1.setButtonStateListAnimator(button, animator);
        Utilities$$ExternalSyntheticApiModelOutline1.setButtonOutlineProvider(button, ViewOutlineProvider.BOUNDS);
        Utilities$$ExternalSyntheticApiModelOutline1.setButtonClipToOutline(button, true);

        // A delta of 0f demands exact equality, which holds because 6f is stored and read back
        // with no arithmetic.
        assertEquals(6f, Utilities$$ExternalSyntheticApiModelOutline1.getButtonElevation(button), 0f);
        assertSame(animator, button.getStateListAnimator());
        assertSame(ViewOutlineProvider.BOUNDS, button.getOutlineProvider());
        assertTrue(button.getClipToOutline());
    }

    @Test
    public void newsButtonTakesElevationAnimatorOutlineAndClipping() {
        // This is fully qualified to tell it apart from the imported core FloatingActionButton of
        // the same simple name.
        com.welrovan.smart.android.news.FloatingActionButton button =
                new com.welrovan.smart.android.news.FloatingActionButton(context);
        StateListAnimator animator = new StateListAnimator();

        Utilities$$ExternalSyntheticApiModelOutline1.setNewsButtonElevation(button, 4f);
        Utilities$$ExternalSyntheticApiModelOutline1.setNewsButtonStateListAnimator(button, animator);
        Utilities$$ExternalSyntheticApiModelOutline1.setNewsButtonOutlineProvider(button, ViewOutlineProvider.PADDED_BOUNDS);
        Utilities$$ExternalSyntheticApiModelOutline1.setNewsButtonClipToOutline(button, true);

        assertEquals(4f, Utilities$$ExternalSyntheticApiModelOutline1.getNewsButtonElevation(button), 0f);
        assertSame(animator, button.getStateListAnimator());
        assertSame(ViewOutlineProvider.PADDED_BOUNDS, button.getOutlineProvider());
        assertTrue(button.getClipToOutline());
    }

    @Test
    public void circleImageViewTakesOutlineProvider() {
        CircleImageView view = new CircleImageView(context);
        Utilities$$ExternalSyntheticApiModelOutline1.setViewOutlineProvider(view, ViewOutlineProvider.BACKGROUND);
        assertSame(ViewOutlineProvider.BACKGROUND, view.getOutlineProvider());
    }

    @Test
    public void cancelServiceNotificationRemovesOnlyThatNotification() {
        // create() runs onCreate, so the Robolectric shadow works on a started service.
        NLService service = Robolectric.buildService(NLService.class).create().get();
        Notification notification = new Notification.Builder(context, "alerts").build();
        // Different packages and ids give two distinct keys, so cancelling one can be told apart
        // from cancelling both.
        String first = shadowOf(service).addActiveNotification("com.example.mail", 1, notification);
        String second = shadowOf(service).addActiveNotification("com.example.chat", 2, notification);

        // If this call cleared every notification, active would be empty; if it did nothing, its
        // length would be 2.
        Utilities$$ExternalSyntheticApiModelOutline1.cancelServiceNotification(service, first);

        StatusBarNotification[] active = service.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(second, active[0].getKey());
    }

    @Test
    public void manifestDeclaresNLServiceAsNotificationListener() {
        // Flags 0 resolve the listener action against the manifest Robolectric loads for the app.
        List<ResolveInfo> found = context.getPackageManager()
                .queryIntentServices(new Intent(NotificationListenerService.SERVICE_INTERFACE), 0);
        // Exactly one match is required, so a second service declaring the listener action would
        // fail this test.
        assertEquals(1, found.size());
        ServiceInfo info = found.get(0).serviceInfo;
        assertEquals(NLService.class.getName(), info.name);
        // The system binds notification listeners only when the service is guarded by this
        // permission.
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", info.permission);
    }
}
