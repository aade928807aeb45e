/*
 * Single-method callback that is handed a WifiInfo for a Wi-Fi connection.
 */
package com.example.uniplugin_dsbluetooth.print.Unit.callback;

import android.net.wifi.WifiInfo;

/**
 * wifi 连接回调
 */
public interface WifiConnectCallback {
    public void callback(WifiInfo wifiInfo);
}
