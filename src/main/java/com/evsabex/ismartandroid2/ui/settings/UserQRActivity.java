/*
 * Shows a QR code for the current user and lets it be saved as an image. startAppKey fetches a
 * JSON object from RemoteUserService; on success, queryPublicQR looks up a URL for this package,
 * and craeteQRCode encodes the URL plus that whole object. The code image is built on a worker
 * thread. Then, on the UI thread, addTextToBitmap draws the object's userName beneath it, and the
 * result is shown and kept in bitmap for savePicture.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteUserService;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.mining.app.zxing.util.QRCodeUtil;

public class UserQRActivity extends Activity implements View.OnClickListener {
	private static final String TAG = UserQRActivity.class.getSimpleName();
	private TextView mTvTitle;
	private ImageButton mBack;
	private Button mEditBt;
	private ImageView imageView;
	private Button button;
	/**
	 * Set first by the worker thread, then replaced on the UI thread by the captioned copy;
	 * savePicture passes whatever it holds at that moment, which is null before the image is
	 * ready.
	 */
	private Bitmap bitmap;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_qr);

		init();
	}

	private void init() {
		mBack = (ImageButton) findViewById(R.id.backBtn);
		mTvTitle = (TextView) findViewById(R.id.title);
		mTvTitle.setText(getString(R.string.my_qrcode));
		mEditBt = (Button) findViewById(R.id.editBtn);
		// INVISIBLE hides the edit button but keeps its layout space.
		mEditBt.setVisibility(View.INVISIBLE);
		imageView = (ImageView) findViewById(R.id.qrcode);
		button = (Button) findViewById(R.id.save_btn);
		button.setOnClickListener(this);
		mBack.setOnClickListener(this);
		startAppKey();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.save_btn:
			savePicture();
			break;
		}
	}

	private void startAppKey() {
		RemoteUserService.startAppkey(new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				SystemUtil.toast(UserQRActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// A null body or a false "result" ends the chain silently, with no toast.
				if (content != null) {
					JSONObject jresult = JSON.parseObject(content);
					if (jresult.getBoolean("result")) {
						// The whole reply object is passed on; it becomes part of the QR content
						// and supplies the caption's userName.
						queryPublicQR(jresult);
					}
				}
			}
		});
	}

	private void queryPublicQR(final JSONObject object) {
		GLog.i(TAG, "-------packagerName:" + getPackageName());
		RemoteUserService.queryPublicQR(getPackageName(), new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				SystemUtil.toast(UserQRActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				JSONObject jsonResult = JSON.parseObject(content);
				if (jsonResult.getBoolean("result")) {
					JSONArray jArray = jsonResult.getJSONArray("value");
					// Only the first entry's "url" is used; an empty array leaves the image blank
					// without a message.
					if (jArray.size() > 0) {
						String result = jArray.getJSONObject(0).getString("url");
						craeteQRCode(result, object);
					}
				} else {
					SystemUtil.toast(UserQRActivity.this, R.string.network_error, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	private void craeteQRCode(String strWeChat, final JSONObject object) {
		GLog.i(TAG, "-------WeChat_public:" + strWeChat + "   object:" + object.toJSONString());

		// The content is the URL, then "--", then the full JSON text of the startAppkey reply; for
		// example, "u" and {"a":1} give u--{"a":1}.
		final String content = strWeChat
				+ "--"
				+ object.toJSONString();
		final String userName =object.getString("userName");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Encoding runs off the UI thread; the image is 200 dp square, converted to
				// pixels.
				bitmap = QRCodeUtil.createQRImage(content, ConvertUtil.dip2px(UserQRActivity.this, 200),
						ConvertUtil.dip2px(UserQRActivity.this, 200), null);
				if (bitmap != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Captioning and display happen on the UI thread; if addTextToBitmap
							// returns null, the view is cleared and bitmap becomes null.
							bitmap = addTextToBitmap(bitmap, userName);
							imageView.setImageBitmap(bitmap);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Returns a new white bitmap with src drawn 40 px down and the title wrapped into centred
	 * lines below it, or null if drawing throws.
	 */
	private Bitmap addTextToBitmap(Bitmap src, String title) {
		int width = src.getWidth();
		int height = src.getHeight();
		int textSize = 6;
		int y = 40;

		// Characters per line at text size 35: a 600 px wide code gives (600 - 6) / 35 = 16, and a
		// 20-character name then needs 20 / 16 + 1 = 2 lines, since the next line rounds the
		// division up.
		int lineMaxNum = (width - textSize) / 35;
		int lineNum = title.length() / lineMaxNum + (title.length() % lineMaxNum == 0 ? 0 : 1);
		// Extra height is y + 6 * lines * 6 + 6: the code is drawn at y = 40 and, for 2 lines, 78 px
		// more lie below it.
		Bitmap bitmap = Bitmap.createBitmap(width, height + y + 6 * lineNum * textSize + 6, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(src, 0, y, null);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setColor(Color.BLACK);
			p.setTextSize(35);
			p.setTextAlign(Paint.Align.CENTER);
			// The first baseline is 30 px below the code, and each further line is 36 px lower, about
			// one text size of 35.
			int h = y + height + 5 * textSize;
			for (int i = 0; i < lineNum; i++) {
				int beginIndex = i * lineMaxNum;
				// The last line ends at the title's length: with 16 per line, a 20-character name
				// splits into 0..16 and 16..20.
				int endIndex = beginIndex + lineMaxNum > title.length() ? title.length() : beginIndex + lineMaxNum;
				String lineStr = title.substring(beginIndex, endIndex);
				// Align.CENTER makes x the centre of each line, so width / 2 centres the text on
				// the image.
				canvas.drawText(lineStr, width / 2, h, p);
				h += 36;
			}
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			bitmap = null;
			e.getStackTrace();
		}
		return bitmap;
	}

	private void savePicture() {
		// The millisecond timestamp gives each save its own file name.
		String fileName = "qr_" + System.currentTimeMillis() + ".jpg";
		QRCodeUtil.savePicture(UserQRActivity.this, bitmap, fileName);
		SystemUtil.toast(UserQRActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT);
	}

}
