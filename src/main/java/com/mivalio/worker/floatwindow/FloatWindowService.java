/*
 * Shows one overlay window at a time, either the small counter or the big panel, both placed with
 * the same layout params. onCreate builds both views, attaches the small one and starts a refresh
 * that re-posts itself each second to rewrite the count from LoginManager's waiting-order list.
 * Click listeners swap the two windows, and onDestroy stops the refresh and detaches whichever
 * window is still attached.
 */
package com.mivalio.worker.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mivalio.worker.MainActivity;
import com.mivalio.worker.R;
import com.mivalio.worker.utils.LoginManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 悬浮窗服务
 * <p>
 * While it runs, a small floating window over other apps shows how many orders wait to be taken.
 * Tapping it opens the big window; there, tapping the window brings MainActivity to the front and
 * "back" returns to the small one. The count is read again every second.
 */
public class FloatWindowService extends Service {

    private static final long REFRESH_MS = 1000;

    /**
     * Created while the service is constructed on the main thread, so refresh runs there and may
     * touch the views.
     */
    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private View smallWindow, bigWindow;
    private TextView percent;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Recounts from storage on every tick instead of caching, then schedules the next
            // tick; only removeCallbacks in onDestroy breaks this chain.
            percent.setText(String.valueOf(getWaitOrderCount()));
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Without the overlay permission no window can be shown, so the service ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            stopSelf();
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Both windows share these params, so the big window takes the small one's place at the
        // right edge, vertically centred.
        params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        LayoutInflater inflater = LayoutInflater.from(this);
        smallWindow = inflater.inflate(R.layout.float_window_small, null);
        percent = (TextView) smallWindow.findViewById(R.id.percent);
        smallWindow.findViewById(R.id.small_window_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing before adding keeps exactly one window attached; adding a view that is
                // already attached would throw.
                windowManager.removeView(smallWindow);
                windowManager.addView(bigWindow, params);
            }
        });

        bigWindow = inflater.inflate(R.layout.float_window_big, null);
        bigWindow.findViewById(R.id.big_window_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FloatWindowService.this, MainActivity.class);
                // NEW_TASK is needed to start an activity from a service context; REORDER_TO_FRONT
                // brings an existing MainActivity forward instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });
        bigWindow.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                windowManager.removeView(bigWindow);
                windowManager.addView(smallWindow, params);
            }
        });

        windowManager.addView(smallWindow, params);
        handler.post(refresh);
    }

    /**
     * The distinct ids in LoginManager's comma-separated list of orders waiting to be taken.
     */
    private int getWaitOrderCount() {
        // Duplicates and blank entries do not count: "3,5,,3 " splits into 3, 5, an empty entry
        // and "3 ", which trims to the set {3, 5}, giving 2; an empty string gives 0.
        Set<String> ids = new HashSet<String>();
        for (String id : LoginManager.getInstance(getApplicationContext()).getWaitOrderIDs_String().split(",")) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        return ids.size();
    }

    @Override
    public void onDestroy() {
        // After the early stopSelf in onCreate, windowManager is still null, so only the callback
        // removal runs.
        handler.removeCallbacks(refresh);
        if (windowManager != null) {
            for (View window : new View[]{smallWindow, bigWindow}) {
                if (window.getParent() != null) {
                    windowManager.removeView(window);
                }
            }
        }
        super.onDestroy();
    }
}
