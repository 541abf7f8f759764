/*
 * The stored form used by the latest store: one document per device and type, with the id
 * "deviceId-type". It holds the begin and end of the current past period and whether it is
 * complete. Unlike PastDataEvent, its create and update times are millisecond Longs rather than
 * Dates.
 */
package com.valdanix.past.data.model;

/**
 * The latest past-data event of a device and type, stored under the id deviceId-type. A null
 * complete flag marks the cache's placeholder for "no record".
 */
public class LatestPastDataEvent {

	private String id;

	private String deviceId;

	private String type;

	private Long beginTimestamp;

	private Long endTimestamp;

	/**
	 * False while a past period is open and true once it is completed. It is null only in the
	 * placeholder described above.
	 */
	private Boolean complete;

	private Long createTime;

	private Long updateTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Long getBeginTimestamp() {
		return beginTimestamp;
	}

	public void setBeginTimestamp(Long beginTimestamp) {
		this.beginTimestamp = beginTimestamp;
	}

	public Long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(Long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public Boolean getComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public Long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

}
