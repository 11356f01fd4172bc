/*
 * Collects an email address, a phone number and a problem description from the user, then sends
 * them by mail on a background thread. A text file of stored app data goes with the mail as an
 * attachment. Each text field has a text watcher that copies its trimmed text into the matching
 * string field and shows or hides that field's clear button. Focus listeners hide the clear button
 * when the field loses focus. The send button needs a non-empty email and uses isSend to ignore
 * further taps while a send is running; the worker thread clears the flag and dismisses the
 * loading dialog when it finishes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.FileOperation;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SendMailManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.SysData;
import com.evsabex.ismartandroid2.ui.widge.LoadDialog;

import java.io.BufferedWriter;

public class SendMailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty and is replaced by the "userName" extra when the launching intent has extras.
     * It is used both in the mail body and as the attachment file name.
     */
    private String userName = "";

    private EditText emailEt, phoneEt, questionEt;
    private ImageButton mClearName, mClearPwd, mClearQuestion;
    private Button sendBtn;
    private LoadDialog loadDialog;
    /**
     * These three fields hold the trimmed text copied by the watchers in afterTextChanged.
     * sendMail reads them instead of the views, so they must stay in step with the EditTexts.
     */
    private String email = "";
    private String phone = "";
    private String question = "";
    /**
     * Set on the UI thread just before the worker starts and cleared by the worker after sendMain
     * returns. While it is true, a tap on send does nothing beyond the email check.
     */
    private boolean isSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendmail_layout);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userName = bundle.getString("userName");
        }

        initView();
    }

    private void initView() {
        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        emailEt = (EditText) findViewById(R.id.account_email);
        phoneEt = (EditText) findViewById(R.id.account_phone);
        questionEt = (EditText) findViewById(R.id.account_question);
        mClearName = (ImageButton) findViewById(R.id.clear1);
        mClearPwd = (ImageButton) findViewById(R.id.clear2);
        mClearQuestion = (ImageButton) findViewById(R.id.clear3);
        mClearName.setOnClickListener(this);
        mClearPwd.setOnClickListener(this);
        mClearQuestion.setOnClickListener(this);

        sendBtn = (Button) findViewById(R.id.sendBtn);
        sendBtn.setOnClickListener(this);

        // The clear button appears on focus only when the field already holds non-blank text, and
        // it is hidden whenever focus leaves the field.
        emailEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearName.setVisibility(View.GONE);
                } else {
                    if (emailEt.getText().toString().trim().length() > 0) {
                        mClearName.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        emailEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Because the text is trimmed, a field holding only spaces leaves email as "" and
                // hides the clear button, exactly as if the field were empty.
                email = s.toString().trim();
                if (email.length() > 0) {
                    mClearName.setVisibility(View.VISIBLE);
                } else {
                    mClearName.setVisibility(View.GONE);
                }
            }
        });

        // Same focus and watcher pattern as the email field, driving mClearPwd from the phone
        // field.
        phoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearPwd.setVisibility(View.GONE);
                } else {
                    if (phoneEt.getText().toString().trim().length() > 0) {
                        mClearPwd.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString().trim();
                if (phone.length() > 0) {
                    mClearPwd.setVisibility(View.VISIBLE);
                } else {
                    mClearPwd.setVisibility(View.GONE);
                }
            }
        });

        // Same pattern again, driving mClearQuestion from the description field.
        questionEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    mClearQuestion.setVisibility(View.GONE);
                } else {
                    if (questionEt.getText().toString().trim().length() > 0) {
                        mClearQuestion.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        questionEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                question = s.toString().trim();
                if (question.length() > 0) {
                    mClearQuestion.setVisibility(View.VISIBLE);
                } else {
                    mClearQuestion.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;

            case R.id.sendBtn:
                // This reads the trimmed watcher copy, so an email field of "   " shows the tip
                // instead of sending. Phone and description may be empty.
                if (email == null || email.isEmpty() || email.length() < 1) {
                    SystemUtil.toast(this, getString(R.string.login_exception_tip_12), Toast.LENGTH_SHORT);
                } else {
                    // The dialog is created lazily on the first valid send and reused by later
                    // sends.
                    if (loadDialog == null) {
                        loadDialog = new LoadDialog(SendMailActivity.this);
                    }

                    // Guards against a double tap starting two worker threads before the first one
                    // clears the flag.
                    if (!isSend) {
                        isSend = true;
                        loadDialog.setText(getString(R.string.login_exception_tip_10));
                        loadDialog.show();
                        sendMail();
                    }
                }
                break;

            case R.id.clear1:
                emailEt.setText("");
                break;

            case R.id.clear2:
                phoneEt.setText("");
                break;

            case R.id.clear3:
                questionEt.setText("");
                break;

            default:
                break;
        }
    }

    /**
     * Runs entirely on a new thread. It builds a JSON body from the form fields, writes SysData's
     * JSON to a file named after the user in the app's private files directory, then hands the
     * body, attachment name and path to SendMailManager.sendMain.
     */
    private void sendMail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = new JSONObject();
                // The body values are read from the instance fields when the thread runs, not when
                // send was tapped.
                json.put("APP名", SendMailActivity.this.getString(R.string.app_name));
                json.put("用户名", userName);
                json.put("邮箱", email);
                json.put("电话", phone);
                json.put("问题描述", question);

                //保存文本
                String path = SendMailActivity.this.getApplicationContext().getFilesDir().getAbsolutePath();

                // Any exception while building SysData or writing the file is printed and
                // swallowed. The mail is still sent afterwards with whatever path value was
                // reached.
                try {
                    SysData t = new SysData(SendMailActivity.this);

                    GLog.i("login", "path:" + path);
                    // For example, user name "bob" gives "<filesDir>/bob.txt", which matches the
                    // attachment name userName + ".txt" passed below.
                    path += "/" + userName + ".txt";
                    GLog.i("login", "path:" + path);
                    BufferedWriter out = FileOperation.createWriter(path);
                    // The attachment holds SysData's JSON data, while the form fields travel only
                    // in the mail body.
                    FileOperation.writeTxtFile(out, t.getJSONData());
                    out.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                String context = json.toJSONString();
                SendMailManager.getInstance().sendMain("技术支持", context, userName + ".txt", path);
                // Clearing the flag re-enables the send button for the next tap.
                isSend = false;
                loadDialog.dismiss();

                // The completion tip is shown once sendMain returns.
                SystemUtil.toast(SendMailActivity.this, getString(R.string.login_exception_tip_11), Toast.LENGTH_SHORT);

            }
        }).start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
