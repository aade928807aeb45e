/*
 * Checked exception carrying only a message, kept apart from IOException, for a device that lacks
 * Bluetooth support.
 */
package com.example.uniplugin_dsbluetooth.bluetoothselector.exceptions;

public class BluetoothNotSupportException extends Exception {
    public BluetoothNotSupportException(String detailMessage) {
        super(detailMessage);
    }
}
