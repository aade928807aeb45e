/*
 * Receives a USB device and whether access to it was granted.
 */
package com.example.uniplugin_dsbluetooth.print.Unit.callback;

import android.hardware.usb.UsbDevice;

public interface Permission {
    public void isGrant(UsbDevice device, boolean isGrant);
}
