package one.widebox.cloudinventory.components.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the camera for the scan screens: opens it on a preview surface and hands single preview
 * frames to a decode handler on request.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;
    private Handler previewHandler;
    private int previewMessage;

    /**
     * One-shot: the handler is dropped after the first frame, so a frame without a new request
     * goes nowhere. The message carries the frame bytes with the preview width and height.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewHandler != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                previewHandler = null;
            }
        }
    };

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * Opens the camera with its default parameters and shows the preview on the given surface.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * Stops the preview and drops a pending frame request.
     */
    public void stopPreview() {
        previewHandler = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Sends the next preview frame to the handler as a message with the given what.
     */
    public void requestPreviewFrame(Handler handler, int message) {
        if (camera != null) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }
}
