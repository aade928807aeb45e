/*
 * Shows a dialog listing the adapter's bonded devices, then starts a discovery that appends each
 * new find to the same list while the dialog is open. The devices list and the adapter's rows stay
 * index-aligned, so a tapped row position selects its device directly. The dismiss listener stops
 * discovery however the dialog closes. When BluetoothUtils.getInstance returns null, the callback
 * receives the exception and no dialog appears.
 */
package com.example.uniplugin_dsbluetooth.bluetoothselector;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.widget.ArrayAdapter;

import com.example.uniplugin_dsbluetooth.bluetoothselector.exceptions.BluetoothNotSupportException;
import com.example.uniplugin_dsbluetooth.print.Unit.BluetoothUtils;
import com.example.uniplugin_dsbluetooth.print.Unit.callback.DiscoveryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The Bluetooth device picker: a list of the bonded devices and those that discovery finds. It
 * opens no connection; the tapped device's name and MAC go to the callback.
 */
public class MedBluetooth {

    /**
     * Row text is the name above the address; a device with no name shows "null" on the first
     * line.
     */
    private static String label(BluetoothDevice device) {
        return device.getName() + "\n" + device.getAddress();
    }

    public static void connectBluetooth(Context context, BluetoothConnectWithDataManageCallback callback) {
        BluetoothUtils bluetoothUtils = BluetoothUtils.getInstance();
        if (bluetoothUtils == null) {
            callback.connected(null, null, new BluetoothNotSupportException("该设备不支持蓝牙功能"));
            return;
        }
        // Copied into a mutable list because discovery appends to it; row i of the adapter always
        // matches element i here.
        List<BluetoothDevice> devices = new ArrayList<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        ArrayAdapter<String> items = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : devices) {
            items.add(label(device));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("请选择蓝牙设备")
                .setAdapter(items, (d, which) -> {
                    BluetoothDevice device = devices.get(which);
                    callback.getMac(device.getName(), device.getAddress());
                })
                .create();
        // Tapping a device closes the dialog too, so both ways out stop the search here.
        dialog.setOnDismissListener(d -> bluetoothUtils.cancelDiscovery());
        dialog.show();
        bluetoothUtils.startDiscovery(context, new DiscoveryListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDiscovery(BluetoothDevice device) {
                // Skips devices already listed, bonded ones included, by BluetoothDevice equality,
                // so neither parallel list gains a duplicate row.
                if (device != null && !devices.contains(device)) {
                    devices.add(device);
                    items.add(label(device));
                }
            }
        });
    }
}
