/*
 * Three levels deep: status on top, then content, then point and address_detail; any level may be
 * null when never filled, so callers check each step.
 */
package com.dalmelia.learn.loginmodule.bean;

/**
 * The reply of the IP location lookup (location/ip): status, content.point and content.address_detail.
 */
public class IPMsg {

    private int status;
    private ContentBean content;

    public int getStatus() {
        return status;
    }

    public ContentBean getContent() {
        return content;
    }

    /**
     * Static nested classes, so each can be instantiated on its own without an IPMsg.
     */
    public static class ContentBean {
        private PointBean point;
        private AddressDetailBean address_detail;

        public PointBean getPoint() {
            return point;
        }

        public AddressDetailBean getAddress_detail() {
            return address_detail;
        }
    }

    public static class PointBean {
        /**
         * Coordinates are Strings, so numeric use needs parsing first.
         */
        private String x;
        private String y;

        public String getX() {
            return x;
        }

        public String getY() {
            return y;
        }
    }

    public static class AddressDetailBean {
        private String province;
        private String city;

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }
}
