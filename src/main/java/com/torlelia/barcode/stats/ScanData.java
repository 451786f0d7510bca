package com.torlelia.barcode.stats;

import android.location.Location;

import java.util.Date;

/**
 * One scan's statistics record, filled by StatisticsTask and read by StatisticsUploader.
 */
public final class ScanData {
	
	private String userId;
	private Location location;
	private Date date;
	private String codeType;
	private String rawData;
	
	/**
	 * Has no setter, so every record reports "ANDROID".
	 */
	private String osType = "ANDROID";
	private String osVersion;
	private String finalUrl;
	private String deviceUniqueId;
	private String actionType;
	private String readerVersion;

	/**
	 * @return the location
	 */
	public final Location getLocation() {
		return location;
	}

	/**
	 * @param location the location to set
	 */
	public final void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * @param userId the userId to set
	 */
	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @param date the date to set
	 */
	public final void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the codeType
	 */
	public final String getCodeType() {
		return codeType;
	}

	/**
	 * @param codeType the codeType to set
	 */
	public final void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	/**
	 * @return the rawData
	 */
	public final String getRawData() {
		return rawData;
	}

	/**
	 * @param rawData the rawData to set
	 */
	public final void setRawData(String rawData) {
		this.rawData = rawData;
	}

	/**
	 * @return the osType
	 */
	public final String getOsType() {
		return osType;
	}

	/**
	 * @param osVersion the osVersion to set
	 */
	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * @return the osVersion
	 */
	public final String getOsVersion() {
		return osVersion;
	}

	/**
	 * @param finalUrl the finalUrl to set
	 */
	public final void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}

	/**
	 * @return the deviceUniqueId
	 */
	public final String getDeviceUniqueId() {
		return deviceUniqueId;
	}

	/**
	 * @param actionType the actionType to set
	 */
	public final void setActionType(String actionType) {
		this.actionType = actionType;
	}

	/**
	 * @return the finalUrl
	 */
	public final String getFinalUrl() {
		return finalUrl;
	}

	/**
	 * @param deviceUniqueId the deviceUniqueId to set
	 */
	public final void setDeviceUniqueId(String deviceUniqueId) {
		this.deviceUniqueId = deviceUniqueId;
	}

	/**
	 * @return the actionType
	 */
	public final String getActionType() {
		return actionType;
	}

	/**
	 * @param readerVersion the readerVersion to set
	 */
	public final void setReaderVersion(String readerVersion) {
		this.readerVersion = readerVersion;
	}

	/**
	 * @return the readerVersion
	 */
	public final String getReaderVersion() {
		return readerVersion;
	}

	@Override
	public final String toString() {
		// Requires date and codeType to be set, because both are dereferenced here and a null
		// throws NullPointerException. The other fields print "null" when unset. userId is only
		// read here, and finalUrl and actionType are not part of this text.
		return
				new StringBuilder(String.valueOf(userId)).append("\n")
				.append(String.valueOf(location)).append("\n")
				.append(date.toString()).append("\n")
				.append(codeType.toString()).append("\n")
				.append(rawData).append("\n")
				.append(osType).append("\n")
				.append(osVersion).append("\n")
				.append(deviceUniqueId).append("\n")
				.append(readerVersion)
				.toString();
		}

}
