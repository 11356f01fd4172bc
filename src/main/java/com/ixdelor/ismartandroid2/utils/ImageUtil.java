/*
 * Maps device types, scene icon names, signal strengths and sensor codes to Android drawable
 * resource IDs from the app's R class, so screens can pick an icon from a device's descriptor.
 * Every method is static and independent of the others, and the only shared field is TAG, which
 * the log line in getDeviceIconByType uses. Each lookup is a switch over a string name or a
 * numeric code that returns a fixed drawable ID. When nothing matches, it falls back to a default:
 * a generic drawable, or 0 for scene icons. The numeric lookups take an extra status, block index
 * or on/off flag to choose among the _a, _b and _c variants of one icon. No call order or setup is
 * needed.
 */
package com.ixdelor.ismartandroid2.utils;

import com.evsabex.ismartandroid2.R;

public class ImageUtil {
    /**
     * Log tag; the shown code uses it only for the trace line in getDeviceIconByType.
     */
    private static final String TAG = "ImageUtil";
    //正常
    public static final int STATUS_NORMAL = 0;
    //高亮
    public static final int STATUS_HIGHLIGHT = 1;
    //按下
    public static final int STATUS_PRESSED = 2;

    /**
     * Picks one of five signal-bar drawables from a raw signal value; only the low 8 bits of rssi
     * are used.
     */
    public static int signalDrawble(int rssi) {
        // Masking with 0xff turns the argument into an unsigned byte from 0 to 255, so a negative
        // input cannot reach the branches below as a negative number. For example, -50 becomes 206
        // and 256 becomes 0.
        int int_rssi = rssi & 0xff;
        // After the mask, int_rssi can never be negative, so this branch is taken only when the
        // low byte is exactly 0. Both 0 and 256 give signal_0.
        if (int_rssi <= 0) return R.drawable.zq_signal_0;
        else if (int_rssi < 100) {
            // Integer division sorts values 1 to 99 into 20-wide buckets: 1 to 19 give 0, 20 to 39
            // give 1, 40 to 59 give 2, and 60 to 99 give 3 or 4. For example, 45 / 20 = 2 selects
            // signal_3.
            return switch (int_rssi / 20) {
                case 0 -> R.drawable.zq_signal_1;
                case 1 -> R.drawable.zq_signal_2;
                case 2 -> R.drawable.zq_signal_3;
                // Quotients 3 (60 to 79) and 4 (80 to 99) both land here, so every value from 60
                // up shows the full-bar drawable.
                default -> R.drawable.zq_signal_4;
            };
        } else {
            // Masked values from 100 to 255 also show the full-bar drawable. That range includes
            // every negative input whose low byte is at least 100, for example -50, which masks to
            // 206.
            return R.drawable.zq_signal_4;
        }
    }

