/*
 * Screen for a six-digit app lock passcode that runs in one of two modes, chosen by the int extra
 * APP_LOCK_PASS. When the extra equals ACTION_KEY_DATA, the screen verifies: the entry is
 * encrypted with Encoder.encryptDES and compared with the string stored under APP_LOCK_PASS in the
 * "CONFIG" preferences, and a match finishes with result 300. Any other value, including a missing
 * extra that reads as 0, runs setup: the first entry is kept, the field clears after a second, and
 * a matching second entry is saved encrypted and finishes with KEY_SMAE. The back key never
 * finishes this screen.
 */
package com.evsabex.ismartandroid2.ui.activity.finger;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widget.PasswordInputView;

/**
 * APP锁密码界面
 */
public class AppKeyPassActivity extends Activity {

    public static final String APP_LOCK_PASS = "APP_LOCK_PASS";
    private static final String TAG ="AppKeyPassActivity";
    /**
     * Result code returned to the caller after a new passcode has been confirmed and saved.
     */
    public static final int KEY_SMAE = 100;
    /**
     * Intent extra value that switches the screen into verify mode.
     */
    public static final int ACTION_KEY_DATA =1;
    private PasswordInputView mEtPass;
    private Button mBtEdit;
    private TextView mTvTitle;
    private String mAppLockPass;
    /**
     * True while setup waits for the first of its two entries.
     */
    private boolean isFirst = true;
    private String mAppLockPassAgain;
    private SharedPreferences mSp;
    private LinearLayout mLlTitle;
    private ImageView mImageLogo;
    private TextView mTvUser;
    private TextView mTvPassTip;
    private int code;
    /**
     * Time of the last back press that showed the exit tip. It starts at 0, so the first press
     * always shows the tip.
     */
    private long firstime = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_key_pass);
        initView();
        initData();
    }

    private void initData() {
        mSp = getSharedPreferences("CONFIG",MODE_PRIVATE);
        // A missing extra gives 0, which is not ACTION_KEY_DATA, so the screen runs in setup mode.
        code = getIntent().getIntExtra(APP_LOCK_PASS, 0);
        GLog.i("dev code:" + code);
        if(code == ACTION_KEY_DATA){
            //密码解锁界面UI调整
            mLlTitle.setVisibility(View.GONE);
            mImageLogo.setVisibility(View.VISIBLE);
            mTvUser.setVisibility(View.VISIBLE);
            String loginName = mSp.getString("login_name", "");
            // Verify mode shows the stored login name, or an empty string if none is saved.
            mTvUser.setText(loginName);
        }

    }

    private void initView() {
        mImageLogo = (ImageView) findViewById(R.id.image_logo);
        mTvUser = (TextView) findViewById(R.id.tv_username);
        mLlTitle = (LinearLayout) findViewById(R.id.rel_title);

        mTvTitle = (TextView) findViewById(R.id.title);
        mTvPassTip = (TextView) findViewById(R.id.tv_password_tip);
        mTvTitle.setText(R.string.app_lock_pass_setting);

        mBtEdit = (Button) findViewById(R.id.editBtn);
        mBtEdit.setVisibility(View.INVISIBLE);
        mEtPass = (PasswordInputView) findViewById(R.id.password_text);
        mEtPass.addTextChangedListener(new TextChangeListeren());
        InputMethodManager inm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inm.showSoftInput(mEtPass, 0);
    }

    public void back(View v) {
        finish();
    }

    private class TextChangeListeren implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The check runs only at exactly six characters. Clearing the field with setText("")
            // calls this method again with length 0, which does nothing.
            if(mEtPass.getText().length() == 6){
                if(code != ACTION_KEY_DATA){
                    if(isFirst){
                        mTvPassTip.setText(R.string.input_app_lockpass_agin);
                        mAppLockPass = mEtPass.getText().toString();
                        isFirst = false;
                        // Clearing is delayed by 1000 ms on a Handler created on the UI thread.
                        // The first entry is already saved and isFirst is false, so the next six
                        // characters count as the confirmation.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mEtPass.setText("");
                            }
                        },1000);
                    }else {
                        mAppLockPassAgain= mEtPass.getText().toString();
                        // Both entries are six characters long, so this check only guards against
                        // empty values.
                        if(!mAppLockPass.equals("") && !mAppLockPassAgain.equals("")){
                            if(mAppLockPassAgain.equals(mAppLockPass)){
                                savaPass(mAppLockPassAgain);
                                setResult(KEY_SMAE);
                                finish();

                            } else {
                                Toast.makeText(AppKeyPassActivity.this,R.string.input_app_lockpass_reset,Toast.LENGTH_SHORT).show();
                                mEtPass.setText("");
                                // On a mismatch setup starts over, and the next six-digit entry
                                // replaces the first passcode.
                                isFirst = true;
                            }
                        }
                    }
                }else {
                    // The stored value is already encrypted, so the entry is encrypted too and the
                    // two encrypted strings are compared.
                    String pass = mSp.getString(APP_LOCK_PASS, "");
                    try {
                       // If encryption throws, the exception is printed and the comparison uses
                       // whatever mAppLockPass held before.
                       mAppLockPass= Encoder.encryptDES(mEtPass.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    GLog.i("dev: pass check");

                    if(pass.equals(mAppLockPass)){
                         // Result 300 tells the caller the unlock succeeded.
                         setResult(300);
                          finish();
                    }else{
                        mEtPass.setText("");
                        Toast.makeText(AppKeyPassActivity.this,R.string.pppp_status_pwd_error,Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * The passcode is stored only in encrypted form. If encryption throws, nothing is written.
     */
    private void savaPass(String Pass) {
        try {
            String pass = Encoder.encryptDES(Pass);
            GLog.i("dev pass:", "saved");
            SharedPreferences.Editor edit = mSp.edit();
            edit.putString(APP_LOCK_PASS,pass);
            // commit writes synchronously, so the value is stored before finish runs in the
            // caller's flow.
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSp = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long secondtime = System.currentTimeMillis();
            // For example, presses at 10000 ms and 11500 ms are 1500 ms apart, which is within
            // 2000, so the second press sends the task to the background. A press at 12500 ms
            // after one at 10000 ms shows the tip again.
            if (secondtime - firstime > 2000) {
                Toast.makeText(this, getResources().getString(R.string.exit_tip), Toast.LENGTH_SHORT).show();
                firstime = secondtime;
                return true;
            } else {
                // The activity is not finished: the whole task moves to the background, and the
                // event is consumed.
                moveTaskToBack(true);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
