/*
 * Callbacks that BluetoothUtils calls when a scan starts, finds a device and finishes.
 */
package com.example.uniplugin_dsbluetooth.print.Unit.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 发现蓝牙事件监听
 */
public interface DiscoveryListener {
    public void onStart();
    public void onFinish();
    public void onDiscovery(BluetoothDevice device);
}
