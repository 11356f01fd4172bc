package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * Bitmaps cached by key. A key is "image" or "image,width": image is a resource id (digits) or a
 * file path; with a width the bitmap is scaled to it, keeping its aspect ratio. A miss decodes the
 * image; a missing image gives null.
 */
public class LruCacheManager {
    private static volatile LruCacheManager mInstance;
    private final Context context;
    private final LruCache<String, Bitmap> cache;

    public static LruCacheManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LruCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new LruCacheManager(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    private LruCacheManager(Context context) {
        this.context = context;
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public Bitmap get(String key) {
        Bitmap b = cache.get(key);
        if (b == null) {
            b = decode(key);
            if (b != null) {
                cache.put(key, b);
            }
        }
        return b;
    }

    public void remove(String key) {
        cache.remove(key);
    }

    private Bitmap decode(String key) {
        String[] parts = key.split(",");
        Bitmap b = NumberUtil.isNumber(parts[0])
                ? BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(parts[0]))
                : BitmapFactory.decodeFile(parts[0]);
        if (b != null && parts.length > 1) {
            int width = Integer.parseInt(parts[1]);
            if (width > 0 && width != b.getWidth()) {
                b = Bitmap.createScaledBitmap(b, width, Math.max(1, b.getHeight() * width / b.getWidth()), true);
            }
        }
        return b;
    }
}
