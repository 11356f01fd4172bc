package com.ixdelor.ismartandroid2.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used to convert the traditional Chinese to simplified Chinese, using a
 * dictionary bundled as a resource.
 */
public class ChineseHelper {
	/**
	 * Loaded once when the class initializes, so a missing or malformed dictionary makes the first
	 * use of the class fail.
	 */
	private static final Map CHINESE_MAP = getChineseResource();

	/**
	 * Convert Chinese characters into simplified Chinese.
	 * Characters without a mapping are kept as they are.
	 * @param chineseString
	 *            Chinese to be converted.
	 * @return simplified Chinese.
	 */
	public static String convertToSimplifiedChinese( String chineseString) {
		StringBuilder result = new StringBuilder();

		int length = chineseString.length();
		// Works per UTF-16 unit, so each half of a surrogate pair is looked up on its own and is
		// normally kept.
		for (int i = 0; i < length; i++) {
			result.append(convertToSimplifiedChinese(chineseString.charAt(i)));
		}

		return result.toString();
	}

	/**
	 * Convert a Chinese character into simplified Chinese.
	 * Characters without a mapping are kept as they are.
	 * @param chineseCharacter
	 *            Chinese to be converted.
	 * @return simplified Chinese.
	 */
	public static char convertToSimplifiedChinese( char chineseCharacter) {


		String simplifiedCharacter = (String) CHINESE_MAP.get(String.valueOf(chineseCharacter));
		if (simplifiedCharacter != null) {
			// Only the first character of the mapped value is used.
			return simplifiedCharacter.charAt(0);
		} else {
			return chineseCharacter;
		}
	}

	protected static Map getChineseResource() {
		return getResource("/data/chinese.dict");
	}

	/**
	 * Get Chinese resource from the class path. Each line has the form
	 * "traditional=simplified".
	 * 
	 * @param resourceName
	 *            Chinese resource name.
	 * @return map from traditional to simplified characters
	 */
	protected static Map getResource( String resourceName) {
		Map result = new ConcurrentHashMap();
		try {
		    InputStream input = ChineseHelper.class.getResourceAsStream(resourceName);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(input,"UTF-8"));
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				// Every line must contain "="; a blank line or one without it throws and aborts
				// loading. Text after a second "=" is dropped.
				String[] parts = line.trim().split("=");
				result.put(parts[0], parts[1]);
			}
			reader.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return result;
	}
}
