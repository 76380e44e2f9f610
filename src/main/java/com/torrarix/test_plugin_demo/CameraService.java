/*
 * Keeps a foreground service running with a notification and, if the app may draw overlays, adds a
 * 10×10 non-focusable window near the top-left corner. start launches the service; onCreate
 * creates the binder and window manager, enters the foreground, then asks the binder to add the
 * overlay. The inner binder writes the overlay view, layout params and shown flag into the
 * service's fields, and onDestroy reads them to remove the window.
 */
package com.torrarix.test_plugin_demo;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CameraService extends Service {
    static final private String TAG = "CameraService";

    private final static String CHANNEL_NAME = "示例虚拟摄像头";
    private final static int NOTIFICATION_ID  = 1;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View overlayView;
    /**
     * Set only after addView succeeds, so onDestroy removes the view only when it was really
     * attached.
     */
    private boolean overlayShown = false;
    private LocalBinder binder;
    private LocalBroadcastManager localBroadcastManager;
    static public void start(Context context) {
        Intent intent = new Intent(context, CameraService.class);
        // From Android O, a service started this way must call startForeground soon after
        // starting, which onCreate does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
    private Notification createNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's ID and visible name are both CHANNEL_NAME, and the builder below must
            // use that same ID for the notification to post on O and later.
            NotificationChannel chan = new NotificationChannel(CHANNEL_NAME, CHANNEL_NAME, NotificationManager.IMPORTANCE_NONE);

            chan.setDescription("软件使用时的消息通知");
            NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            chan.enableLights(false);
            service.createNotificationChannel(chan);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_NAME);
        builder.setContentTitle(CHANNEL_NAME);
        builder.setContentText("可移动的电脑摄像头");
        builder.setSmallIcon(R.drawable.notification_icon);
        return builder.build();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Normally returns the binder made in onCreate; a fresh one is built only if that field is
        // still null.
        if (binder != null) {
            return binder;
        }
        return new LocalBinder(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder(this);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // windowManager is assigned before showOverlay runs because showOverlay calls addView on
        // it.
        startForeground(NOTIFICATION_ID, createNotification());
        binder.showOverlay();
    }
    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        // Without permission no view was inflated, so removeView is skipped rather than given a
        // null view.
        if (overlayShown) {
            windowManager.removeView(overlayView);
        }
        super.onDestroy();
    }
    public class LocalBinder extends Binder {
        public Context context;
        public LocalBinder(Context context){
            super();
            this.context = context;
        }
        /**
         * If overlay permission is missing, nothing is added and overlayShown stays false.
         */
        private void showOverlay() {
            if (Settings.canDrawOverlays(context)) {  // 检查是否有权限
                layoutParams = new WindowManager.LayoutParams();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }else{
                    layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                // Not focusable, so key input keeps going to other windows.
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                layoutParams.format = PixelFormat.RGBA_8888;
                layoutParams.width = 10;  // 设置悬浮窗宽度
                layoutParams.height = 10;  // 设置悬浮窗高度
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;  // 设置悬浮窗位置
                // With TOP|LEFT gravity, x and y are offsets from the top-left corner, placing the
                // 10×10 window 10 units in from each edge.
                layoutParams.x = 10;
                layoutParams.y = 10;
                // With a null parent, the window's size and position come from layoutParams, not
                // from the layout file's root.
                overlayView = LayoutInflater.from(context).inflate(R.layout.overlay_view, null);
                windowManager.addView(overlayView, layoutParams);
                overlayShown = true;
            }
        }
    }
}
