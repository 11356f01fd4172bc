/*
 * Lets the user bind a location scene to one of the home's gateways and store the scene's
 * coordinates and address on that gateway. onCreate reads the scene and location values from the
 * intent, fills an editable address field and a gateway picker, and preselects the first gateway.
 * On confirm, onClick points the scene at the chosen gateway and saves it, then writes a
 * GatewayAttribute to that gateway. Only when that write succeeds does it return the gateway id,
 * start the location service with a reload flag, and close.
 */
package com.evsabex.ismartandroid2.ui.activity.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.service.SenceAutoExcuteByLocationService;
import com.evsabex.ismartandroid2.ui.widge.ComboCameraBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocationBindGatewayActivity extends Activity implements
		View.OnClickListener {
	private ComboCameraBox gateWayView;
	private List<GatewayInfo> boxes;
	private EditText locationAddress;
	String longitude;
	String latitude;
	String altitude;
	String nameCN;
	String nameEN;
	private GatewayInfo chooseGateway;
	
	/**
	 * Address that is actually saved. It starts as the names passed in, follows whatever the user
	 * types, and goes back to the passed names when the field is emptied.
	 */
	String nameSelfCN;
	String nameSelfEN;
	LocationScene mLocationScene;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_bind_get_way);
		
		mLocationScene = (LocationScene) getIntent().getSerializableExtra("locationScene");

		// getExtras is dereferenced directly, so callers must send these values as intent extras.
		longitude = getIntent().getExtras().getString("longitude");
		latitude = getIntent().getExtras().getString("latitude");
		altitude = getIntent().getExtras().getString("altitude");
		nameCN = getIntent().getExtras().getString("nameCN");
		nameSelfCN = nameCN;
		nameEN = getIntent().getExtras().getString("nameEN");
		nameSelfEN = nameEN;
		
		((TextView) findViewById(R.id.title)).setText(R.string.location);
		locationAddress = (EditText)findViewById(R.id.loaction);
		
		// Only one name is shown, chosen by device language; the other is kept unchanged unless
		// the user edits the field.
		if (SystemUtil.isChineseLanguage(this))
			locationAddress.setText(nameCN);
		else
			locationAddress.setText(nameEN);
		
		locationAddress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: with the names passed in, typing "Office" stores "Office" for both
				// languages, and clearing the field restores both passed names instead of saving
				// an empty address.
				if (s.length() == 0){
					nameSelfCN = nameCN;
					nameSelfEN = nameEN;
					return;
				}
				
				if (s.length() > 0){
					nameSelfCN = s.toString();
					nameSelfEN = s.toString();
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		((ImageButton) findViewById(R.id.backBtn)).setOnClickListener(this);
		((Button) findViewById(R.id.editBtn)).setOnClickListener(this);

		boxes = RoomManager.getInstance(this).getGateways();
		ArrayList<Map<String, String>> roomlist = new ArrayList<Map<String, String>>();
		for (GatewayInfo info : boxes) {
			roomlist.add(info.getDeviceInfo().getModelMap());
		}

		gateWayView = (ComboCameraBox) findViewById(R.id.setting_distance_standard);
		gateWayView.setContents(getResources().getString(R.string.choose_gateway));
		// Picker rows are built from boxes in the same order, so a row position is also an index
		// into boxes, and the click listener relies on that.
		gateWayView.setContents(roomlist, 0);
		if (roomlist.size() > 0){
			// Preselects the first gateway so confirm works without touching the picker. With no
			// gateways this stays null, and confirm shows the add-gateway toast.
			chooseGateway = boxes.get(0);
		}
		
		gateWayView.setItemClickListener(new com.evsabex.ismartandroid2.ui.widge.ComboCameraBox.listItemClickListenerCamera() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				chooseGateway = boxes.get(position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.editBtn:
			if (boxes.size() >= 1&&chooseGateway != null) {
				GatewayAttribute gatewayAttribute = new GatewayAttribute();
				gatewayAttribute.setLongitude(longitude);
				gatewayAttribute.setLatitude(latitude);
				gatewayAttribute.setAltitude(altitude);
				// Falls back to the field text when no name came from the intent and none was
				// typed.
				if (nameSelfCN == null || nameSelfCN.equals("")){
					nameSelfCN = locationAddress.getText().toString();
				}
				gatewayAttribute.setAddressCN(nameSelfCN);
				if (nameSelfEN == null || nameSelfEN.equals("")){
					nameSelfEN = locationAddress.getText().toString();
				}
				gatewayAttribute.setAddressEN(nameSelfEN);
				// The scene is saved before the gateway write below and apart from it, with no
				// callback for its outcome.
				mLocationScene.setGatewayId(chooseGateway.getDeviceInfo().getId());
				MagicManager.getInstance(this).updateLocationScene(mLocationScene, null);
				
				chooseGateway.addOrUpdateGatewayInfo(this,
						gatewayAttribute,
						new DataModifyHandler<GatewayAttribute>() {
							@Override
							public void onResult(GatewayAttribute object,
									Exception e) {
								if (e != null) {
									// On failure the activity stays open with the current choices,
									// so confirm can be pressed again.
									Toast.makeText(LocationBindGatewayActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
								} else {
									Intent data = new Intent();
									data.putExtra("chooseedGmac", chooseGateway.getDeviceInfo().getId());
									setResult(RESULT_OK, data);

									Intent serviceintent = new Intent(LocationBindGatewayActivity.this, SenceAutoExcuteByLocationService.class);
									serviceintent.putExtra("NEED_RELOAD_DATA", true);
									startService(serviceintent);
									finish();
								}
							}
						});
			} else {
				Toast.makeText(this, R.string.please_add_a_gateway, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
}
