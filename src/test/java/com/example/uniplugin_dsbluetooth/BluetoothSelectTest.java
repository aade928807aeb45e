/*
 * Drives the plugin through UniAppHost script steps and compares the reply lines that host.run
 * returns. Each line is a method name followed by its JSON reply or "(no reply)". selectBluetooth
 * answers nothing at first; the device list appears only after the permission request is answered
 * with allow.
 */
package com.example.uniplugin_dsbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.List;

import host.UniAppHost;

/** Choosing a printer: location permission, then the device list. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothSelectTest {

    @Test
    public void grantedRequestShowsBondedDevicesAndTapAnswers() throws Exception {
        UniAppHost host = new UniAppHost();
        assertEquals(List.of("selectBluetooth -> (no reply)"), host.run("selectBluetooth"));
        assertEquals(List.of(), host.run("allow"));
        // Row 0 is the bonded device the host sets up; tapping it returns its MAC and name as
        // JSON.
        assertEquals(List.of("selectBluetooth -> {\"mac\":\"00:11:22:33:44:55\",\"name\":\"ZPL Printer\"}"), host.run("tap 0"));
    }

    @Test
    public void deniedRequestShowsNoList() throws Exception {
        UniAppHost host = new UniAppHost();
        host.run("selectBluetooth");
        assertEquals(List.of(), host.run("deny"));
        // A denial must leave no dialog at all, not merely an empty one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void discoveredDeviceJoinsTheList() throws Exception {
        UniAppHost host = new UniAppHost();
        host.run("selectBluetooth");
        host.run("allow");
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        ((ShadowBluetoothDevice) Shadow.extract(found)).setName("Found");
        // Broadcasting ACTION_FOUND delivers the device to the discovery listener, which adds it
        // as row 1 after the bonded device at row 0.
        host.activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        assertEquals(List.of("selectBluetooth -> {\"mac\":\"66:77:88:99:AA:BB\",\"name\":\"Found\"}"), host.run("tap 1"));
    }
}
