/*
 * Shows video on a SurfaceView by one of two paths. When the surface is created, surfaceCreated
 * sets up an H.264 MediaCodec decoder bound to it; hardDecodeImage then pushes compressed frames
 * in and renders whatever output is ready. drawImage instead copies an already-decoded pixel
 * buffer into a reusable Bitmap and scales it onto the canvas. The decoder and the surfaceReady
 * flag are set in surfaceCreated and cleared in surfaceDestroyed.
 */
package com.rallaria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Video surface of the playback screen. hardDecodeImage feeds H.264 to a MediaCodec decoder that
 * renders onto this surface; drawImage draws a software-decoded image of the given size.
 */
public class StreamView extends SurfaceView implements SurfaceHolder.Callback2 {

    private final Bitmap.Config mConfig;
    private Bitmap mBitmap;
    private MediaCodec mDecoder;
    private volatile boolean surfaceReady;
    private boolean forceSoftwareDecode;
    private long mFrameIndex;

    public StreamView(Context context, Bitmap.Config config) {
        super(context);
        mConfig = config;
        getHolder().addCallback(this);
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public boolean isHWDecoderSupported() {
        return !forceSoftwareDecode && mDecoder != null;
    }

    public void setForceSoftwareDecode(boolean force) {
        forceSoftwareDecode = force;
    }

    public boolean hardDecodeImage(byte[] data, int len) {
        try {
            // Waits up to 10 ms for a free input buffer, since the timeout is in microseconds. If
            // none frees up, the frame is dropped and false is returned.
            int in = mDecoder.dequeueInputBuffer(10000);
            if (in < 0) {
                return false;
            }
            ByteBuffer buffer = mDecoder.getInputBuffer(in);
            buffer.clear();
            buffer.put(data, 0, len);
            // Timestamps come from a counter: frame n gets n*1000 microseconds, so the first frame
            // is stamped 0 and the third 2000.
            mDecoder.queueInputBuffer(in, 0, len, mFrameIndex++ * 1000, 0);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int out;
            // Drains every output buffer that is ready right now, without waiting, and renders
            // each one to the surface. A frame that is still decoding is shown on a later call.
            while ((out = mDecoder.dequeueOutputBuffer(info, 0)) >= 0) {
                mDecoder.releaseOutputBuffer(out, true);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void drawImage(ByteBuffer image, int width, int height) {
        if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
            mBitmap = Bitmap.createBitmap(width, height, mConfig);
        }
        // copyPixelsFromBuffer reads from the buffer's position, so rewinding lets a reused buffer
        // be drawn again. The buffer must hold width*height pixels in mConfig's format; for
        // example, 1280x720 at ARGB_8888 is 3,686,400 bytes.
        image.rewind();
        mBitmap.copyPixelsFromBuffer(image);
        Canvas canvas = getHolder().lockCanvas();
        // lockCanvas gives null when the surface is unavailable, and the frame is then skipped.
        if (canvas != null) {
            canvas.drawBitmap(mBitmap, null, new Rect(0, 0, getWidth(), getHeight()), null);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mDecoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            mDecoder.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720),
                    holder.getSurface(), null, 0);
            mDecoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // With no decoder, isHWDecoderSupported reports false, yet surfaceReady below is still
            // set, so the drawImage path can run.
            mDecoder = null;
        }
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
    }
}
