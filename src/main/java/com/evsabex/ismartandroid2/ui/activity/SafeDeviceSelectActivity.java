/*
 * Shows a grid of eight security-device kinds (door, window, motion, CO, water, SOS, combustible
 * gas, smoke) and starts a scan for the one the user taps. Each cell is an ItemAdapter holding a
 * label, a device-type string and an icon. MyArrayAdapter draws the cells through the
 * adapterService callback. A tap opens MipcaActivityCapture for a result and passes that cell's
 * type string. A RESULT_OK reply is handed to AddDeviceActivity.explainQRCode, together with the
 * application object. initViewAndData must run after setContentView, because it looks up the grid
 * and back button in the inflated layout.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.settings.AddDeviceActivity;
import com.evsabex.ismartandroid2.ui.settings.MipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加安防产品列表
 */

public class SafeDeviceSelectActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Application object cast from getApplication(); it is only used as the first argument to
     * explainQRCode.
     */
    private iSmartApplication app;
    private Context context;
    /**
     * Request code passed to startActivityForResult; onActivityResult checks it so that only
     * replies from the scan screen are decoded.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private GridView gridView;
    private MyArrayAdapter myArrayAdapter;
    /**
     * Backing list for the grid; an entry's index equals its cell position, so onItemClick can
     * read the tapped entry with gridList.get(position).
     */
    private List<ItemAdapter> gridList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);
        app = (iSmartApplication) getApplication();
        context = this;

        initViewAndData();

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.add_security_device);

        TextView tips = (TextView) findViewById(R.id.tips);
        tips.setText(R.string.inscrese_security_device);
    }

    /**
     * Fills one grid cell: it takes the item at position, sets the icon from getBgId and the label
     * from getTitle. It expects convertView to be already inflated from grid_item_add_device, with
     * type_img and type_text present.
     */
    private ArrayAdapterService adapterService = new ArrayAdapterService() {
        @Override
        public void getView(List<ItemAdapter> list, int position, View convertView, ViewGroup parent) {
            ItemAdapter itemAdapter = list.get(position);
            ImageView typeImg = (ImageView) convertView.findViewById(R.id.type_img);
            TextView typeTV = (TextView) convertView.findViewById(R.id.type_text);
            typeImg.setImageResource(itemAdapter.getBgId());
            typeTV.setText(itemAdapter.getTitle());
        }
    };


    /**
     * The second constructor argument is the type string sent to the scanner, and the add order
     * fixes the cell order; for example, tapping the third cell sends "PIR_SENSOR".
     */
    private void initViewAndData() {
        ItemAdapter zq_adapter_door = new ItemAdapter(getString(R.string.zq_smart_door), "DOOR", R.drawable.zq_add_icon_door);
        ItemAdapter zq_adapter_window = new ItemAdapter(getString(R.string.zq_smart_window), "WINDOW", R.drawable.zq_add_icon_window);
        ItemAdapter zq_adapter_human_sensing = new ItemAdapter(getString(R.string.PIR_SENSOR), "PIR_SENSOR", R.drawable.zq_add_icon_human);
        ItemAdapter zq_adapter_co = new ItemAdapter(getString(R.string.zq_smart_co), "CO_SENSOR", R.drawable.zq_add_icon_co);
        ItemAdapter zq_adapter_water = new ItemAdapter(getString(R.string.zq_smart_water), "WATER_SENSOR", R.drawable.zq_add_icon_water);
        ItemAdapter zq_adapter_sos = new ItemAdapter(getString(R.string.zq_smart_sos), "SOS_BUTTON", R.drawable.zq_add_icon_sos);
        ItemAdapter zq_adapter_combustible_gas = new ItemAdapter(getString(R.string.zq_smart_combustible_gas), "GAS_SENSOR", R.drawable.zq_add_icon_combustible_gas);
        ItemAdapter zq_adapter_smoke = new ItemAdapter(getString(R.string.zq_smart_smoke), "SMOKE_SENSOR", R.drawable.zq_add_icon_smoke);

        gridList.add(zq_adapter_door);
        gridList.add(zq_adapter_window);
        gridList.add(zq_adapter_human_sensing);
        gridList.add(zq_adapter_co);
        gridList.add(zq_adapter_water);
        gridList.add(zq_adapter_sos);
        gridList.add(zq_adapter_combustible_gas);
        gridList.add(zq_adapter_smoke);


        myArrayAdapter = new MyArrayAdapter(getApplicationContext(), R.layout.grid_item_add_device, gridList, adapterService);

        gridView = (GridView) findViewById(R.id.gridView);
        // A ColorDrawable of 0 is fully transparent, so pressing a cell shows no highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(myArrayAdapter);
        gridView.setOnItemClickListener(this);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String deviceType = gridList.get(position).getDeviceType();
        //跳转到添加安防设备扫描页面
        Intent intent = new Intent();
        intent.setClass(this, MipcaActivityCapture.class);
        // If the scan activity is already in the task, the activities above it are cleared instead
        // of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", deviceType);
        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 扫描二维码/条码回传
        if (requestCode == SCANNIN_GREQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The scan activity returns the decoded text under "result" and the type under
                // "devicesType".
                Bundle bundle = data.getExtras();
                String searchresult = bundle.getString("result");
                String devicesType = bundle.getString("devicesType");
                AddDeviceActivity.explainQRCode(app, this, searchresult, devicesType);

            }
        }
    }

}
