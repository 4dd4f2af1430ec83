/*
 * Mutable row for one cafe listing, filled in through setters. Every field is a string, so rates,
 * coordinates and distance are kept as text exactly as received, with no parsing.
 */
package com.wm.realname.data;

/**
 * 网吧（网吧快递列表、网吧搜索的一行）
 */
public class CafeBean {
	private String storeId;
	private String cybercafeCode;
	private String storeName;
	/**
	 * Low and high rates are two independent strings; nothing here relates or compares them.
	 */
	private String lowRate;
	private String highRate;
	private String coordinateAddress;
	private String longitude;
	private String latitude;
	private String doorplate;// 门头图片
	/**
	 * The default is "" rather than null, so callers can test for empty without a null check,
	 * unless setDistance(null) is called.
	 */
	private String distance = "";// 距离（米），空则不显示

	public String getStoreId() {
		return storeId;
	}

	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}

	public String getCybercafeCode() {
		return cybercafeCode;
	}

	public void setCybercafeCode(String cybercafeCode) {
		this.cybercafeCode = cybercafeCode;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getLowRate() {
		return lowRate;
	}

	public void setLowRate(String lowRate) {
		this.lowRate = lowRate;
	}

	public String getHighRate() {
		return highRate;
	}

	public void setHighRate(String highRate) {
		this.highRate = highRate;
	}

	public String getCoordinateAddress() {
		return coordinateAddress;
	}

	public void setCoordinateAddress(String coordinateAddress) {
		this.coordinateAddress = coordinateAddress;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDoorplate() {
		return doorplate;
	}

	public void setDoorplate(String doorplate) {
		this.doorplate = doorplate;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