    /**
     * Maps a scene icon name from zq_scene_icon1 through zq_scene_icon12 to the matching small
     * cover drawable. The match is exact and case-sensitive. A null picName throws
     * NullPointerException, because a Java string switch calls hashCode on its argument.
     */
    public static int getSmallSceneIcon(String picName) {
        // Starts at 0, which is not a valid resource ID. That 0 is what callers receive for any
        // name outside the twelve listed.
        int isShowOnPhoneIcon = 0;
        switch (picName) {
            case "zq_scene_icon1" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon1;
            }
            case "zq_scene_icon2" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon2;
            }
            case "zq_scene_icon3" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon3;
            }
            case "zq_scene_icon4" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon4;
            }
            case "zq_scene_icon5" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon5;
            }
            case "zq_scene_icon6" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon6;
            }
            case "zq_scene_icon7" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon7;
            }
            case "zq_scene_icon8" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon8;
            }
            case "zq_scene_icon9" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon9;
            }
            case "zq_scene_icon10" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon10;
            }
            case "zq_scene_icon11" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon11;
            }
            case "zq_scene_icon12" -> {
                isShowOnPhoneIcon = R.drawable.zq_cover_small_icon12;
            }
            // Unrecognised names, including the empty string, leave the result at 0.
            default -> {
            }
        }
        // Returns either one of the twelve cover drawables or 0, so callers need to check for 0
        // before using the result as a resource.
        return isShowOnPhoneIcon;
    }

    /**
     * Looks up the settings-screen icon for a device type given as a string. The match is exact
     * and case-sensitive, so "tv" does not match "TV". Many type names share one drawable, such as
     * the light, curtain, lock and gateway families.
     */
    public static int getDeviceIconByType(String type) {
        // Logs every lookup before the switch. A null type is logged as "get icon:null" and then
        // throws NullPointerException in the string switch on the next statement.
        GLog.i(TAG, "get icon:" + type);
        // Default for any type not listed below. The IRMOTE group also assigns this same box
        // drawable explicitly, so those types and unknown types look identical.
        int i = R.drawable.zq_setting_icon_box;
        // Each case only assigns i and breaks. Grouped labels with no statements fall through to
        // the next assignment, so for example OUTLET and OUTLET_V2 both get the socket drawable.
        switch (type) {
            case "CUSTOM":
                i = R.drawable.zq_setting_icon_z;
                break;
            case "FAN":
                i = R.drawable.zq_setting_icon_fan;
                break;
            case "TV":
                i = R.drawable.zq_setting_icon_tv;
                break;
            case "TVBOX":
                i = R.drawable.zq_setting_icon_tvbox;
                break;
            case "DVD":
                i = R.drawable.zq_setting_icon_cd;
                break;
            case "KT":
                i = R.drawable.zq_setting_icon_aircond;
                break;
            // OUTLET_V2 falls through to OUTLET's assignment.
            case "OUTLET":
            case "OUTLET_V2":
                i = R.drawable.zq_setting_icon_socket;
                break;
            case "LAMPHOLDER":
                i = R.drawable.zq_setting_icon_lampholder;
                break;
            case "RGBLIGHT":
            case "LIGHTCONTROL":
            case "YWLIGHT":
            case "YWLIGHTCONTROL":
                i = R.drawable.zq_setting_icon_light;
                break;
            case "CURTAIN":
                i = R.drawable.zq_setting_icon_curtains;
                break;
            // IRMOTE, IRMOTE_V2 and IRRFMOTE set the same drawable as the default in the
            // declaration of i.
            case "IRMOTE":
            case "IRMOTE_V2":
            case "IRRFMOTE":
                i = R.drawable.zq_setting_icon_box;
                break;
            case "POWERCONTROL1":
                i = R.drawable.zq_setting_icon_diany;
                break;
            case "GATEWAY":
            case "GATEWAY_INTEL_BOX":
            case "GATEWAY_ROUTER_BOX":
            case "GATEWAY_LINKAGE_BOX":
                i = R.drawable.zq_setting_icon_gw;
                break;
            case "CAMERA":
                i = R.drawable.zq_setting_icon_webcam;
                break;
            case "SWEEPER":
                i = R.drawable.zq_setting_icon_z;
                break;
            case "ENVSENSER":
            case "SmartRoomSensor_v1":
            case "ENVSENSER_V2":
                i = R.drawable.zq_setting_icon_em;
                break;
            case "WINDOW":
                i = R.drawable.zq_setting_icon_window;
                break;
            case "DOOR":
            case "MAGNET":
                i = R.drawable.zq_setting_icon_magnetic;
                break;
            case "PIR_SENSOR":
                i = R.drawable.zq_setting_icon_human;
                break;
            case "IRMOTE_PLUG":
                // IRMOTE_PLUG uses a drawable from the smart-gateway set rather than a
                // zq_setting_icon one, so it differs in style from its neighbours.
                i = R.drawable.smart_gateway_manager;
                break;
            case "GATEWAY_PLUG":
                i = R.drawable.zq_device_manager_gateway_outlet;
                break;
            case "SECURITY":
                i = R.drawable.zq_setting_icon_security;
                break;
            case "NODEVICE":
                i = R.drawable.zq_setting_icon_no;
                break;
            // Six lock type names share the single gateway_lock drawable.
            case "GATEWAY_LOCK":
            case "BLUETOOTH_LOCK":
            case "SMART_LOCK":
            case "BLUETOOTH_LOCK4":
            case "SMART_HOTEL_LOCK":
            case "NB_AGREEMENT_SMART_LOCK":
                i = R.drawable.gateway_lock;
                break;
            case "GAS":
            case "GAS_SENSOR":
                i = R.drawable.zq_setting_icon_gas;
                break;
            case "SMOKE":
            case "SMOKE_SENSOR":
                i = R.drawable.zq_setting_icon_smoke;
                break;
            case "WATER_SENSOR":
                i = R.drawable.zq_setting_icon_water;
                break;
            case "CO_SENSOR":
                i = R.drawable.zq_setting_icon_co;
                break;
            case "INFRARED":
                i = R.drawable.zq_setting_icon_infrared;
                break;
            case "LIQUID":
                i = R.drawable.zq_setting_icon_liquid;
                break;
            case "RAIN":
                i = R.drawable.zq_setting_icon_rain;
                break;
            case "SHOCK":
                i = R.drawable.zq_setting_icon_shock;
                break;
            case "POWERCONTROL_V2":
                i = R.drawable.zq_setting_icon_diany;
                break;
            case "RGBLIGHT_GROUP":
            case "YWLIGHT_GROUP":
            case "RT_DIMMER5_GROUP":
                i = R.drawable.zq_setting_icon_light_group;
                break;
            case "ROBOT":
                i = R.drawable.zq_setting_icon_rebot;
                break;
            case "SOS_BUTTON":
                i = R.drawable.zq_setting_icon_sos;
                break;
            // Wall switches are grouped by gang count, each with four name spellings: the suffixed
            // s and the Smart-prefixed forms map the same as the plain name. SmartAirSwitch,
            // further down, also reuses the one-gang drawable.
            case "WallSwitch1s":
            case "WallSwitch1":
            case "SmartWallSwitch1s":
            case "SmartWallSwitch1":
                i = R.drawable.zq_setting_icon_socket1;
                break;
            case "WallSwitch2s":
            case "WallSwitch2":
            case "SmartWallSwitch2s":
            case "SmartWallSwitch2":
                i = R.drawable.zq_setting_icon_switch2_1;
                break;
            case "WallSwitch3s":
            case "WallSwitch3":
            case "SmartWallSwitch3s":
            case "SmartWallSwitch3":
                i = R.drawable.zq_setting_icon_socket3_1;
                break;
            case "WallSwitch4s":
            case "WallSwitch4":
            case "SmartWallSwitch4s":
            case "SmartWallSwitch4":
                i = R.drawable.zq_setting_icon_socket4_1;
                break;
            case "PJT":
                i = R.drawable.zq_setting_icon_projector;
                break;
            case "SmartHotelSwitch":
                i = R.drawable.zq_setting_icon_htx_rf;
                break;
            case "IPTV":
                i = R.drawable.ip_tv_red;
                break;
            case "SmartHotelRCU":
                i = R.drawable.hotel_rcu_red;
                break;
            // The 2.4G dimmer names reuse the same light drawable as the RGB and YW light group
            // near the top of the switch.
            case "2.4GDimmer1":
            case "2.4GDimmer2":
            case "2.4GDimmer5":
                i = R.drawable.zq_setting_icon_light;
                break;
            case "ChainWindowSlidingDev_v1":
            case "TransWindowSlidingDev_v1":
                i = R.drawable.zq_setting_icon_window_sliding;
                break;
            case "MINI_DOORBELL":
                i = R.drawable.ic_setting_doorbell_mini;
                break;
            case "DOORBELL":
            case "CAT_DOORBELL":
                i = R.drawable.ic_setting_doorbell_rt;
                break;
            case "SmartAirSwitch":
                i = R.drawable.zq_setting_icon_socket1;
                break;
            case "BEDDO":
                i = R.drawable.zq_setting_icon_bed;
                break;
            case "AROMATHERAPY_MACHINE":
                i = R.drawable.zq_setting_icon_z;
                break;
            case "AUDIBLE_AND_VISUAL_ALARM": //声光报警器
                i = R.drawable.zq_setting_icon_audible_alarm;
                break;
            case "CELLING_LAMP"://吸顶灯
                i = R.drawable.zq_setting_icon_xilight1;
                break;
            case "SINGLE_CELLING_LAMP"://单吸顶灯
                i = R.drawable.zq_setting_icon_xilight;
                break;
            case "CURTAIN_ROLL_SINGLE"://卷帘窗单窗帘
            case "CURTAIN_ROLL_DOUBLE"://卷帘窗双窗帘
            case "CURTAIN_OPENCLOSE_SINGLE"://开合帘单窗帘
            case "CURTAIN_OPENCLOSE_DOUBLE"://开合帘双窗帘
            case "CURTAIN_ELEC"://电动窗帘
                i = R.drawable.zq_setting_icon_curtains;
                break;
            case "OpenDoorMachine":
                i = R.drawable.zq_setting_icon_door_machine;
                break;
            case "FACE_RECOGNITION_LOCK":
                i = R.drawable.zq_setting_icon_human;
                break;
        }
        // Returns the matched drawable, or the box default for any string not named in a case
        // label.
        return i;
    }

    /**
     * Returns the room icon for a device type; iconStatus selects the icon variant
     * (1 gives the "_c" drawable, 2 the "_b" drawable, anything else the "_a" drawable).
     * Unknown types fall back to the "add" icon.
     */
    public static int getDeviceIcon(int type, int subtype, int numblocks, int iconStatus) {
        // Starts with the add icon. Every path below that matches neither the type nor one of its
        // subtype or numblocks branches returns it unchanged, whatever iconStatus is.
        int i = R.drawable.zq_room_icon_add_a;
        // The type codes are exact integers with no masking or range checks. Several codes share
        // one branch through fall-through labels, such as 24/29, 25/30, 26/31 and 27/28.
        switch (type) {
            case 20:
                i = R.drawable.zq_room_icon_hotel_rcu_a;
                // This inner switch is the common pattern: the _a drawable is assigned first and
                // then replaced only when iconStatus is 1 or 2. Any other value, including
                // negatives, keeps _a.
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_hotel_rcu_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_hotel_rcu_b;
                        break;
                }
                break;
            case 21:
                i = R.drawable.zq_room_icon_switch1_1_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_switch1_1_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_switch1_1_b;
                        break;
                }
                break;
            // Codes 24 and 29 pick between two icon families by subtype. Only subtype 48 gets the
            // htx_rf drawables, and every other subtype gets the one-gang switch drawables.
            case 24:
            case 29:
                // The subtype comparison is exact; for example, subtype 49 takes the else branch.
                if (subtype == 48) {
                    i = R.drawable.zq_room_icon_htx_rf_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_htx_rf_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_htx_rf_b;
                            break;
                    }
                } else {
                    i = R.drawable.zq_room_icon_switch1_1_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch1_1_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch1_1_b;
                            break;
                    }
                }
                break;
            // numblocks selects which button of a two-gang switch is drawn. Only 0 and 1 are
            // handled, so numblocks 2 returns the add icon.
            case 25:
            case 30:
                // Each gang count follows the pattern switchN_(numblocks+1). For example, type 25
                // with numblocks 1 and iconStatus 2 gives zq_room_icon_switch2_2_b.
                if (numblocks == 0) {
                    i = R.drawable.zq_room_icon_switch2_1_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch2_1_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch2_1_b;
                            break;
                    }
                } else if (numblocks == 1) {
                    i = R.drawable.zq_room_icon_switch2_2_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch2_2_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch2_2_b;
                            break;
                    }
                }
                break;
            // Three-gang switches accept numblocks 0 to 2. Any value outside that range leaves the
            // add icon.
            case 26:
            case 31:
                if (numblocks == 0) {
                    i = R.drawable.zq_room_icon_switch3_1_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch3_1_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch3_1_b;
                            break;
                    }
                } else if (numblocks == 1) {
                    i = R.drawable.zq_room_icon_switch3_2_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch3_2_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch3_2_b;
                            break;
                    }
                } else if (numblocks == 2) {
                    i = R.drawable.zq_room_icon_switch3_3_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch3_3_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch3_3_b;
                            break;
                    }
                }
                break;
            // Codes 27 and 28 are the four-gang group and accept numblocks 0 to 3. For example,
            // numblocks 3 with iconStatus 1 gives switch4_4_c, and numblocks 4 gives the add icon.
            case 27:
            case 28:
                if (numblocks == 0) {
                    i = R.drawable.zq_room_icon_switch4_1_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch4_1_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch4_1_b;
                            break;
                    }
                } else if (numblocks == 1) {
                    i = R.drawable.zq_room_icon_switch4_2_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch4_2_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch4_2_b;
                            break;
                    }
                } else if (numblocks == 2) {
                    i = R.drawable.zq_room_icon_switch4_3_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch4_3_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch4_3_b;
                            break;
                    }
                } else if (numblocks == 3) {
                    i = R.drawable.zq_room_icon_switch4_4_a;
                    switch (iconStatus) {
                        case 1:
                            i = R.drawable.zq_room_icon_switch4_4_c;
                            break;
                        case 2:
                            i = R.drawable.zq_room_icon_switch4_4_b;
                            break;
                    }
                }
                break;
            // This branch and the others written as a single if test only iconStatus 2. iconStatus
            // 1 therefore returns the _a drawable here, unlike the switch-based branches, which
            // return _c.
            case 61984:
                i = R.drawable.zq_room_icon_airconditioning_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_airconditioning_b;
                break;
            case 61728:
                i = R.drawable.zq_room_icon_tv_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_tv_b;
                break;
            case 62752:
                i = R.drawable.zq_room_icon_fan_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_fan_b;
                break;
            case 63264:
                i = R.drawable.zq_room_icon_light_group_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_light_group_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_light_group_b;
                        break;
                }
                break;
            case 0:
                // subtype 16 uses the outlet icon, subtype 32 the lock icon; other subtypes only when highlighted
                if (iconStatus == 1) {
                    // This check comes before any subtype test, so a type-0 request with
                    // iconStatus 1 always returns the outlet _c drawable, even for subtype 32.
                    i = R.drawable.zq_room_gateway_outlet_c;
                } else if (subtype == 16) {
                    i = R.drawable.zq_room_gateway_outlet_a;
                    if (iconStatus == 2)
                        i = R.drawable.zq_room_gateway_outlet_b;
                } else if (subtype == 32) {
                    i = R.drawable.gateway_lock_a;
                    if (iconStatus == 2)
                        i = R.drawable.gateway_lock_b;
                }
                break;
            // Type 64 splits on subtype. 16 uses the diany drawables and every other subtype uses
            // the socket drawables, so unlike most branches it never falls back to the add icon.
            case 64:
                if (subtype == 16) {
                    i = R.drawable.zq_room_icon_diany_a;
                    if (iconStatus == 1) {
                        i = R.drawable.zq_room_icon_diany_c;
                    } else if (iconStatus == 2) {
                        i = R.drawable.zq_room_icon_diany_b;
                    }
                } else {
                    i = R.drawable.zq_room_icon_socket_a;
                    if (iconStatus == 1) {
                        i = R.drawable.zq_room_icon_socket_c;
                    } else if (iconStatus == 2) {
                        i = R.drawable.zq_room_icon_socket_b;
                    }
                }
                break;
            case 16:
                i = R.drawable.zq_room_icon_bulb_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_bulb_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_bulb_b;
                        break;
                }
                break;
            // Five codes share the curtain drawables, and like the other single-if branches they
            // have no _c variant.
            case 66:
            case 62530:
            case 62786:
            case 63042:
            case 63298:
                i = R.drawable.zq_room_icon_curtains_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_curtains_b;
                break;
            case 64032:
                i = R.drawable.zq_room_icon_iptv_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_iptv_b;
                break;
            case 80:
            case 63520:
            case 64288:
                i = R.drawable.zq_room_icon_jiqir_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_jiqir_b;
                break;
            case 112:
                i = R.drawable.gateway_lock_a;
                if (iconStatus == 2)
                    i = R.drawable.gateway_lock_b;
                break;
            // Type 65 has three subtype paths: 16 for lampholder, 32 for diany, and anything else
            // for socket. Its subtype 32 result matches type 64 with subtype 16, so the two codes
            // can show the same icon.
            case 65:
                if (subtype == 16) {
                    i = R.drawable.zq_room_icon_lampholder_a;
                    if (iconStatus == 1) {
                        i = R.drawable.zq_room_icon_lampholder_c;
                    } else if (iconStatus == 2) {
                        i = R.drawable.zq_room_icon_lampholder_b;
                    }
                } else if (subtype == 32) {
                    i = R.drawable.zq_room_icon_diany_a;
                    if (iconStatus == 1) {
                        i = R.drawable.zq_room_icon_diany_c;
                    } else if (iconStatus == 2) {
                        i = R.drawable.zq_room_icon_diany_b;
                    }
                } else {
                    i = R.drawable.zq_room_icon_socket_a;
                    if (iconStatus == 1) {
                        i = R.drawable.zq_room_icon_socket_c;
                    } else if (iconStatus == 2) {
                        i = R.drawable.zq_room_icon_socket_b;
                    }
                }
                break;
            case 62496:
                i = R.drawable.zq_room_icon_tvbox_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_tvbox_b;
                break;
            case 63008:
                i = R.drawable.zq_room_icon_custom_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_custom_b;
                break;
            case 62240:
                i = R.drawable.zq_room_icon_dvd_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_dvd_b;
                break;
            case 70:
                i = R.drawable.zq_room_icon_door_machine_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_door_machine_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_door_machine_b;
                        break;
                }
                break;
            case 63776:
                i = R.drawable.zp_livingroom_projector_a;
                if (iconStatus == 2)
                    i = R.drawable.zp_livingroom_projector_b;
                break;
            case 67:
                i = R.drawable.zq_room_icon_tuichuangqi_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_tuichuangqi_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_tuichuangqi_b;
                        break;
                }
                break;
            case 69:
                i = R.drawable.smart_iremote_button_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.smart_iremote_button_c;
                        break;
                    case 2:
                        i = R.drawable.smart_iremote_button_b;
                        break;
                }
                break;
            case 73:
                i = R.drawable.zq_room_icon_bed_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_bed_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_bed_b;
                        break;
                }
                break;
            // Both iconStatus 1 and 2 select the same _b drawable here, so only values other than
            // 1 and 2 show _a.
            case 160:
                i = R.drawable.zq_add_face_machine_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_add_face_machine_b;
                        break;
                    case 2:
                        i = R.drawable.zq_add_face_machine_b;
                        break;
                }
                break;
            // Codes 62001 and 62257 also appear in securityIcon, where they get separate
            // drawables. In this method they share the room security icon with 62322.
            case 62001:
            case 62257:
            case 62322:
                i = R.drawable.zq_room_room_security_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_room_security_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_room_security_b;
                        break;
                }
                break;
            case 61985://吸顶灯
                i = R.drawable.zq_room_icon_xilight_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_xilight_b;
                break;
            case 61986://单吸顶灯
                i = R.drawable.zq_room_icon_xilight2_a;
                if (iconStatus == 2)
                    i = R.drawable.zq_room_icon_xilight2_b;
                break;
            case 144:
                i = R.drawable.zq_room_icon_audible_alarm_a;
                switch (iconStatus) {
                    case 1:
                        i = R.drawable.zq_room_icon_audible_alarm_c;
                        break;
                    case 2:
                        i = R.drawable.zq_room_icon_audible_alarm_b;
                        break;
                }
                break;
        }
        // Returns the add icon for any type not listed in the switch, and for listed types whose
        // subtype or numblocks branch did not match.
        return i;
    }

    /**
     * Returns the security-list icon for a sensor code. isOn true selects the _a drawable and
     * false the _b drawable; the integer codes here are a different set from the strings in
     * getDeviceIconByType.
     */
    public static int securityIcon(int type, boolean isOn) {
        // Every matched case returns directly, so no case falls through into another.
        switch (type) {
            case 51: //人体
                return isOn ? R.drawable.zq_icon_human_a : R.drawable.zq_icon_human_b;
            case 4:
                return isOn ? R.drawable.zq_icon_gas_a : R.drawable.zq_icon_gas_b;
            case 5:
                return isOn ? R.drawable.zq_icon_infrared_a : R.drawable.zq_icon_infrared_b;
            case 6:
                return isOn ? R.drawable.zq_icon_shock_a : R.drawable.zq_icon_shock_b;
            case 7:
                return isOn ? R.drawable.zq_icon_liquid_a : R.drawable.zq_icon_liquid_b;
            case 8:
                return isOn ? R.drawable.zq_icon_rain_a : R.drawable.zq_icon_rain_b;
            case 56:
                return isOn ? R.drawable.zq_icon_sos_a : R.drawable.zq_icon_sos_b;
            case 62001:
                return isOn ? R.drawable.zq_icon_magnetic_a : R.drawable.zq_icon_magnetic_b;
            case 62257:
                return isOn ? R.drawable.zq_icon_window_a : R.drawable.zq_icon_window_b;
            // Codes 3 and 53 return the same smoke drawables, so the two codes cannot be told
            // apart by icon.
            case 3:
                return isOn ? R.drawable.zq_icon_smoke_a : R.drawable.zq_icon_smoke_b;

            case 54:
                return isOn ? R.drawable.zq_icon_co_a : R.drawable.zq_icon_co_b;
            case 55:
                return isOn ? R.drawable.zq_icon_water_a : R.drawable.zq_icon_water_b;
            case 57:
                return isOn ? R.drawable.zq_icon_combustible_gas_a : R.drawable.zq_icon_combustible_gas_b;
            // Duplicate of code 3's mapping.
            case 53:
                return isOn ? R.drawable.zq_icon_smoke_a : R.drawable.zq_icon_smoke_b;
        }
        // Codes not listed return add_bg for both values of isOn.
        return R.drawable.add_bg;
    }

}
