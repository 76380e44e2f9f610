/*
 * Robolectric tests for CameraService: starting it through its static helper, binding, the
 * foreground notification and its channel, and an overlay view that appears only when overlay
 * drawing is allowed and is gone after destroy.
 */
package com.torrarix.test_plugin_demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the views added to the window manager through its Robolectric shadow, so an empty list
     * means the service added no overlay.
     */
    private List<View> overlays() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
    }

    @Test
    public void startAsksAndroidToStartTheService() {
        CameraService.start(app);
        // getNextStartedService takes the oldest start request that the application recorded, so
        // this checks that start(app) issued one aimed at CameraService.
        assertEquals(new ComponentName(app, CameraService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void bindingHandsOutTheLocalBinder() {
        CameraService service = Robolectric.setupService(CameraService.class);
        assertTrue(service.onBind(null) instanceof CameraService.LocalBinder);
    }

    @Test
    public void foregroundNotificationWithoutOverlayPermission() {
        // Only create() runs, with no start command, so the notification and any overlay checked
        // below must come from onCreate.
        ServiceController<CameraService> controller = Robolectric.buildService(CameraService.class).create();
        CameraService service = controller.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("示例虚拟摄像头", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("可移动的电脑摄像头", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.notification_icon, n.getSmallIcon().getResId());
        assertEquals("示例虚拟摄像头", n.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_NONE, app.getSystemService(NotificationManager.class)
                .getNotificationChannel(n.getChannelId()).getImportance());
        // This test never enables overlay drawing, so onCreate must add no view.
        assertTrue(overlays().isEmpty());
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void overlayShownWithPermissionAndRemovedOnDestroy() {
        // The flag must be set before create(), because the overlay is checked straight after
        // onCreate runs.
        ShadowSettings.setCanDrawOverlays(true);
        ServiceController<CameraService> controller = Robolectric.buildService(CameraService.class).create();
        assertEquals(1, overlays().size());
        View view = overlays().get(0);
        assertEquals(0xFF2E7D32, ((ColorDrawable) view.getBackground()).getColor());
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) view.getLayoutParams();
        // Width, height, x and y are compared together: a 10 by 10 view at offset (10, 10) from
        // the top-left corner.
        assertArrayEquals(new int[] {10, 10, 10, 10}, new int[] {p.width, p.height, p.x, p.y});
        assertEquals(Gravity.TOP | Gravity.LEFT, p.gravity);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
        // Masking with FLAG_NOT_FOCUSABLE checks only that bit, so other flags may also be set.
        assertEquals(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, p.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        controller.destroy();
        assertTrue(overlays().isEmpty());
    }
}
