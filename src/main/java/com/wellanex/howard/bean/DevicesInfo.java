/*
 * Holds the name, MAC and IP of one device as plain strings with no format checks.
 */
package com.wellanex.howard.bean;

/**
 * 连接到MiFi的一个WiFi设备（名称、MAC、IP）
 */
public class DevicesInfo {
    private String name;
    private String mac;
    private String ip;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Includes mac alongside name and ip; a null field prints as the text null inside the quotes.
     */
    @Override
    public String toString() {
        return "DevicesInfo{" +
                "name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
