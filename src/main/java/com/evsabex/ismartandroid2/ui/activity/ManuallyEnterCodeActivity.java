/*
 * Lets the user type a product code by hand and looks it up through the remote control service,
 * opening AddProductDeviceActivity with the returned code when the lookup succeeds. The lookup in
 * netCheck starts from either the keyboard action or the OK button. It shows a progress dialog
 * that the asynchronous callbacks dismiss. onDestroy nulls that dialog field, and the callbacks
 * test it to skip any work once the activity is gone. A one-shot layout listener places the code
 * label over the image after its size is known.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.evsabex.ismartandroid2.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 手动输入二维码返回商品编号
 * 
 */
public class ManuallyEnterCodeActivity extends Activity implements
		View.OnClickListener {
	private ImageView imgLight;

	private TextView textCode;

	private EditText editText;

	private Button okBtn;

	/**
	 * Shared with the response callbacks; null means no lookup is showing or the activity was
	 * destroyed.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manuallyentercode_activity);
		imgLight = (ImageView) findViewById(R.id.imgLight);
		textCode = (TextView) findViewById(R.id.textCode);
		editText = (EditText) findViewById(R.id.editText);
		okBtn = (Button) findViewById(R.id.okBtn);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					// Runs on every editor action, whatever actionId is; returning false keeps the
					// default keyboard handling.
					netCheck();
				return false;
			}
		});
		imgLight.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int[] location = new int[2];
						int bluePicHeight = imgLight.getHeight();
						int bluePicWidth = imgLight.getWidth();
						imgLight.getLocationOnScreen(location);
						// Removed on first call, so the label is positioned once, after sizes are
						// measured.
						imgLight.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						Paint paint = new Paint();
						paint.setStrokeWidth(0);
						paint.setTypeface(Typeface.DEFAULT);
						paint.setTextSize(getResources().getDimension(
								R.dimen.manually_enter_code_activity));
						float textWidth = paint
								.measureText(getString(R.string.enter_code));
						AbsoluteLayout.LayoutParams textCodeParams = (AbsoluteLayout.LayoutParams) textCode
								.getLayoutParams();
						// Centres the label using the measured width of the enter_code text, e.g.
						// image width 400 and text width 120 give x = 200 - 60 = 140.
						textCodeParams.x = (int) (bluePicWidth / 2 - textWidth / 2);
						// Puts the label at 74.5% of the image height, e.g. 400 gives y = 298.
						textCodeParams.y = (int) (bluePicHeight * 0.745);
						textCode.setLayoutParams(textCodeParams);
						textCode.setVisibility(View.VISIBLE);
					}
				});
		backBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgLight = null;
		textCode = null;
		editText = null;
		okBtn = null;
		progressDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.okBtn:
			netCheck();
			break;
		}

	}

	private void netCheck() {
		// Empty input only shows a toast; no request is sent.
		if (editText.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), R.string.zq_code_query,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Indeterminate and not cancelable, so input is blocked until a callback dismisses it.
		progressDialog = ProgressDialog.show(ManuallyEnterCodeActivity.this,
				getResources().getString(R.string.zq_code_query), getResources()
						.getString(R.string.please_wait), true, false);
		RemoteDeviceControlService.getinstance().queryCodes(
				editText.getText().toString(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final int statusCode, final String content) {
						try {
							// The activity was destroyed before the reply arrived, so nothing is
							// touched.
							if (progressDialog == null) {
								return;
							}
							progressDialog.dismiss();
							// A reply that is not valid JSON or lacks these keys ends in the catch
							// below, after the dialog is already dismissed.
							if (new JSONObject(content).getBoolean("result")) {
								String bardCode = new JSONObject(content)
										.getString("qrCode");
								Intent i = new Intent();
								// The returned qrCode travels under the "barcode" extra key.
								i.putExtra("barcode", bardCode);
								i.setClass(ManuallyEnterCodeActivity.this,
										AddProductDeviceActivity.class);
								startActivity(i);
								// Closes this screen, so going back from the next screen skips it.
								finish();
							} else {
								Toast.makeText(getApplicationContext(), R.string.device_not_exist ,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (progressDialog == null) {
							return;
						}
						// Any transport failure gives the same load_fail message.
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(),
								R.string.load_fail, Toast.LENGTH_LONG).show();
					}

				});
	}
}
