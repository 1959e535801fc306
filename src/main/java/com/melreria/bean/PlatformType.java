/*
 * Platform identifiers, each carrying its integer code; for example, QJT1000 maps to 1000.
 */
package com.melreria.bean;

/**
 * 请求来自的平台
 */
public enum PlatformType {
	QJT1000(1000);

	private final int platformType;

	PlatformType(int platformType) {
		this.platformType = platformType;
	}

	public int getPlatformType() {
		return platformType;
	}
}
