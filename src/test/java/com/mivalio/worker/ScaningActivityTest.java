/*
 * Checks that ScaningActivity decodes a QR code from a camera preview frame and returns its text
 * as the "code" extra with RESULT_OK, and keeps scanning on a frame without one. setUp builds the
 * activity and fires surfaceCreated on each holder callback, which the tests rely on for
 * activity.camera. The frame helper builds NV21 frames at the camera's preview size.
 */
package com.mivalio.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class ScaningActivityTest {

    private ScaningActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ScaningActivity.class).setup().get();
        // The system reports the preview surface as created; Robolectric's holder does not.
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Iterates over a copy, so callbacks that change the holder's callback list during
        // surfaceCreated cannot disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    @Test
    public void frameWithQrCodeReturnsItsText() throws Exception {
        shadowOf(activity.camera).invokePreviewCallback(frame("YT1234567890"));

        // A decoded frame both finishes the activity and sets its result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("YT1234567890", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void frameWithoutCodeKeepsScanning() throws Exception {
        Camera camera = activity.camera;
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(activity.isFinishing());

        // The same camera still handles frames after the empty one, so its result shows scanning
        // went on.
        shadowOf(camera).invokePreviewCallback(frame("9787111213826"));
        assertEquals("9787111213826", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }

    /**
     * An NV21 frame of the camera's preview size: white, with a QR code of text (if not null)
     * copied into its luminance plane.
     */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = activity.camera.getParameters().getPreviewSize();
        // NV21 holds a full-resolution luminance plane followed by interleaved chroma at a quarter
        // of the samples, for example 640 x 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
        // A chroma value of 128 means no colour, so the frame is plain grey-scale.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (text != null) {
            BitMatrix matrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            // Centers the code; with a 640-wide preview and a 300-wide matrix, left is 170.
            int left = (size.width - matrix.getWidth()) / 2;
            int top = (size.height - matrix.getHeight()) / 2;
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    if (matrix.get(x, y)) {
                        // Dark modules set luminance to 0 on the white background.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
