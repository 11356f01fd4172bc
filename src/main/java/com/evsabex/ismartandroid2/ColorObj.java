/*
 * Immutable holder of one colour preset: four channel values and a percentage, all set once by the
 * constructor, with the four channels read back through getters.
 */
package com.evsabex.ismartandroid2;

/**
 * One RGBW colour preset as shown in the colour dialog.
 */
public class ColorObj {

	private int red;
	private int green;
	private int blue;
	private int white;
	private float perc;

	/**
	 * Values are stored as given, with no range check.
	 */
	public ColorObj(int red, int green, int blue, int white, float perc) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.white = white;
		this.perc = perc;
	}

	public int getRedValue() {
		return red;
	}

	public int getGreenValue() {
		return green;
	}

	public int getBlueValue() {
		return blue;
	}

	public int getWhiteValue() {
		return white;
	}
}
