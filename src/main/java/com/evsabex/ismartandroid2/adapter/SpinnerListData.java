/*
 * Builds the option lists that pickers show. Each SpinnerListData pairs a key (value), an optional
 * second key (value2) and a display label, and toString returns the label. The static factories
 * read rooms and gateways from RoomManager, or build fixed device-type lists whose labels are
 * localized through string resources. The safety and IR lists come back as maps with "type" and
 * "name" keys instead. getDataPosition maps a stored key back to an index in a list built here, so
 * a selection follows the key rather than the label, which can repeat.
 */
package com.evsabex.ismartandroid2.adapter;

import android.app.Activity;
import android.content.Context;

import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpinnerListData {
	/**
	 * Label shown to the user.
	 */
	String spinnerText;
	/**
	 * Key that identifies the choice. getDataPosition trims and compares it, so it must be
	 * non-null for any list passed there.
	 */
	String value;
	/**
	 * Second key. Every factory in this class leaves it null.
	 */
	String value2;

	public SpinnerListData(String value, String value2, String spinnerText) {
		this.spinnerText = spinnerText;
		this.value = value;
		this.value2 = value2;
	}

	public String getSpinnerText() {
		return spinnerText;
	}

	public String getValue() {
		return value;
	}

	public String getValue2() {
		return value2;
	}

	/**
	 * Returning the label means any code that shows an item by its string form displays the text
	 * rather than the key.
	 */
	@Override
	public String toString() {
		return spinnerText;
	}

	/**
	 * Each Room is first turned into its model map, and the map's "room" entry becomes both key
	 * and label, so a map lacking that entry yields null for both. Entries keep the order of
	 * RoomManager's room list.
	 */
	public static List<SpinnerListData> getRooms(Activity activity) {
		List<Map<String, String>> deviceList = new ArrayList<Map<String, String>>();
		List<Room> rooms = RoomManager.getInstance(activity).getRooms();
		for (int i = 0; i < rooms.size(); i++) {
			deviceList.add(rooms.get(i).getModelMap());
		}
		List<SpinnerListData> list = new ArrayList<SpinnerListData>();
		for (Map<String, String> device : deviceList) {
			list.add(new SpinnerListData(device.get("room"), null, device
					.get("room")));
		}
		return list;
	}

	/**
	 * Gateways are keyed and labeled by their device-info name. Two gateways with the same name
	 * give two entries that getDataPosition cannot tell apart; it only ever returns the first.
	 */
	public static List<SpinnerListData> getBoxes(Context context) {
		List<GatewayInfo> deviceList = RoomManager.getInstance(context)
				.getGateways();
		List<SpinnerListData> list = new ArrayList<SpinnerListData>();
		for (GatewayInfo device : deviceList) {
			list.add(new SpinnerListData(device.getDeviceInfo().getName(),
					null, device.getDeviceInfo().getName()));
		}
		return list;
	}

	/**
	 * Each key is the type string for a device, and each label comes from a string resource in the
	 * context's current locale. Several keys share one label, so a choice must be identified by
	 * getValue, not by its label. Positions follow the add order below, e.g. GATEWAY is 0, IRMOTE
	 * 1, RGBLIGHT 2 and OUTLET 3.
	 */
	public static List<SpinnerListData> getDeviceTypes(Context context) {
		List<SpinnerListData> list = new ArrayList<SpinnerListData>();

		list.add(new SpinnerListData("GATEWAY", null, context
				.getString(R.string.zq_gateway)));
		list.add(new SpinnerListData("IRMOTE", null, context
				.getString(R.string.IRMOTE)));
		list.add(new SpinnerListData("RGBLIGHT", null, context
				.getString(R.string.RGBLIGHT)));
		list.add(new SpinnerListData("OUTLET", null, context
				.getString(R.string.OUTLET)));
		list.add(new SpinnerListData("ENVSENSER", null, context
				.getString(R.string.pm2_5)));
		list.add(new SpinnerListData("LAMPHOLDER", null, context
				.getString(R.string.zq_lampholder)));
		list.add(new SpinnerListData("LIGHTCONTROL", null, context
				.getString(R.string.zq_lightcontrol)));
		// The plain and "s" variant of each wall switch are separate entries that show the same
		// label.
		list.add(new SpinnerListData("WallSwitch1", null, context
				.getString(R.string.one_touch_switch)));
		list.add(new SpinnerListData("WallSwitch1s", null, context
				.getString(R.string.one_touch_switch)));
		list.add(new SpinnerListData("WallSwitch2", null, context
				.getString(R.string.two_touch_switch)));
		list.add(new SpinnerListData("WallSwitch2s", null, context
				.getString(R.string.two_touch_switch)));
		list.add(new SpinnerListData("WallSwitch3", null, context
				.getString(R.string.three_touch_switch)));
		list.add(new SpinnerListData("WallSwitch3s", null, context
				.getString(R.string.three_touch_switch)));
		list.add(new SpinnerListData("WallSwitch4", null, context
				.getString(R.string.four_touch_switch)));
		list.add(new SpinnerListData("WallSwitch4s", null, context
				.getString(R.string.four_touch_switch)));
		list.add(new SpinnerListData("YWLIGHT", null, context
				.getString(R.string.YWLIGHT)));
		list.add(new SpinnerListData("YWLIGHTCONTROL", null, context
				.getString(R.string.YWLIGHTCONTROL)));
		list.add(new SpinnerListData("CURTAIN", null, context
				.getString(R.string.CURTAIN_ELEC)));
		list.add(new SpinnerListData("SECURITY", null, context
				.getString(R.string.smart_security)));
		// IRRFMOTE shows the same label as IRMOTE, so only the key tells them apart.
		list.add(new SpinnerListData("IRRFMOTE", null, context
				.getString(R.string.IRMOTE)));
		list.add(new SpinnerListData("POWERCONTROL1", null, context
				.getString(R.string.power_control)));
		list.add(new SpinnerListData("CURTAIN_ELEC", null, context
				.getString(R.string.electric_curtains)));
		list.add(new SpinnerListData("POWERCONTROL_V2", null, context
				.getString(R.string.power_control)));
		list.add(new SpinnerListData("IRMOTE_V2", null, context
				.getString(R.string.IRMOTE_V2)));
		list.add(new SpinnerListData("ENVSENSER_V2", null, context
				.getString(R.string.pm2_5)));
		list.add(new SpinnerListData("IRMOTE_PLUG", null, context
				.getString(R.string.IRMOTE_PLUG)));
		list.add(new SpinnerListData("OUTLET_V2", null, context
				.getString(R.string.OUTLET)));

		list.add(new SpinnerListData("SMART_LOCK", null,
				context.getString(R.string.GATEWAY_LOCK)));
		list.add(new SpinnerListData("OpenDoorMachine", null, context
				.getString(R.string.door_machine)));
		// All five 2.4G dimmer keys share one label.
		list.add(new SpinnerListData("2.4GDimmer1", null, context
				.getString(R.string.LIGHTCONTROL_2_4g)));
		list.add(new SpinnerListData("2.4GDimmer2", null, context
				.getString(R.string.LIGHTCONTROL_2_4g)));
		list.add(new SpinnerListData("2.4GDimmer3", null, context
				.getString(R.string.LIGHTCONTROL_2_4g)));
		list.add(new SpinnerListData("2.4GDimmer4", null, context
				.getString(R.string.LIGHTCONTROL_2_4g)));
		list.add(new SpinnerListData("2.4GDimmer5", null, context
				.getString(R.string.LIGHTCONTROL_2_4g)));
		list.add(new SpinnerListData("SmartRoomSensor_v1", null, context
				.getString(R.string.smart_room_senor)));
		list.add(new SpinnerListData("TransWindowSlidingDev_v1", null, context
				.getString(R.string.window_sliding)));
		list.add(new SpinnerListData("ChainWindowSlidingDev_v1", null, context
				.getString(R.string.window_sliding)));
		list.add(new SpinnerListData("MINI_DOORBELL", null, context
				.getString(R.string.doorbell)));
		list.add(new SpinnerListData("DOORBELL", null, context
				.getString(R.string.Door_Bell)));
		list.add(new SpinnerListData("SmartHotelSwitch", null, context
				.getString(R.string.htx_rf_name)));
		list.add(new SpinnerListData("BEDDO", null, context
				.getString(R.string.smart_bed)));
		list.add(new SpinnerListData("SMART_HOTEL_LOCK", null, context
				.getString(R.string.smart_hotel_lock)));
		list.add(new SpinnerListData("BLUETOOTH_LOCK", null, context
				.getString(R.string.BLUE_LOCK)));
		list.add(new SpinnerListData("NB_AGREEMENT_SMART_LOCK", null, context
				.getString(R.string.NB_AGREEMENT_SMART_LOCK)));
		list.add(new SpinnerListData("BLUETOOTH_LOCK4", null, context
				.getString(R.string.BLUETOOTH_LOCK4)));
		list.add(new SpinnerListData("AUDIBLE_AND_VISUAL_ALARM", null, context
				.getString(R.string.AUDIBLE_AND_VISUAL_ALARM)));
		list.add(new SpinnerListData("CAT_DOORBELL", null, context
				.getString(R.string.Cat_Bell)));
		list.add(new SpinnerListData("CAT_DOORBELL", null, context
				.getString(R.string.Cat_Bell)));
		list.add(new SpinnerListData("FACE_RECOGNITION_LOCK", null, context
				.getString(R.string.face_machine)));
		return list;
	}

	/**
	 * Safety sensor types as maps with "type" (the key) and "name" (the localized label).
	 */
	public static List<Map<String, String>> getSafetyTypes(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> door = new HashMap<String, String>();
		door.put("type", "DOOR");
		door.put("name", context.getString(R.string.zq_smart_door));
		Map<String, String> window = new HashMap<String, String>();
		window.put("type", "WINDOW");
		window.put("name", context.getString(R.string.zq_smart_window));
		Map<String, String> pir = new HashMap<String, String>();
		pir.put("type", "PIR_SENSOR");
		pir.put("name", context.getString(R.string.PIR_SENSOR));
		Map<String, String> smoke = new HashMap<String, String>();
		smoke.put("type", "SMOKE");
		smoke.put("name", context.getString(R.string.smart_smoke));
		Map<String, String> gas = new HashMap<String, String>();
		gas.put("type", "GAS");
		gas.put("name", context.getString(R.string.smart_gas));
		Map<String, String> infrared = new HashMap<String, String>();
		infrared.put("type", "INFRARED");
		infrared.put("name", context.getString(R.string.smart_infrared));
		Map<String, String> shock = new HashMap<String, String>();
		shock.put("type", "SHOCK");
		shock.put("name", context.getString(R.string.smart_shock));
		Map<String, String> liquid = new HashMap<String, String>();
		liquid.put("type", "LIQUID");
		liquid.put("name", context.getString(R.string.smart_liquid));
		Map<String, String> rain = new HashMap<String, String>();
		rain.put("type", "RAIN");
		rain.put("name", context.getString(R.string.smart_rain));
		Map<String, String> smokeSensor = new HashMap<String, String>();
		smokeSensor.put("type", "SMOKE_SENSOR");
		smokeSensor.put("name", context.getString(R.string.smart_smoke));
		Map<String, String> sos = new HashMap<String, String>();
		sos.put("type", "SOS_BUTTON");
		sos.put("name", context.getString(R.string.smat_sos));
		Map<String, String> coSensor = new HashMap<String, String>();
		coSensor.put("type", "CO_SENSOR");
		coSensor.put("name", context.getString(R.string.smart_co));
		Map<String, String> waterSensor = new HashMap<String, String>();
		waterSensor.put("type", "WATER_SENSOR");
		waterSensor.put("name", context.getString(R.string.smart_water));
		Map<String, String> gasSensor = new HashMap<String, String>();
		gasSensor.put("type", "GAS_SENSOR");
		gasSensor.put("name", context.getString(R.string.smart_com_gas));

		// The returned list holds eight maps in this add order: DOOR, WINDOW, PIR_SENSOR,
		// SOS_BUTTON, WATER_SENSOR, CO_SENSOR, GAS_SENSOR, SMOKE_SENSOR. Any caller that indexes
		// the list by position depends on this order.
		list.add(door);
		list.add(window);
		list.add(pir);
		list.add(sos);
		list.add(waterSensor);
		list.add(coSensor);
		list.add(gasSensor);
		list.add(smokeSensor);
		return list;
	}

	/**
	 * IR-controlled appliance types in the same type/name map shape: fourteen entries, from TV to
	 * SWEEPER, in the add order below. Some type strings differ from their variable names, e.g.
	 * the map named ATM carries AROMATHERAPY_MACHINE and DIMMER5 carries RT_DIMMER5_GROUP, so
	 * match on the "type" value.
	 */
	public static List<Map<String, String>> getIRTypes(Context context) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		Map<String, String> TV = new HashMap<String, String>();
		TV.put("type", "TV");
		TV.put("name", context.getString(R.string.zq_tv));

		Map<String, String> TVBOX = new HashMap<String, String>();
		TVBOX.put("type", "TVBOX");
		TVBOX.put("name", context.getString(R.string.zq_tvbox));

		Map<String, String> FAN = new HashMap<String, String>();
		FAN.put("type", "FAN");
		FAN.put("name", context.getString(R.string.zq_fan));

		Map<String, String> DVD = new HashMap<String, String>();
		DVD.put("type", "DVD");
		DVD.put("name", context.getString(R.string.zq_dvd));

		Map<String, String> KT = new HashMap<String, String>();
		KT.put("type", "KT");
		KT.put("name", context.getString(R.string.zq_kt));

		Map<String, String> PJT = new HashMap<String, String>();
		PJT.put("type", "PJT");
		PJT.put("name", context.getString(R.string.projector));

		Map<String, String> IPTV = new HashMap<String, String>();
		IPTV.put("type", "IPTV");
		IPTV.put("name", context.getString(R.string.iptv));

		Map<String, String> DIMMER5 = new HashMap<String, String>();
		DIMMER5.put("type", "RT_DIMMER5_GROUP");
		DIMMER5.put("name", context.getString(R.string.zq_light_group));

		Map<String, String> CURTAIN = new HashMap<String, String>();
		CURTAIN.put("type", "CURTAIN");
		CURTAIN.put("name", context.getString(R.string.CURTAIN_ELEC));

		Map<String, String> CUSTOM = new HashMap<String, String>();
		CUSTOM.put("type", "CUSTOM");
		CUSTOM.put("name", context.getString(R.string.zq_custom));

		Map<String, String> CELLING_LAMP = new HashMap<String, String>();
		CELLING_LAMP.put("type", "CELLING_LAMP");
		CELLING_LAMP.put("name", context.getString(R.string.CELLING_LAMP));

		Map<String, String> SINGLE_CELLING_LAMP = new HashMap<String, String>();
		SINGLE_CELLING_LAMP.put("type", "SINGLE_CELLING_LAMP");
		SINGLE_CELLING_LAMP.put("name",
				context.getString(R.string.SINGLE_CELLING_LAMP));

		Map<String, String> ATM = new HashMap<String, String>();
		ATM.put("type", "AROMATHERAPY_MACHINE");
		ATM.put("name", context.getString(R.string.aro_mech_name));

		Map<String, String> SWEEPER = new HashMap<String, String>();
		SWEEPER.put("type", "SWEEPER");
		SWEEPER.put("name", context.getString(R.string.sweeper_name));

		list.add(TV);
		list.add(TVBOX);
		list.add(FAN);
		list.add(DVD);
		list.add(KT);
		list.add(PJT);
		list.add(IPTV);
		list.add(DIMMER5);
		list.add(CURTAIN);
		list.add(CUSTOM);
		list.add(CELLING_LAMP);
		list.add(SINGLE_CELLING_LAMP);
		list.add(ATM);
		list.add(SWEEPER);

		return list;
	}

	/**
	 * Linear search for the first entry whose value equals the given one after both are trimmed,
	 * so " OUTLET" against getDeviceTypes returns 3. When nothing matches it returns 0, so a miss
	 * selects the first entry. The value argument and each scanned entry's value must be non-null,
	 * or trim throws.
	 */
	public static int getDataPosition(List<SpinnerListData> types, String value) {
		for (int i = 0; i < types.size(); i++) {
			if (types.get(i).getValue().trim().equals(value.trim())) {
				return i;
			}
		}
		return 0;
	}
}
