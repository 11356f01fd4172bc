/*
 * Lets the user view and change a custom server domain kept in the "domain_config" preference
 * under the key "domain". onResume loads the stored value into the text field each time the screen
 * shows, with a not-configured hint when it is missing or empty. Pressing ok saves the field text,
 * shows a toast and runs restartApp, which calls the app's setup and SDK init steps again in the
 * current process.
 */
package com.evsabex.ismartandroid2.ui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.sdk.ISmartManager;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.VersionHelper;
import com.evsabex.ismartandroid2.controlService.RouterGatewayInfoManager;
import com.evsabex.ismartandroid2.manager.RouterGatewayInfoDBManager;
import com.zenbevan.EllESDK.PublicMethod.SharedPreference;

public class CustomServerActivity extends Activity implements View.OnClickListener {

    private EditText mEtEmail;

    private SharedPreference sharedPreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_server_layout);
        // The "domain_config" file is shared with whatever else reads the domain.
        sharedPreference=new SharedPreference(this,"domain_config");
        initView();
    }

    private void initView(){
        ((ImageButton)findViewById(R.id.backBtn)).setOnClickListener(this);
        mEtEmail= (EditText) findViewById(R.id.emailEditText);
    }

    private void initData(){
        // Read in onResume rather than onCreate so the field shows the stored value every time the
        // screen comes back.
        String domain = sharedPreference.getString("domain");
        if(domain!=null && !domain.isEmpty()){
            mEtEmail.setText(domain);
        }else{
            // A missing or empty domain shows the not_configured text as the field's hint.
            mEtEmail.setText("");
            mEtEmail.setHint(getString(R.string.not_configured));
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        initData();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backBtn:
                finish();
                break;
            case R.id.ok:
                // Saved exactly as typed, with no trimming or checks, so an empty field stores an
                // empty domain.
                String domain = mEtEmail.getText().toString();
                sharedPreference.saveString("domain",domain);
                SystemUtil.toast(this,getString(R.string.save_success),1);
                // Runs only after saveString, so the init steps run with the new value already
                // stored.
                restartApp();
                break;
        }
    }

    /**
     * 更改域名后重启app
     */
    private void restartApp(){
        // Order: version setup, gateway load, SDK init, then the linkage gateway list is reloaded
        // from the router gateway database.
        VersionHelper.setUp(this);
        ISmartManager.loadGateway(this);
        ISmartManager.init(this);
        RouterGatewayInfoManager.getInstance().setLinkageGatewayInfos(RouterGatewayInfoDBManager.getInstance().getRouterGatewayInfos());
    }
}
