/*
 * Stand-in for the Baidu location SDK's LocationClientOption, which no registry serves: holds the
 * settings a caller gives a LocationClient (they are kept, not acted on).
 */
package com.baidu.location;

public class LocationClientOption {

	private String coorType = "gcj02";
	private int scanSpan;
	private boolean isNeedAddress;
	private boolean openGps;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
