/*
 * Decodes QR codes from a live camera preview. init must run first to add the surface whose
 * callbacks drive surfaceReady. startScan and surfaceCreated may come in either order, and
 * whichever runs second attaches the holder as the preview display. stop releases the camera, and
 * the next startScan opens it again.
 */
package com.lanvitix.jb_clube.classes;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Reads a QR code with the back camera: the preview is shown in the given container, each preview
 * frame is decoded with zxing, and the first text read goes to the callback (as value[0]); the scan
 * then stops until startScan is called again.
 */
public class Scanner implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface ScannerInterface {
        void onScanned(String[] value);
    }

    private final Activity activity;
    private final FrameLayout container;
    private final ScannerInterface callback;
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceView surface;
    private Camera camera;
    /**
     * scanning gates onPreviewFrame, so frames that arrive after a hit or after stop are ignored.
     */
    private boolean surfaceReady = false;
    private boolean scanning = false;

    public Scanner(Activity activity, FrameLayout container, ScannerInterface callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
    }

    /** Puts the preview surface into the container. */
    public void init() {
        // A second call to init adds no second surface.
        if (surface != null)
            return;
        surface = new SurfaceView(activity);
        surface.getHolder().addCallback(this);
        container.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void startScan() {
        scanning = true;
        try {
            if (camera == null)
                camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera. In that case
            // nothing starts, although scanning stays true.
            if (camera == null)
                return;
            if (surfaceReady)
                camera.setPreviewDisplay(surface.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        scanning = false;
        if (camera != null) {
            // The preview callback is cleared before release, so no further frame is delivered to
            // this object.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void autoFocus() {
        // Does nothing while camera is null, that is, before startScan or after stop.
        if (camera != null)
            camera.autoFocus((success, cam) -> { });
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!scanning || data == null)
            return;
        String text = decode(data, cam.getParameters().getPreviewSize());
        if (text == null)
            return;
        // The flag is cleared before the hand-off, so frames already queued are dropped.
        // runOnUiThread lets the callback touch views whatever thread delivered the frame.
        scanning = false;
        cam.setPreviewCallback(null);
        activity.runOnUiThread(() -> callback.onScanned(new String[]{text}));
    }

    private String decode(byte[] data, Camera.Size size) {
        try {
            // Treats the frame's first width*height bytes as the luminance plane, which in the
            // default NV21 preview format are the Y values.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result r = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return r.getText();
        } catch (Exception e) {
            // A frame without a readable code throws inside zxing and yields null, and scanning
            // continues with the next frame. reset clears the reader's state between frames.
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If the camera started before the surface existed, the holder is attached here and the
        // preview restarted so that it shows.
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not stopped here. Later startScan calls only skip attaching the display.
        surfaceReady = false;
    }
}
