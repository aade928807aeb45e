/*
 * Runs the USB flow by name through UniAppHost. connect_usb is refused before a scan; after
 * scan_usb finds the host's device, commands and getStatus go over USB until close_usb. The second
 * test revokes permission, so scan_usb must register a receiver for the later answer. Both system
 * properties are cleared after each test.
 */
package com.example.uniplugin_dsbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.usb.UsbManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowUsbManager;

import java.nio.charset.StandardCharsets;
import java.util.List;

import host.UniAppHost;

/** The USB printer job as a page runs it. */
@RunWith(RobolectricTestRunner.class)
public class UsbJobTest {

    @After
    public void clearSettings() {
        System.clearProperty("printer.status");
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    @Test
    public void scanConnectPrintStatusAndClose() throws Exception {
        // Set before the host is created, since the getStatus reply below depends on it.
        System.setProperty("printer.status", "180002");
        UniAppHost host = new UniAppHost();
        // Without an earlier scan that found a permitted device, connect_usb answers code -1.
        assertEquals(List.of("connect_usb -> {\"code\":-1,\"msg\":\"请先扫描usb设备并授予权限\"}"), host.run("connect_usb"));
        assertEquals(List.of("scan_usb -> {\"code\":0,\"msg\":\"扫描到可用usb设备\"}"), host.run("scan_usb"));
        assertEquals(List.of("connect_usb -> {\"code\":0,\"msg\":\"usb设备连接成功\"}"), host.run("connect_usb"));
        assertEquals(List.of("setLabelStart -> {\"code\":0,\"msg\":\"发送成功\"}"), host.run("setLabelStart"));
        // The ZPL bytes arrive at the USB printer, not the Bluetooth one.
        assertEquals("^XA", host.usbPrinter.received.toString(StandardCharsets.US_ASCII));
        assertEquals(List.of("getStatus -> {\"code\":0,\"msg\":\"纸将尽:false/卡纸出错:false/归位出错:false/有纸:true/联机:true"
                + "/缺纸:false/切刀出错:false/设备忙:false/打印头抬起:true\"}"), host.run("getStatus"));
        assertEquals(List.of("close_usb -> {\"code\":0,\"msg\":\"usb设备已关闭\"}"), host.run("close_usb"));
    }

    @Test
    public void deviceWithoutPermissionIsAskedFor() throws Exception {
        // Makes Robolectric check receiver export flags, so registering the permission receiver
        // without them fails this test.
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        UniAppHost host = new UniAppHost();
        UsbManager usbManager = host.activity.getSystemService(UsbManager.class);
        ShadowUsbManager shadowUsbManager = Shadow.extract(usbManager);
        // Permission is revoked for this app's package on the first listed device only.
        shadowUsbManager.revokePermission(usbManager.getDeviceList().values().iterator().next(), host.activity.getPackageName());
        // The answer comes later, from the permission dialog; scan_usb replies at once with no message.
        assertEquals(List.of("scan_usb -> {\"code\":0,\"msg\":null}"), host.run("scan_usb"));
        ShadowApplication application = Shadow.extract(RuntimeEnvironment.getApplication());
        // The permission answer can only arrive through a receiver registered for this action.
        assertTrue(application.hasReceiverForIntent(new Intent("com.dascom.usb.permission")));
    }
}
