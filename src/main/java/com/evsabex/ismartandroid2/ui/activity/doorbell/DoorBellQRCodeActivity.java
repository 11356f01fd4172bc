/*
 * Shows a QR code for the doorbell whose mac arrives in the launching intent's extras, and lets
 * the user save it as an image. onCreate reads the mac, then init wires the back and save buttons
 * and starts QR generation. The mac is put into a JSON object, DES-encrypted via Encoder, stripped
 * of line breaks and appended to a fixed URL prefix. A background thread renders that text into a
 * 200dp square bitmap and posts it to the ImageView on the UI thread. The bitmap field is shared:
 * the generating thread writes it and savePicture reads it.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtil;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.mining.app.zxing.util.QRCodeUtil;

public class DoorBellQRCodeActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = DoorBellQRCodeActivity.class.getSimpleName();
    private ImageView imageView;
    private Button button;
    private Bitmap bitmap;
    private String mac = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doorbell_qrcode_layout);

        Bundle bd = this.getIntent().getExtras();
        // The mac extra becomes the only field of the JSON that is encrypted into the QR code.
        mac = bd.getString("mac");

        init();
    }

    private void init(){
        findViewById(R.id.backBtn).setOnClickListener(this);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.doorbell_weixin));
        // The edit button of the shared title bar is hidden with INVISIBLE, so it keeps its space
        // in the layout.
        findViewById(R.id.editBtn).setVisibility(View.INVISIBLE);
        imageView = (ImageView)findViewById(R.id.qrcode);
        button = (Button)findViewById(R.id.save_btn);
        button.setOnClickListener(this);

        // Generation starts only after imageView is bound, because the posted result writes into
        // it.
        craeteQRCode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backBtn:
                this.finish();
                break;
            case R.id.save_btn:
                savePicture();
                break;
            default:
                break;
        }
    }

    /*
    *保存
    */
    private void savePicture() {

        // The name is qr_ followed by the current epoch milliseconds, so each save gets its own
        // file name.
        final String fname = "qr_" + System.currentTimeMillis() + ".jpg";
        QRCodeUtil.savePicture(DoorBellQRCodeActivity.this, bitmap, fname);
        SystemUtil.toast(this, this.getString(R.string.save_success), Toast.LENGTH_SHORT);
    }

    private void craeteQRCode(){
        JSONObject object = new JSONObject();
        object.put("mac",mac);
        String ss ;
        String device_Code = null;
        try {

            ss= Encoder.encryptDES(object.toJSONString());
            // The alternation matches CRLF, CR and LF, so the encrypted text becomes one
            // continuous segment of the URL.
            device_Code = ss.replaceAll("(\r\n|\r|\n|\n\r)","");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If encryption throws, device_Code stays null and the concatenation below appends the
        // text "null".
        GLog.i(TAG,"-------device_Code:"+device_Code);
        String content = "http://weixin.qq.com/r/USng_CvEwXa_rW_b93xD-"+device_Code;

        new Thread(new Runnable() {
            @Override
            public void run() {

                // dip2px turns 200dp into pixels for the screen density, so the code has the same
                // physical size on every device.
                bitmap = QRCodeUtil.createQRImage(content, ConvertUtil.dip2px(DoorBellQRCodeActivity.this, 200),
                        ConvertUtil.dip2px(DoorBellQRCodeActivity.this, 200), null);
                // When rendering returns null, nothing is posted and the image view stays empty.
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //必须在原来的线程中在改变UI，否则会报错。
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
