/*
 * Shows a description screen for one kind of automation picked by the caller, then opens the
 * matching setup screen and passes its result back. The caller sends a view id in the "id" extra.
 * onCreate stores it, and initView and onClick both switch on that same value, so the picture, the
 * texts and the target screen stay paired. When the setup screen returns, onActivityResult hands
 * its result to this activity's caller and closes. The overridden finish plays the slide-out
 * animation on every exit path.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.ActivityManager;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

public class AddMagicActivity extends Activity implements View.OnClickListener {

    /**
     * View id of the entry the caller picked. It is read once in onCreate and is the switch key
     * for both the texts shown and the screen opened on confirm. When the extra is absent it is 0,
     * which matches no case, so the layout keeps its own contents and confirm does nothing.
     */
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GLog.i("", "LivingRoomImageResetActivity onCreate");
        super.onCreate(savedInstanceState);
        // Slide-in on entry; the overridden finish supplies the matching slide-out.
        overridePendingTransition(R.anim.living_translate_in, 0);
        setContentView(R.layout.activity_add_magic_layout);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);
        id = getIntent().getIntExtra("id", 0);
        initView();
    }

    private void initView() {
        CustomeImageView img = (CustomeImageView) findViewById(R.id.img);
        TextView introduce = (TextView) findViewById(R.id.introduce);
        TextView name = (TextView) findViewById(R.id.name);

        // Each case sets the picture, title and description for one entry. Security linkage reuses
        // the scene-timer picture, and the environment helper reuses the PIR picture.
        switch (id) {
            case R.id.security_linkage:
                img.setImageResource(R.drawable.magic_scene_timer);
                name.setText(R.string.magic_security_linkage);
                introduce.setText(R.string.magic_securty_detail);
                break;
            case R.id.magic_scene_timer:
                img.setImageResource(R.drawable.magic_scene_timer);
                introduce.setText(R.string.magic_add_scene_timer_introduce);
                name.setText(R.string.magic_scene_timer);
                break;
            case R.id.magic_loc:
                img.setImageResource(R.drawable.magic_add_loc);
                introduce.setText(R.string.magic_add_loc_introduce);
                name.setText(R.string.magic_location);
                break;
            case R.id.magic_notification:
                img.setImageResource(R.drawable.magic_add_notification);
                introduce.setText(R.string.magic_add_notification_introduce);
                name.setText(R.string.magic_notification);
                break;
            case R.id.magic_temperature:
                img.setImageResource(R.drawable.magic_add_temperature);
                name.setText(R.string.magic_constant_temperature);
                introduce.setText(R.string.magic_add_constant_temperature_introduce);
                break;
            case R.id.magic_humidity:
                img.setImageResource(R.drawable.magic_add_humidity);
                name.setText(R.string.magic_constant_humid);
                introduce.setText(R.string.magic_add_constant_humidity_introduce);
                break;
            case R.id.magic_pir_linkage:
                img.setImageResource(R.drawable.magic_add_pir_linkage);
                name.setText(R.string.magic_pir_linkage);
                introduce.setText(R.string.pir_linkage_detail);
                break;
            case R.id.magic_environment_helper:
                img.setImageResource(R.drawable.magic_add_pir_linkage);
                name.setText(R.string.magic_environment_assis);
                introduce.setText(R.string.envir_magic_detail);
                break;
            case R.id.magic_lock_action:
                img.setImageResource(R.drawable.ic_lock_action);
                introduce.setText(R.string.magic_add_constant_lockaction_introduce);
                name.setText(R.string.magic_smartlock_unlock_linkage);
                // Only the lock case reveals the second button here, which gives this entry two
                // choices: btn_layout opens the unlock linkage screen and btn_layout_1 opens the
                // security linkage screen.
                findViewById(R.id.btn_layout_1).setVisibility(View.VISIBLE);
                TextView tvName = (TextView) findViewById(R.id.name_1);
                tvName.setText(R.string.magic_smartlock_security_linkage);
                break;
            case R.id.magic_night_helper:
                img.setImageResource(R.drawable.magic_add_night_helper);
                name.setText(R.string.magic_night_assis);
                introduce.setText(R.string.magic_add_night_helper_tips);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Clicks on the content container do nothing, so they do not close the screen. Any id
        // other than the two buttons reaches the final else and finishes.
        if (viewId == R.id.layout) {
            return;
        } else if (viewId == R.id.btn_layout || viewId == R.id.btn_layout_1) {
            // Every target starts with request code 1. onActivityResult ignores the code, which
            // only has to be non-negative for a result to be delivered.
            switch (id) {
                case R.id.security_linkage:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_SECURITY_LINKAGER_MAGIC", null, 1);
                    break;
                case R.id.magic_scene_timer:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_SCENE_TIMER", null, 1);
                    break;
                case R.id.magic_loc:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_LOCATION_SCENE", null, 1);
                    break;
                case R.id.magic_notification:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_NOTIFICATION", null, 1);
                    break;
                case R.id.magic_temperature:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_CONSTANT_TEMPERATURE", null, 1);
                    break;
                case R.id.magic_humidity:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_CONSTANT_HUMIDITY", null, 1);
                    break;
                case R.id.magic_pir_linkage:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_PIR_LINKAGER_MAGIC", null, 1);
                    break;
                case R.id.magic_environment_helper:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_ENVIRONMENT_LINKAGER_MAGIC", null, 1);
                    break;
                case R.id.magic_night_helper:
                    ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_NIGHT_HELPER", null, 1);
                    break;
                case R.id.magic_lock_action:
                    // v.getId() equals viewId here. The lock entry is the only one where the two
                    // buttons lead to different screens.
                    if (v.getId() == R.id.btn_layout) {
                        ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_LOCK_OPENED_MAGIC", null, 1);
                    } else if (v.getId() == R.id.btn_layout_1) {
                        ActivityManager.gotoActivityForResult(AddMagicActivity.this, "ACTIVITY_SMARTLOCK_SET_SAFTY_MAGIC", null, 1);
                    }
                    break;
                default:
                    break;
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code and data, including a cancel, go straight to this activity's
        // caller. The screen then closes whatever the outcome, so the user never comes back to
        // this description page.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit slide replaces the default transition on every
        // close, including the close after onActivityResult.
        overridePendingTransition(0, R.anim.living_translate_out);
    }
}
