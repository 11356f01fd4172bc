/*
 * Adds a new four-slot device from a scanned QR code, or renames an existing one, keeping four
 * names and four aliases each packed into one string joined by "&&". onCreate picks the mode from
 * the intent extras: a DeviceData extra fills the fields from the stored strings, otherwise the
 * barcode JSON is checked and its address, type and version are read. Both modes then show the
 * address and a locked type spinner. Save pads empty slots with a space, validates the aliases and
 * the joined name, then either updates the existing device or adds a new one to the current room.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.NumberUtil;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.MainActivity;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.SpinnerListData;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.settings.AddIRDeviceActivity;

import java.util.List;
import java.util.Map;

public class AddNBLock4DeviceActivity extends Activity implements OnClickListener {
    private iSmartApplication isapp;
    private EditText et;
    private EditText etalias;

    private EditText et2;
    private EditText et3;
    private EditText et4;

    private EditText etalias2;
    private EditText etalias3;
    private EditText etalias4;

    /**
     * Non-null only in edit mode; it decides the title in BindDeviceTypeSpinner and which branch
     * Save takes.
     */
    private Device mDevice;
    /**
     * Stays -1 in edit mode and when the add intent has no position extra; after a successful add,
     * -1 opens MainActivity instead of returning a result.
     */
    private int position = -1;
    public String moteaddr;
    public int version;
    public String org;
    public String devicetype;
    /**
     * Set only in add mode, to the same value as devicetype; Save's add branch reads it for the
     * type, rctype and version of the new device.
     */
    public String selectedDeviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_nblock4_device);
        isapp = (iSmartApplication) getApplication();

        et = (EditText) findViewById(R.id.device_name_edit);
        et2 = (EditText) findViewById(R.id.device_name_edit_2);
        et3 = (EditText) findViewById(R.id.device_name_edit_3);
        et4 = (EditText) findViewById(R.id.device_name_edit_4);

        etalias = (EditText) findViewById(R.id.alias_name_edit);
        etalias2 = (EditText) findViewById(R.id.alias_name_edit_2);
        etalias3 = (EditText) findViewById(R.id.alias_name_edit_3);
        etalias4 = (EditText) findViewById(R.id.alias_name_edit_4);

        // One filter array, holding a NameLengthFilter built with 24, is shared by all eight name
        // and alias fields.
        InputFilter[] editFilters = new InputFilter[1];
        editFilters[0] = new AddIRDeviceActivity.NameLengthFilter(24);
        et.setFilters(editFilters);
        et2.setFilters(editFilters);
        et3.setFilters(editFilters);
        et4.setFilters(editFilters);
        etalias.setFilters(editFilters);
        etalias2.setFilters(editFilters);
        etalias3.setFilters(editFilters);
        etalias4.setFilters(editFilters);

        ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        Button editBtn = (Button) findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);
        // The extras must be present; DeviceData selects edit mode, otherwise a barcode string is
        // expected.
        Bundle bundle = this.getIntent().getExtras();

        //修改设备
        if (bundle.containsKey("DeviceData")) {
            mDevice = (Device) bundle.get("DeviceData");
            devicetype = mDevice.getRctype();
            version = mDevice.getVer();
            moteaddr = mDevice.getAddr();
            // Both stored strings are expected to split into at least four parts. Because Save
            // writes empty slots as a single space, split keeps them: "Door&& && && " gives four
            // parts, where "Door&&&&&&" would give only one, since split drops trailing empty
            // strings.
            String[] str = mDevice.getName().split("&&");
            String[] strAliasName = mDevice.getDevAlias().split("&&");
            et.setText(str[0]);
            // A lone space is cleared because Save stores an empty slot as a single space; the first
            // name is left as it stands.
            et2.setText(slotText(str[1]));
            et3.setText(slotText(str[2]));
            et4.setText(slotText(str[3]));

            etalias.setText(slotText(strAliasName[0]));
            etalias2.setText(slotText(strAliasName[1]));
            etalias3.setText(slotText(strAliasName[2]));
            etalias4.setText(slotText(strAliasName[3]));

        } else {
            String barcode = bundle.getString("barcode");
            GLog.v("LZP", "barcode" + barcode);
            Object parsed = null;
            // A parse exception, or any result that is not a JSON object such as a bare number or
            // an array, ends the screen with the not-a-product toast.
            try {
                parsed = JSON.parse(barcode);
            } catch (RuntimeException e) {
                parsed = null;
            }
            if (!(parsed instanceof Map)) {
                Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            Map jsonObject = (Map) parsed;
            String org = (String) jsonObject.get("org");
            devicetype = (String) jsonObject.get("tp");
            selectedDeviceType = devicetype;
            GLog.d("device Type:" + devicetype);
            moteaddr = (String) jsonObject.get("ad");
            if (moteaddr != null)
                moteaddr = moteaddr.replace("-", "");
            position = bundle.getInt("position", -1);// when direct jump here, no
            // position

            if (isDeviceExist(moteaddr)) {
                Toast.makeText(this, R.string.zq_exits_device, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            String ver = (String) jsonObject.get("ver");
            // All of org, tp, ad and ver must be present, and org must equal "ismart", before the
            // version is parsed.
            if (org == null || !org.equals("ismart") || devicetype == null || selectedDeviceType == null || moteaddr == null || ver == null) {
                Toast.makeText(this, R.string.zq_not_a_product_of_qr_code, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            // ver must be a decimal integer string; the parsed value is then passed through
            // DeviceType.getDeviceVersion for the type.
            version = Integer.parseInt(ver);
            version = DeviceType.getDeviceVersion(selectedDeviceType, version);
        }

        TextView mac_text = (TextView) findViewById(R.id.mac_text);
        mac_text.setText(moteaddr);

        // In edit mode the type shown comes from the device's rctype; in add mode it comes from
        // the code's tp value.
        BindDeviceTypeSpinner(devicetype);
    }

    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.editBtn:
                Save();
                break;
        }
    }

    /**
     * True when RoomManager finds a stored device with this address.
     */
    private boolean isDeviceExist(String addr) {
        Device ixdelorDevice = RoomManager.getInstance(isapp).searchDevice(addr);
        return ixdelorDevice != null;
    }

    /**
     * Selects the list entry matching deviceType and disables the spinner, so the type is shown
     * but cannot be changed here. In add mode the title is the add string, a space and the
     * toString of that entry.
     */
    private void BindDeviceTypeSpinner(String deviceType) {
        Spinner resTypeSpinner = (Spinner) findViewById(R.id.device_type_spinner);

        List<SpinnerListData> resTypeList = SpinnerListData.getDeviceTypes(getApplicationContext());
        ArrayAdapter<SpinnerListData> resTypeAdapter = new ArrayAdapter<SpinnerListData>(this, android.R.layout.simple_spinner_item, resTypeList);
        resTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        resTypeSpinner.setAdapter(resTypeAdapter);
        int position = SpinnerListData.getDataPosition(resTypeList, deviceType);
        resTypeSpinner.setSelection(position, true);
        resTypeSpinner.setClickable(false);
        resTypeSpinner.setEnabled(false);
        //不允许修改

        TextView config_text = (TextView) findViewById(R.id.title);
        if (mDevice != null) {
            config_text.setText(R.string.modify_device_name);
        } else {
            config_text.setText(getResources().getString(R.string.add) + " " + resTypeList.get(position));
        }
    }

    /**
     * Each failing step shows a toast and returns before anything is stored, so the screen stays
     * open for correction. Aliases are checked slot by slot while the joined strings are built,
     * and the duplicate-name check runs only on the full four-part name.
     */
    private void Save() {
        //原始名字
        String name1 = et.getText().toString();
        String name2 = et2.getText().toString();
        // Slots two to four fall back to a single space so the joined string always keeps four
        // parts; the first name gets no placeholder.
        if (name2.isEmpty())
            name2 = " ";
        String name3 = et3.getText().toString();
        if (name3.isEmpty())
            name3 = " ";
        String name4 = et4.getText().toString();
        if (name4.isEmpty())
            name4 = " ";

        //自定义别名
        String alianame1 = etalias.getText().toString();
        if (alianame1.isEmpty())
            alianame1 = " ";
        String alianame2 = etalias2.getText().toString();
        if (alianame2.isEmpty())
            alianame2 = " ";
        String alianame3 = etalias3.getText().toString();
        if (alianame3.isEmpty())
            alianame3 = " ";
        String alianame4 = etalias4.getText().toString();
        if (alianame4.isEmpty())
            alianame4 = " ";

        // Only the first name can still be empty here, since the other name slots were padded
        // above; an empty first name is refused.
        if (name1.equals("")) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.input_same_device), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkAlias(alianame1)) {
            return;
        }
        // The joined names end up as name1&&name2&&name3&&name4, for example "Front&& && &&Back"
        // when slots two and three are blank; the aliases are built the same way in step.
        String name_tmp2 = name1;
        name1 = name_tmp2 + "&&" + name2;
        if (!checkAlias(alianame2)) {
            return;
        }
        String a_name_tmp2 = alianame1;
        alianame1 = a_name_tmp2 + "&&" + alianame2;

        String name_tmp3 = name1;
        name1 = name_tmp3 + "&&" + name3;
        if (!checkAlias(alianame3)) {
            return;
        }
        String a_name_tmp3 = alianame1;
        alianame1 = a_name_tmp3 + "&&" + alianame3;

        String name_tmp4 = name1;
        name1 = name_tmp4 + "&&" + name4;
        if (!checkAlias(alianame4)) {
            return;
        }
        String a_name_tmp4 = alianame1;
        alianame1 = a_name_tmp4 + "&&" + alianame4;

        if (!RoomManager.getInstance(isapp).checkDeviceName(name1, 0)) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.same_device), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mDevice != null) {
            mDevice.setName(name1);
            mDevice.setDevAlias(alianame1);
            // On success the screen closes after a toast; on failure it shows a toast and stays
            // open with the edits.
            mDevice.update(this, new DataModifyHandler<Device>() {
                @Override
                public void onResult(Device data, Exception err) {
                    if (err == null) {
                        SystemUtil.toast(AddNBLock4DeviceActivity.this, R.string.modify_success, Toast.LENGTH_SHORT);
                        finish();
                    } else {
                        SystemUtil.toast(AddNBLock4DeviceActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            Device device = new Device();
            device.setName(name1);
            device.setDevicetype(DeviceType.getDeviceType(selectedDeviceType));
            device.setRctype(selectedDeviceType);
            device.setVer(DeviceType.getDeviceVersion(selectedDeviceType, 0x00));
            device.setAddr(moteaddr);
            device.setSystemid("0");
            device.setVisible(1);
            device.setDevAlias(alianame1);
            isapp.getCurrentRoom().addDevice(isapp, device, new DataModifyHandler<Device>() {
                public void onResult(Device data, Exception err) {
                    if (err != null) {
                        // A failed add is reported to the user and the screen stays open.
                        SystemUtil.toast(AddNBLock4DeviceActivity.this, R.string.modify_fail, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Without a position extra, MainActivity is opened with CLEAR_TOP, which
                    // removes activities above an existing MainActivity in the task; with a
                    // position, the caller gets RESULT_OK and this screen closes.
                    if (position == -1) {
                        Intent it = new Intent(AddNBLock4DeviceActivity.this, MainActivity.class);
                        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(it);
                    } else {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                    // Posted with runOnUiThread so the success toast is shown on the UI thread
                    // whichever thread runs this callback.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.device_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Only an exact single space maps to an empty string; any other text, including several
     * spaces, is returned as is.
     */
    private static String slotText(String s) {
        return " ".equals(s) ? "" : s;
    }

    /**
     * Empty input passes at once; otherwise an alias that NumberUtil.isNumber accepts is refused
     * with a toast. Save passes padded values, so a blank slot arrives here as a single space.
     */
    private boolean checkAlias(String alias) {
        if (alias.isEmpty() || "".equals(alias)) {
            return true;
        } else {
            if (NumberUtil.isNumber(alias)) {
                SystemUtil.toast(AddNBLock4DeviceActivity.this, R.string.no_number, Toast.LENGTH_SHORT);
                return false;
            } else {
                return true;
            }
        }
    }
}
