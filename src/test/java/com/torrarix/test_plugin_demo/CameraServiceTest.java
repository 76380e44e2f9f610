package com.torrarix.test_plugin_demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CameraServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startAsksAndroidToStartTheService() {
        CameraService.start(app);
        assertEquals(new ComponentName(app, CameraService.class),
                shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void bindingHandsOutTheLocalBinder() {
        CameraService service = Robolectric.setupService(CameraService.class);
        assertTrue(service.onBind(null) instanceof CameraService.LocalBinder);
    }

    @Test
    public void foregroundNotificationAndLeavesItOnDestroy() {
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
        controller.destroy();
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
