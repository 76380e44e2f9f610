package com.torrarix.test_plugin_demo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
