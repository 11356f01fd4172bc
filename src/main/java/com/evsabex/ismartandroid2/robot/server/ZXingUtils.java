/*
 * Turns a string into an ARGB_8888 bitmap of a QR code of the requested size. It returns null for
 * null or empty content, for a width or height below 1, or when ZXing fails to encode.
 */
package com.evsabex.ismartandroid2.robot.server;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Encodes text into a QR-code bitmap.
 */
public class ZXingUtils {

	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			if (content == null || "".equals(content) || width < 1 || height < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// The index is row-major: pixel (x, y) sits at y * width + x, which matches
					// the stride of width passed to setPixels. Set modules become opaque black and
					// the rest opaque white.
					pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
