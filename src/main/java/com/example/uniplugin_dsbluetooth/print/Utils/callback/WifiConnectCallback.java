/*
 * Wi-Fi callback handed a WifiInfo; a distinct type from the same-named interface in
 * Unit.callback.
 */
package com.example.uniplugin_dsbluetooth.print.Utils.callback;

import android.net.wifi.WifiInfo;

/**
 * wifi 连接回调
 */
public interface WifiConnectCallback {
    public void callback(WifiInfo wifiInfo);
}
