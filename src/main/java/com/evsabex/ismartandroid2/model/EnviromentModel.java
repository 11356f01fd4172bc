/*
 * Settings record for a room's environment display. It holds five int visibility values for PM,
 * gas, humidity, illumination and temperature, plus an order value, a room name and an id. Every
 * int starts at -1, so a value never set can be told apart from a stored 0. room stays null until
 * it is set.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

public class EnviromentModel extends BaseModel {
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Declared among the accessors, but like the fields below it is still set to -1 when the
	 * object is built.
	 */
	private int id = -1;
	public int getPmVisible() {
		return pmVisible;
	}

	public void setPmVisible(int pmVisible) {
		this.pmVisible = pmVisible;
	}

	public int getGasVisible() {
		return gasVisible;
	}

	public void setGasVisible(int gasVisible) {
		this.gasVisible = gasVisible;
	}

	public int getHumidityVisible() {
		return humidityVisible;
	}

	public void setHumidityVisible(int humidityVisible) {
		this.humidityVisible = humidityVisible;
	}

	public int getIlluminationVisible() {
		return illuminationVisible;
	}

	public void setIlluminationVisible(int illuminationVisible) {
		this.illuminationVisible = illuminationVisible;
	}

	public int getTemperatureVisible() {
		return temperatureVisible;
	}

	public void setTemperatureVisible(int temperatureVisible) {
		this.temperatureVisible = temperatureVisible;
	}

	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	private int pmVisible = -1;
	private int gasVisible = -1;
	private int humidityVisible = -1;
	private int illuminationVisible = -1;
	private int temperatureVisible = -1;
	private int orders = -1;
	private String room;


}
