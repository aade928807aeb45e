/*
 * Finds USB devices from a fixed set of vendors and obtains permission to open them. getInstance
 * returns null when the USB service is unavailable. Results reach the caller through mCallBack, a
 * single field that each request method overwrites, so only the latest callback hears an answer.
 * requestPermission registers broadcastReceiver and hands UsbManager a PendingIntent. The answer
 * comes back as a broadcast, after which the receiver unregisters itself.
 */
package com.example.uniplugin_dsbluetooth.print.Utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.example.uniplugin_dsbluetooth.print.Unit.callback.Permission;

import java.util.HashMap;
import java.util.Map;

public final class UsbUtils {
    /**
     * The receiver filter and the PendingIntent must use this same action string for the answer to
     * be delivered.
     */
    private static final String USB_PERMISSION = "com.dascom.usb.permission";

    private UsbManager usbManager;
    private Permission mCallBack;
    private Context mContext;

    private UsbUtils(Context context, UsbManager usbManager){
        this.usbManager = usbManager;
        this.mContext = context;
    }
    public static UsbUtils getInstance(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null)return null;
        return new UsbUtils(context, usbManager);
    }

    /**
     * 遍历设备列表
     */
    public HashMap<String, UsbDevice> enumDevice(){

        HashMap<String, UsbDevice> map = new HashMap<>();
        for (Map.Entry<String, UsbDevice> entry: usbManager.getDeviceList().entrySet()) {
            UsbDevice device = entry.getValue();
            int vendorId = device.getVendorId();
            // Devices from any other vendor are dropped; the map keys are the device names from
            // UsbManager.
            if (vendorId == 10343 || vendorId == 2237 || vendorId == 10882 || vendorId == 8401) {
                map.put(entry.getKey(), device);
            }
        }
        return map;
    }

    /**
     * 是否有usb设备的权限
     * @param device 设备
     * @return true or false
     */
    public boolean hasPermission(UsbDevice device){
        return usbManager.hasPermission(device);
    }

    /**
     * 请求用户给予usb设备权限
     * @param device 设备
     * @param callBack 授权回调
     */
    public void requestPermission(UsbDevice device, Permission callBack){
        mCallBack = callBack;
        requestPermission(device);
    }

    /**
     * 请求用户给予usb设备权限
     * @param device 设备
     */
    private void requestPermission(UsbDevice device) {
        // Kept to this app, so that Android 14 allows it mutable and the receiver need not be
        // exported.
        Intent intent = new Intent(USB_PERMISSION).setPackage(mContext.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means every request reuses one PendingIntent,
        // updated in place. It is mutable because the system adds the device and the answer to it.
        PendingIntent mPermissionIntent = PendingIntent.getBroadcast(mContext,0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        // Android 13 added the exported flag to registerReceiver; NOT_EXPORTED keeps other apps
        // from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            mContext.registerReceiver(broadcastReceiver, new IntentFilter(USB_PERMISSION), Context.RECEIVER_NOT_EXPORTED);
        else
            mContext.registerReceiver(broadcastReceiver, new IntentFilter(USB_PERMISSION));
        // Nothing is returned here; the answer arrives later as a USB_PERMISSION broadcast.
        usbManager.requestPermission(device,mPermissionIntent);
    }

    /**
     * 打开设备
     * @param device 设备
     * @return 设备连接
     */
    public UsbDeviceConnection openDevice(UsbDevice device){
        // Returns null if the device cannot be opened, for example without permission.
        return usbManager.openDevice(device);
    }

    /**
     * 获取已经连接上的usb设备
     */
    public void getConnectUsbDevice(Permission permission){
        mCallBack = permission;
        HashMap<String, UsbDevice> deviceHashMap = enumDevice();
        if (!deviceHashMap.isEmpty()){
            // Takes the first value in HashMap iteration order, which is unspecified, so when
            // several devices match, which one is chosen is not defined.
            UsbDevice device = deviceHashMap.values().iterator().next();
            requestUsbDevicePermission(device, permission);
        } else {
            // With no matching device, the callback is told null and false.
            mCallBack.isGrant(null, false);
        }
    }

    /**
     * 请求usb设备的权限
     * @param device UsbDevice
     */
    public void requestUsbDevicePermission(UsbDevice device, Permission permission){
        mCallBack = permission;
        // For a device that already has permission, the callback runs at once; otherwise the
        // receiver delivers the answer later.
        if (!this.hasPermission(device)){
            this.requestPermission(device);
        } else {
            mCallBack.isGrant(device, true);
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (USB_PERMISSION.equals(action)){
                // With no callback the answer is dropped, but the receiver still unregisters.
                if (mCallBack != null){
                    // A missing extra defaults to false and so reads as a denial.
                    boolean mPermissionGranted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    mCallBack.isGrant(usbDevice, mPermissionGranted);
                }
                // Each answer ends the registration, so every new request must register again,
                // which requestPermission does.
                mContext.unregisterReceiver(this);
            }
        }
    };
}
