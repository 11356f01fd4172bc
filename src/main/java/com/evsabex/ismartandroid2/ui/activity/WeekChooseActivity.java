/*
 * Screen for picking the weekdays something repeats on, kept as a seven-bit mask from 0x01 for
 * Sunday to 0x40 for Saturday. onCreate reads the starting mask from the "weekly" byte extra and
 * replays it through the same toggle used for taps. Each tap then flips one day's check mark and
 * that day's bit in choose. The complete button returns choose under "weekly" with RESULT_OK,
 * while back finishes without setting a result.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;

public class WeekChooseActivity extends Activity implements View.OnClickListener {

    /**
     * Mask returned to the caller. It starts at 0 and is built only through toggles, never copied
     * from the incoming extra.
     */
    byte choose = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_alert_week_choose);
        ((TextView) findViewById(R.id.title)).setText(R.string.repeat);
        ((Button) findViewById(R.id.editBtn)).setText(R.string.complete);
        ((Button) findViewById(R.id.editBtn)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.sunday_view)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.monday_view)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.tuesday_view)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.wednesday_view)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.thursday_view)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.friday_view)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.saturday_view)).setOnClickListener(this);
        // A missing extra defaults to 0, so no day is preselected. Each set bit calls setVisiable
        // with that day's view id, which runs the tap toggle. A day whose check mark starts hidden
        // is therefore shown and its bit added to choose.
        byte weekly = getIntent().getByteExtra("weekly", (byte) 0);
        if ((weekly & 0x40) != 0) setVisiable(R.id.saturday_view);
        if ((weekly & 0x20) != 0) setVisiable(R.id.friday_view);
        if ((weekly & 0x10) != 0) setVisiable(R.id.thursday_view);
        if ((weekly & 0x08) != 0) setVisiable(R.id.wednesday_view);
        if ((weekly & 0x04) != 0) setVisiable(R.id.tuesday_view);
        if ((weekly & 0x02) != 0) setVisiable(R.id.monday_view);
        if ((weekly & 0x01) != 0) setVisiable(R.id.sunday_view);
    }

    /**
     * Handles every click, despite its name, by dispatching on the view id to finish, return the
     * result or toggle one day. The check mark's visibility is the state each toggle reads, so it
     * and choose must change together.
     */
    private void setVisiable(int id) {
        switch (id) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                Intent intent = new Intent();
                // choose is a byte, so this stores a byte extra, matching getByteExtra on the way
                // in.
                intent.putExtra("weekly", choose);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.sunday_view:
                // A hidden check mark means the day is not selected, so this branch selects it.
                if (((ImageView) findViewById(R.id.sunday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x1;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.sunday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    // Each clear mask keeps the other six day bits. For example, 0x7e is 0x7f
                    // without 0x01, so choose 0x05 (Sunday and Tuesday) becomes 0x04.
                    choose &= 0x7e;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.sunday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.monday_view:
                if (((ImageView) findViewById(R.id.monday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x2;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.monday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    // 0x7d clears only Monday's 0x02. For example, 0x03 becomes 0x01.
                    choose &= 0x7d;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.monday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.tuesday_view:
                if (((ImageView) findViewById(R.id.tuesday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x4;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.tuesday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    choose &= 0x7b;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.tuesday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.wednesday_view:
                if (((ImageView) findViewById(R.id.wednesday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x8;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.wednesday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    choose &= 0x77;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.wednesday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.thursday_view:
                if (((ImageView) findViewById(R.id.thursday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x10;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.thursday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    choose &= 0x6f;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.thursday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.friday_view:
                if (((ImageView) findViewById(R.id.friday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x20;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.friday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    choose &= 0x5f;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.friday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.saturday_view:
                if (((ImageView) findViewById(R.id.saturday_view_flag)).getVisibility() == View.INVISIBLE) {
                    choose |= 0x40;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.saturday_view_flag)).setVisibility(View.VISIBLE);
                } else {
                    // 0x3f clears Saturday's 0x40. Bit 0x80 is never set, so no mask needs to keep
                    // it.
                    choose &= 0x3f;
                    GLog.v("LZP", "choose:" + choose);
                    ((ImageView) findViewById(R.id.saturday_view_flag)).setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every registered view routes through setVisiable. Ids it does not list do nothing.
        setVisiable(v.getId());
    }

}
