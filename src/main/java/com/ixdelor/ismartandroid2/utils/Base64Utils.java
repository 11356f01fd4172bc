/*
 * Wraps Android Base64 with DEFAULT flags and builds the String from the result bytes using the
 * platform default charset.
 */
package com.ixdelor.ismartandroid2.utils;

import android.util.Base64;

public class Base64Utils{
	public static String decode(byte src[]){
		return new String(Base64.decode(src, Base64.DEFAULT));
	}
	public static String encode(byte dst[]){
		return new String(Base64.encode(dst, Base64.DEFAULT));
	}
}
