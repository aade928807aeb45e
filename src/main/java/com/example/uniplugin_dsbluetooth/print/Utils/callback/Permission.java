/*
 * Same method as Unit.callback.Permission, but UsbUtils accepts only that type, not this one.
 */
package com.example.uniplugin_dsbluetooth.print.Utils.callback;

import android.hardware.usb.UsbDevice;

public interface Permission {
    public void isGrant(UsbDevice device, boolean isGrant);
}
