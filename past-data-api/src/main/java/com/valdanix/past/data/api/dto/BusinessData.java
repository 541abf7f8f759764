/*
 * A device record sent to the past-data service. Its device type and code form a device id, and
 * its millisecond timestamp is compared with the start of today to decide whether it is past data.
 */
package com.valdanix.past.data.api.dto;

import java.io.Serializable;

/**
 * One business data record of a device; a timestamp before today's midnight makes it past data.
 */
public class BusinessData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String deviceType;

    private String deviceCode;

    private String type;

    /**
     * Milliseconds since the epoch. Null is treated as current data.
     */
    private Long timestamp;

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
