package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Room pictures decoded from files, down-sampled to about the asked size and cached by path.
 */
public class ImageCache {
    private static volatile ImageCache mInstance;
    private final LruCache<String, Bitmap> cache;

    public static ImageCache getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ImageCache.class) {
                if (mInstance == null) {
                    mInstance = new ImageCache();
                }
            }
        }
        return mInstance;
    }

    private ImageCache() {
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * The cached bitmap of the file, decoded on a miss; null when the file can't be decoded.
     */
    public Bitmap getSampleBitmapByPath(String path, int width, int height) {
        Bitmap b = cache.get(path);
        if (b == null) {
            b = decode(path, width, height);
            if (b != null) {
                cache.put(path, b);
            }
        }
        return b;
    }

    /**
     * Decodes the file again and caches it, replacing an older picture at the same path.
     */
    public void addBitmapToCache(String path, int width, int height) {
        Bitmap b = decode(path, width, height);
        if (b != null) {
            cache.put(path, b);
        }
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
                && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
