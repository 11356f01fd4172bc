// Stand-in for the ZXing capture demo's CaptureActivityHandler (com.mining.app.zxing): decodes
// camera preview frames with ZXing core on its own thread until one holds a barcode, then hands the
// result to the scanning activity's handleDecode(Result, Bitmap) on the main thread.
// The activity (the app's MipcaActivityCapture) is reached by that method's name, so this file
// does not depend on the app class.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler implements Camera.PreviewCallback {
    private static final int DECODE_SUCCEEDED = 1, DECODE_FAILED = 2;
    private final Activity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
        if (decodeFormats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        CameraManager.get().requestPreviewFrame(this);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        final Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.post(new Runnable() {
            public void run() {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
                try {
                    obtainMessage(DECODE_SUCCEEDED, reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)))).sendToTarget();
                } catch (ReaderException e) {
                    sendEmptyMessage(DECODE_FAILED);
                } finally {
                    reader.reset();
                }
            }
        });
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) return;
        if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(this);
        } else if (message.what == DECODE_SUCCEEDED) {
            running = false;
            try {
                // The Bitmap argument is always null in this stub, while the ZXing demo's handler
                // passes the image of the decoded frame.
                activity.getClass().getMethod("handleDecode", Result.class, Bitmap.class).invoke(activity, message.obj, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            decodeThread.join(500);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
