/*
 * Holds the display and selection state of one grid cell: a title, an icon value, an optional
 * image path, a device type, two ints for box and image index, and edit, check and click flags. It
 * has no logic of its own. HouseAdapter reads the path or icon, the title and the click and check
 * flags from it when drawing a cell.
 */
package com.evsabex.ismartandroid2.adapter;

public class GridItem {
	private String gridItemTitle;
	private int gridItemIcon;
	private boolean isEditMode;
	private boolean isCheck;
	private boolean isClick;
	/**
	 * Read and written only through setDateID and getDateId.
	 */
	private int id;
	private int boxId;
	private int imgIndex;
	private String deviceType;
	/**
	 * When this is non-null, HouseAdapter loads the cell image from it and ignores gridItemIcon.
	 */
	private String path;

	public GridItem() {

	}

	/**
	 * Sets only the title, device type and image index; the icon stays 0, the path stays null and
	 * every flag stays false.
	 */
	public GridItem(String gridItemTitle, String deviceType, int imgIndex) {
		this.gridItemTitle = gridItemTitle;
		this.deviceType = deviceType;
		this.imgIndex = imgIndex;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}

	public int getBoxId() {
		return boxId;
	}

	public void setImgIndex(int imgIndex) {
		this.imgIndex = imgIndex;
	}

	public int getImgIndex() {
		return imgIndex;
	}

	public void setGridViewItemTitle(String gridItemTitle) {
		this.gridItemTitle = gridItemTitle;
	}

	public String getGridViewItemTitle() {
		return gridItemTitle;
	}

	public void setGridViewItemIcon(int gridItemIcon) {
		this.gridItemIcon = gridItemIcon;
	}

	public int getGridViewItemIcon() {
		return gridItemIcon;
	}

	public void setEditMode(boolean isEditMode) {
		this.isEditMode = isEditMode;
	}

	public boolean getEditMode() {
		return isEditMode;
	}

	public void setCheckMode(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public boolean getCheckMode() {
		return isCheck;
	}

	public void setClickMode(boolean isClick) {
		this.isClick = isClick;
	}

	public boolean getClickMode() {
		return isClick;
	}

	public void setDateID(int id) {
		this.id = id;
	}

	public int getDateId() {
		return id;
	}
}
