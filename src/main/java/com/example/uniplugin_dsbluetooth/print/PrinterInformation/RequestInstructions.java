/*
 * Issues USB control transfers through a UsbPipe to fetch printer status or a device ID. Each
 * method returns its whole fixed-size buffer on success, whatever length was actually transferred,
 * and null when the transfer reports -1.
 */
package com.example.uniplugin_dsbluetooth.print.PrinterInformation;

import com.example.uniplugin_dsbluetooth.print.Transmission.UsbPipe;

public class RequestInstructions {
    static byte[] DP230_STATUS_CMD = new byte[]{0x1A, 0x04, 0x06};
    public static byte[] obtainStatus(UsbPipe mUsbpie) {
        byte[] data = new byte[64];
        // The 64-byte buffer comes back untouched past the bytes the device filled; callers read
        // status from the first byte.
        int result = mUsbpie.controlTransfer(0xC1, 0x06, 0, 0, data, data.length);
        if (result==-1)
        return null;
        else
            return data;
    }

    static byte[] getDeviceID(UsbPipe mUsbpie) {
        byte[] data = new byte[4096];
        // Same pattern with a 4096-byte buffer.
        int result = mUsbpie.controlTransfer(0xA1, 0, 0, 0, data, data.length);
        if (result==-1)
            return null;
        else
            return data;
    }
}
