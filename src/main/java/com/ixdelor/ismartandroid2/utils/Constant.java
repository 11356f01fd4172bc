/*
 * Holds the app's broadcast action names, direction, camera-state, user-type, result and server
 * error codes. It also checks device names and mobile numbers. checkDeviceName picks the Chinese
 * or English name rule from the locale country and shows a toast for each rule that fails.
 * NumberUtil.isNumber gets the last word, so an all-number name is always refused.
 */
package com.ixdelor.ismartandroid2.utils;

import android.content.Context;
import android.widget.Toast;

import com.evsabex.ismartandroid2.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Constant
{
	public static final String GATEWAY_FOUND_ACTION = "com.ixdelor.gateway.found";
	public static final String UI_SCENE_CHANGE_ACTION = "com.ixdelor.ui.scenechange";
	public static final String GATEWAY_STATUS_CHANGE_ACTION = "com.ixdelor.gateway.statuschange";
	public static final String ACTION_PASSWORD_CHANGE = "com.ixdelor.user.passwordchange";
	public static final String ACTION_KEEP_ALIVE = "com.ixdelor.keepalive";
	public static final String IS_FIRST_START = "is_first_start";

	// 广播监听端口
	public static final int BORADCAST_VOICE_BOX_PORT = 3300;

	// 方向
	public static final int UP = 0;
	public static final int DOWN = 1;
	public static final int LEFT = 2;
	public static final int RIGHT = 3;

	// 摄像头连接状态
	public static final int CAMERA_CONNECTING = 1;
	public static final int CAMERA_CONNECTED_FAILED = 2;
	public static final int CAMERA_CONNECTED = 3;
	public static final int CAMERA_INITIALING = 4;
	public static final int CAMERA_INVALID_ID = 5;
	public static final int CAMERA_ON_LINE = 6;
	public static final int CAMERA_NOT_ON_LINE = 7;
	public static final int CAMERA_CONNECT_TIMEOUT = 8;
	public static final int CAMERA_WRONG_PASSWORD = 9;
	public static final int CAMERA_UNKNOW = 10;
	public static final int CAMERA_DISCONNECTED = 11;
	public static final int CAMERA_UNSUPPORT = 12;
	
	/**
	 * 用户类型
	 */
	public static int USER_TYPE_DEFAULT;
	public static final int USER_TYPE_NORMAL = 0;
	public static final int USER_TYPE_SIAMPLE = 1;
	public static final int USER_TYPE_THIRD = 3;

	/*
	 * *********************************** device tag dictionary
	 * ***********************************
	 */
	public static final String[] airTagStr =
		{ "18", "20", "22", "100" };

	public static final String[] tvTagStr =
		{ "100", "100", "101" };

	public static final String[] tvBoxTagStr =
		{ "100", "100", "101" };

	public static final String[] dvdTagStr =
		{ "100", "100", "101" };

	public static final String[] fanTagStr =
		{ "100", "100" };

	public static final int type_all = -1;
	public static final int type_name = 1;
	public static final int type_type = 2;
	public static final int type_scene = 3;

	// 错误码
	public static final int PACKAGE_NOT_EXIST = 100001;
	public static final int PACKAGE_PWD_WRONG = 100002;
	public static final int PACKAGE_SET_REALITION_FAILED = 100003;
	public static final int NOT_LOGIN = 100004;
	public static final int MOBILE_EXIST = 100005;
	public static final int PASSWORD_USERNAME_WRONG = 100006;
	public static final int VERIFICATION_CODE_OVERTIME = 100007;
	public static final int VERIFICATION_ERROR = 100009;
	public static final int JAVA_ERROR = 100010; // java error

	/**
	 * Shares its value with PACKAGE_PWD_WRONG, and USER_EXIST shares its value with
	 * PACKAGE_NOT_EXIST, so callers must know which request returned the code.
	 */
	public static final int EMAIL_EXIST = 100002;
	public static final int USER_EXIST = 100001;
	public static final int SEND_VERIFICATION_CODE_FAILED = 100011;// 获取验证码出错
	public static final int USER_NOT_EXIST = 100012;
	public static final int EMAIL_NOT_EXIST = 100013;
	public static final int CELLPHONE_NOT_EXIST = 100014;
	
	//重置摄像头密码结果
	public static final int RESET_CAMERA_PASSWORD_SUCCESS = 1;
	public static final int RESET_CAMERA_PASSWORD_FEILED = 2;
	public static final int RESET_CAMERA_PASSWORD_SUCCESS_WITHOUT_REBOOT = 3;
	
	public static boolean isChineseDeviceName(String s)
	{
		// Lowercasing first lets "DVD" match. Otherwise the whole string must be CJK characters
		// from U+4E00 to U+9FA5 and digits, so "客厅2" passes and "tv" fails. The empty string also
		// matches.
		s = s.toLowerCase();
		Pattern pattern = Pattern.compile("(dvd|vcd|[\u4e00-\u9fa50-9]*)");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	public static boolean isEnglishDeviceName(String s)
	{
		// Letters and spaces must come before any digits, so "Light 2" passes but "2 Light" fails.
		// An empty string matches.
		Pattern pattern = Pattern.compile("[A-Za-z ]*[0-9]*");
		Matcher matcher = pattern.matcher(s);
		return matcher.matches();
	}

	public static boolean checkDeviceName(Context cx, String s)
	{
		boolean b = false;
		// Only the exact country code "CN" selects the Chinese rule; every other locale, and a
		// locale with no country, uses the English rule.
		if (cx.getResources().getConfiguration().locale.getCountry().equals("CN"))
		{
			b = isChineseDeviceName(s);
			if (!b)
			{
				Toast.makeText(cx, R.string.device_name_rule_cn, Toast.LENGTH_LONG).show();
			}
		} else
		{
			b = isEnglishDeviceName(s);
			if (!b)
			{
				Toast.makeText(cx, R.string.device_name_rule_en, Toast.LENGTH_LONG).show();
			}
		}
		// This runs after the locale rule and overrides a passing result.
		if(NumberUtil.isNumber(s)){
			b = false;
			Toast.makeText(cx, R.string.no_number, Toast.LENGTH_LONG).show();
		}
		
		return b;
	}

	/**
	 * 
	 * 
	 * @param mobiles 要验证的手机号码
	 * @return 验证成功返回true，验证失败返回false
	 */
	public static boolean isMobileNO(String mobiles)
	{
		// Accepts exactly 11 digits starting with 13, 15 or 18, for example "13800138000". The ^
		// and $ anchors are redundant under matches().
		String regex = "^((13[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
		Pattern p;
		try
		{

			p = Pattern.compile(regex);

			Matcher m = p.matcher(mobiles);
			// Any exception, such as one from a null input, is swallowed, and the method then
			// returns false.
			return m.matches();
		} catch (Exception e)
		{

		}
		return false;

	}
}
