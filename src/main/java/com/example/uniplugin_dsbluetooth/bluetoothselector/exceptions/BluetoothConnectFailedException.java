/*
 * Checked exception raised when a Bluetooth connection fails; because it extends IOException, any
 * handler for IOException also catches it.
 */
package com.example.uniplugin_dsbluetooth.bluetoothselector.exceptions;

import java.io.IOException;

/**
 * 连接异常
 */
public class BluetoothConnectFailedException extends IOException { // extends IOException
    public BluetoothConnectFailedException(String detailMessage) {
        super(detailMessage);
    }
}
