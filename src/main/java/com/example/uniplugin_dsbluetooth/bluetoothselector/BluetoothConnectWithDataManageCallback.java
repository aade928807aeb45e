/*
 * Callback through which MedBluetooth.connectBluetooth reports either the device picked in its
 * dialog or, through connected, why the picker could not open.
 */
package com.example.uniplugin_dsbluetooth.bluetoothselector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * Answers of the device picker that MedBluetooth shows.
 */
public interface BluetoothConnectWithDataManageCallback {
    /**
     * The device the user tapped.
     */
    void getMac(String deviceName, String MAC);

    /**
     * Called with null socket and device and the exception when the picker cannot run.
     */
    void connected(BluetoothSocket bluetoothSocket, BluetoothDevice bluetoothDevice, Exception e);

    void disconnected();
}
