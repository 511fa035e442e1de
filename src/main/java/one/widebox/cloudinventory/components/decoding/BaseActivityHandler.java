/*
 * Links the camera to a ZXing decoder across two threads. The constructor starts a decode thread
 * and the preview, then requests one frame. CameraManager sends that frame to DecodeHandler, which
 * decodes it and posts success or failure back to this handler. Each failure requests another
 * frame, so scanning repeats until a code is read. CameraManager.init and openDriver must have run
 * first, because the constructor calls CameraManager.get() straight away.
 */
package one.widebox.cloudinventory.components.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

import one.widebox.cloudinventory.components.camera.CameraManager;

/**
 * Shared logic of the scan screens' handlers. Runs on the main looper: preview frames go to a
 * decode thread; a hit is passed to handleDecode, a miss requests the next frame. After a hit no
 * frame is requested until restartPreviewAndDecode.
 */
public abstract class BaseActivityHandler extends Handler {

    /**
     * DECODE is sent to the decode thread; the other two codes come back to this handler.
     */
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final HandlerThread decodeThread;
    private final Handler decodeHandler;

    protected BaseActivityHandler(Vector<BarcodeFormat> decodeFormats, String characterSet) {
        // Bound to the main looper, so handleDecode and drawViewfinder run on the UI thread
        // whichever thread creates this handler.
        super(Looper.getMainLooper());
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        // getLooper waits until the thread has its looper ready, so the thread must be started
        // first.
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, decodeFormats, characterSet);
        CameraManager.get().startPreview();
        // The request is one-shot: exactly one frame reaches decodeHandler, and later frames come
        // only after DECODE_FAILED or restartPreviewAndDecode.
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
    }

    /**
     * Gets each decoded result on the main thread.
     */
    protected abstract void handleDecode(Result result);

    protected abstract void drawViewfinder();

    @Override
    public void handleMessage(Message message) {
        // A success does not request another frame; scanning resumes only when
        // restartPreviewAndDecode is called.
        if (message.what == DECODE_SUCCEEDED) {
            handleDecode((Result) message.obj);
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Requests the next frame and redraws the overlay, called once a hit has been handled.
     */
    public void restartPreviewAndDecode() {
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        drawViewfinder();
    }

    public void quitSynchronously() {
        // stopPreview also clears the pending frame request, so no new DECODE reaches the thread
        // while it shuts down.
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            // Waits for the decode thread to end; an interrupt ends the wait early.
            decodeThread.join();
        } catch (InterruptedException e) {
        }
        // Removes results the last decode may have posted, so none reaches a screen that is
        // closing.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    /**
     * Runs on the decode thread: decodes the whole NV21 frame (message obj, arg1 width, arg2
     * height) and reports the outcome to the activity handler.
     */
    private static final class DecodeHandler extends Handler {

        private final Handler activityHandler;
        /**
         * One reader per decode thread, reused for every frame; the reset in finally clears its
         * state whether decoding threw an exception or not.
         */
        private final MultiFormatReader reader = new MultiFormatReader();

        DecodeHandler(Looper looper, Handler activityHandler, Vector<BarcodeFormat> decodeFormats,
                      String characterSet) {
            super(looper);
            this.activityHandler = activityHandler;
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // Without formats the usual product codes and QR codes are read.
            Collection<BarcodeFormat> formats = decodeFormats != null ? decodeFormats : Arrays.asList(
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
                    BarcodeFormat.CODABAR, BarcodeFormat.QR_CODE);
            // POSSIBLE_FORMATS limits which barcode readers MultiFormatReader tries.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            if (characterSet != null) {
                hints.put(DecodeHintType.CHARACTER_SET, characterSet);
            }
            reader.setHints(hints);
        }

        @Override
        public void handleMessage(Message message) {
            int width = message.arg1;
            int height = message.arg2;
            // The crop is the whole frame (offset 0,0 with the full width and height), and false
            // means no horizontal flip; only the luminance bytes at the start of the frame are
            // read.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj,
                    width, height, 0, 0, width, height, false);
            Result result = null;
            try {
                // decodeWithState uses the hints set in the constructor; a ReaderException means
                // no code was found and leaves result null.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
            } finally {
                reader.reset();
            }
            // Exactly one reply is sent per frame, so the main handler always learns the outcome
            // and the loop can continue.
            if (result != null) {
                activityHandler.obtainMessage(DECODE_SUCCEEDED, result).sendToTarget();
            } else {
                activityHandler.sendEmptyMessage(DECODE_FAILED);
            }
        }
    }
}
