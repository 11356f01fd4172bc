/*
 * Full-screen crop step: it decodes the image at inUri, shows it in an ImageCut view, and on Done
 * writes the clipped bitmap as PNG to outUri, then returns RESULT_OK. File URIs are decoded with a
 * sample size fitted to the screen and rotated by their EXIF orientation; other URIs are loaded
 * through MediaStore. The clip is passed to saveBitmap through the static bitmap field.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;

import com.evsabex.ismartandroid2.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CutPicActivity extends Activity implements OnClickListener {


	/**
	 * Static, so the clipped image outlives this activity instance; onClick sets it just before
	 * saveBitmap reads it.
	 */
	public static Bitmap bitmap;
	private ImageCut imageCut;
	private Uri outUri;
	private Uri inUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_pic);
		// -1 is MATCH_PARENT for both sides, which makes the window fill the screen.
		getWindow().setLayout(-1, -1);
		imageCut = (ImageCut) findViewById(R.id.cut_pic_view);
		findViewById(R.id.btn_done).setOnClickListener(this);

		Intent intent = getIntent();
		outUri = intent.getParcelableExtra("outUri");
		inUri = intent.getParcelableExtra("inUri");
		imageCut.setImageBitmap(decodeUriAsBitmap(inUri));
		// Runs after the bitmap is set, so that the view is set up with the image it will crop.
		imageCut.setupView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_done) {
			bitmap = imageCut.onClip();
			saveBitmap();
			setResult(RESULT_OK);
			finish();
		}
	}

	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		String path = uri.getPath();
		if ("file".equals(uri.getScheme())) {
			BitmapFactory.Options options = new BitmapFactory.Options();

			// The first pass reads only the dimensions into options and leaves the image itself
			// unloaded.
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false;
			int w = options.outWidth;
			int h = options.outHeight;
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int hh = dm.heightPixels;
			int ww = dm.widthPixels;
			float hf = hh;
			float wf = ww;
			int be = 1;
			// the image's long side is scaled against the matching screen side
			if (w > h && w > hf) {
				be = (int) (options.outWidth / hf);
			} else if (w < h && h > wf) {
				be = (int) (options.outHeight / wf);
			}

			// A square image, or one that already fits, keeps a sample size of 1.
			options.inSampleSize = be > 0 ? be : 1;

			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				// Only file URIs get the EXIF rotation, since that needs a file path.
				int degree = getBitmapDegree(path);
				bitmap = rotateBitmapByDegree(bitmap, degree);
			}

		} else {
			try {
				bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),
						uri);

			} catch (FileNotFoundException e) {
				bitmap = null;
				e.printStackTrace();
			} catch (IOException e) {
				bitmap = null;
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	public void saveBitmap() {
		File file = new File(outUri.getPath());
		// Any old crop is removed first, so the new PNG is written to a fresh file.
		if (file.exists()) {
			file.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 读取图片的旋转的角度
	 *
	 * @param path 图片绝对路径
	 * @return 图片的旋转角度
	 */
	private int getBitmapDegree(String path) {
		// Orientations other than the three rotations, and any failure to read the EXIF data, give
		// 0 degrees.
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm
	 *            需要旋转的图片
	 * @param degree
	 *            旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		// When memory runs out, createBitmap fails, and the original bitmap is returned without
		// rotation.
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		if (returnBm == null) {
			returnBm = bm;
		}
		// The source is recycled only when a new bitmap was made, so callers must use only the
		// returned bitmap.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	@Override
	public void finish() {
		super.finish();
		// Plays the exit animation when the activity closes, with no enter animation.
		overridePendingTransition(0, R.anim.living_translate_out);
	}
}
