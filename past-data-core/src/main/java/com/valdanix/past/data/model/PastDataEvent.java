/*
 * The stored form of one past-data period in the store that keeps every event. A service looks up
 * the oldest event with complete false for a device id and type. It widens that event's begin and
 * end to each past timestamp it receives, and marks it complete when a current record arrives.
 * Past data that comes later then opens a new event.
 */
package com.valdanix.past.data.model;

import java.util.Date;

/**
 * One past-data event of a device and type: the range of past timestamps received until a current
 * record completes it. Every event is kept.
 */
public class PastDataEvent {

    private String id;

    /**
     * Device type followed by device code, e.g. "ABCDE" and "123" give "ABCDE123".
     */
    private String deviceId;

    private String type;

    private Long beginTimestamp;

    private Long endTimestamp;

    /**
     * False while the event is open. Lookups for the open event match only false.
     */
    private Boolean complete;

    private Date createTime;

    private Date updateTime;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

}
