/*
 * Scan callbacks for start, each found device and finish; this is a separate type from the
 * same-named interface in Unit.callback.
 */
package com.example.uniplugin_dsbluetooth.print.Utils.callback;

import android.bluetooth.BluetoothDevice;

/**
 * 发现蓝牙事件监听
 */
public interface DiscoveryListener {
    public void onStart();
    public void onFinish();
    public void onDiscovery(BluetoothDevice device);
}
