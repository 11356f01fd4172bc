/*
 * Mutable row object for one saved colour: red, green, blue and white channels, a percentage kept
 * as text, and an ordering value.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * User RGBW colour preset, one row of table colors.
 */
public class ColorModel extends BaseModel {

	private int id = -1;
	/**
	 * The channels start at -1, so an unset channel can be told apart from an intensity of 0.
	 */
	private int red = -1;
	private int green = -1;
	private int blue = -1;
	private int white = -1;
	/**
	 * Unlike the float in ColorObj, the percentage here is a String, and it stays null until set.
	 */
	private String perc;
	private int orders = -1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public int getWhite() {
		return white;
	}

	public void setWhite(int white) {
		this.white = white;
	}

	public String getPerc() {
		return perc;
	}

	public void setPerc(String perc) {
		this.perc = perc;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

}
