/*
 * A response holder filled only through setters, with a single nested DataEntity for the place
 * text and its longitude and latitude.
 */
package com.calsalia.appcenter.maia.browser.bean;

/**
 * The device's location for the page: status, message, address and coordinates.
 */
public class LocationData {

    private String status;
    private String msg;
    /**
     * A single entry, unlike the list in ContactData.
     */
    private DataEntity data;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public static class DataEntity {
        private String location;
        /**
         * The coordinates are kept as strings, so the caller formats the numbers before setting
         * them.
         */
        private String longitude;
        private String latitude;

        public void setLocation(String location) {
            this.location = location;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }
    }
}
