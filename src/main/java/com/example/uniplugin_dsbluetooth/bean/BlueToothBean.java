/*
 * Holds the MAC address and name of one Bluetooth device as mutable fields, both null until set.
 */
package com.example.uniplugin_dsbluetooth.bean;

/**
 * The Bluetooth device chosen in the device picker.
 */
public class BlueToothBean {
    private String mac;
    private String name;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
