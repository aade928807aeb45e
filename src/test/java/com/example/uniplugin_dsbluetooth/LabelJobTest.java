/*
 * Connects to the host's Bluetooth printer, runs commands by name, and checks each JSON reply and
 * the exact bytes the printer received. The printer.status system property is cleared after every
 * test so a value set in one test cannot reach the others.
 */
package com.example.uniplugin_dsbluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.UniAppHost;

/** Label commands over the Bluetooth pipe, as a page calls them; the printer's bytes are checked. */
@RunWith(RobolectricTestRunner.class)
public class LabelJobTest {

    @After
    public void clearSettings() {
        System.clearProperty("printer.status");
    }

    private static UniAppHost connected() throws Exception {
        UniAppHost host = new UniAppHost();
        // The MAC is passed as a quoted argument; every later step relies on this exact success
        // reply.
        assertEquals(List.of("connectBluetooth -> {\"code\":0,\"msg\":\"连接成功\"}"), host.run("connectBluetooth \"00:11:22:33:44:55\""));
        return host;
    }

    private static void expect(UniAppHost host, String line, String msg) throws Exception {
        // The method name is the first word of the script line; only the message differs between
        // commands.
        String method = line.split(" ")[0];
        assertEquals(List.of(method + " -> {\"code\":0,\"msg\":\"" + msg + "\"}"), host.run(line));
    }

    @Test
    public void wholeLabelReachesThePrinter() throws Exception {
        UniAppHost host = connected();
        // Each command has its own success message: setting commands answer 设置成功, printing ones
        // 打印成功, cut 切纸成功, and the rest 发送成功.
        expect(host, "setLabelStart", "发送成功");
        expect(host, "setLabelWidth 400", "设置成功");
        expect(host, "setLabelLength 240", "设置成功");
        expect(host, "setFieldBlock 300 2 0 1", "发送成功");
        expect(host, "printText 20 20 30 30 \"ABC\"", "打印成功");
        expect(host, "printTextTTF 20 60 30 30 \"中文\"", "打印成功");
        expect(host, "printQRCode 20 100 4 2 \"码\" \"UTF-8\"", "打印成功");
        // setBarcodeDefaults sends ratio 3 as 3.0; printCode128Setting below sends 3.5 with its
        // height.
        expect(host, "setBarcodeDefaults 2 3", "发送成功");
        expect(host, "printCode128Setting 2 3.5 50", "发送成功");
        expect(host, "printCode128 20 150 0 50 1 true false \"12345\"", "发送成功");
        expect(host, "printHLine 0 10 400 2", "设置成功");
        expect(host, "printVLine 10 0 2 240", "设置成功");
        expect(host, "setMediumDarkness -5", "设置成功");
        expect(host, "setDarkness 8", "设置成功");
        expect(host, "setDirection 1", "发送成功");
        expect(host, "printQuantity 2 1 true", "设置成功");
        expect(host, "cut", "切纸成功");
        expect(host, "setLabelEnd", "打印成功");

        // Built in parts because the TTF text is expected in GB2312 and the QR data in UTF-8, the
        // charset that command named.
        ByteArrayOutputStream label = new ByteArrayOutputStream();
        label.write("^XA^PW400^LL240^FB300,2,0,C^FO20,20^A0N,30,30^FDABC^FS^FO20,60^A@N,30,30,E:SIMSUN.TTF^FD".getBytes(StandardCharsets.US_ASCII));
        label.write("中文".getBytes(Charset.forName("GB2312")));
        label.write("^FS^FO20,100^BQN,2,4^FDQA,".getBytes(StandardCharsets.US_ASCII));
        label.write("码".getBytes(StandardCharsets.UTF_8));
        label.write(("^FS^BY2,3.0^BY2,3.5,50^FO20,150^BCN,50,Y,N,N,U^FD12345^FS^FO0,10^GB400,2,2^FS^FO10,0^GB2,240,2^FS"
                + "^MD-5~SD08^POI^PQ2,1,0,Y^MMC^XZ").getBytes(StandardCharsets.US_ASCII));
        // Compared as one byte stream in command order, with no separators between commands.
        assertArrayEquals(label.toByteArray(), host.bluetoothPrinter.received.toByteArray());
    }

    @Test
    public void bitmapIsSentAsOneBitAPixel() throws Exception {
        UniAppHost host = connected();
        // A 10 by 2 bitmap needs 2 bytes per row, 4 in all, hence 4,4,2 in the header.
        Bitmap bitmap = Bitmap.createBitmap(10, 2, Bitmap.Config.ARGB_8888);
        // Starting all white makes every pixel not set below a 0 bit.
        bitmap.eraseColor(0xFFFFFFFF);
        bitmap.setPixel(0, 0, 0xFF000000);
        bitmap.setPixel(2, 0, 0xFFAEAEAE); // grey 174, below the threshold 175: black
        bitmap.setPixel(3, 0, 0xFFAFAFAF); // grey 175: white
        bitmap.setPixel(4, 0, 0x00000000); // transparent: white
        bitmap.setPixel(5, 0, 0xFFFF0000); // red, grey 76: black
        bitmap.setPixel(8, 0, 0xFF000000);
        bitmap.setPixel(9, 1, 0xFF000000);

        // Row 0 has pixels 0, 2, 5 and 8 black, giving A4 80; row 1 has only pixel 9, giving 00
        // 40.
        assertEquals(List.of("printBitmap -> {\"code\":0,\"msg\":\"发送成功\"}"), host.call("printBitmap", 5, 6, bitmap));
        assertEquals("^FO5,6^GFA,4,4,2,A4800040^FS", host.bluetoothPrinter.received.toString(StandardCharsets.US_ASCII));
        // Cleared so the binary form is checked on its own.
        host.bluetoothPrinter.received.reset();
        host.call("printBitmap1", 5, 6, bitmap);
        ByteArrayOutputStream binary = new ByteArrayOutputStream();
        binary.write("^FO5,6^GFB,4,4,2,".getBytes(StandardCharsets.US_ASCII));
        binary.write(new byte[]{(byte) 0xA4, (byte) 0x80, 0x00, 0x40});
        binary.write("^FS".getBytes(StandardCharsets.US_ASCII));
        assertArrayEquals(binary.toByteArray(), host.bluetoothPrinter.received.toByteArray());
    }

    @Test
    public void outOfRangeValuesSendNothing() throws Exception {
        UniAppHost host = connected();
        // Each value is one step past a bound, and each reply is that command's failure message.
        expect(host, "setDirection 2", "发送失败");
        expect(host, "setDarkness 31", "设置失败");
        expect(host, "setMediumDarkness -31", "设置失败");
        expect(host, "printQRCode 0 0 11 0 \"x\" \"UTF-8\"", "打印失败");
        expect(host, "printQRCode 0 0 4 4 \"x\" \"UTF-8\"", "打印失败");
        expect(host, "setBarcodeDefaults 0 3", "发送失败");
        expect(host, "printCode128Setting 11 3 50", "发送失败");
        expect(host, "printCode128 0 0 4 50 0 true true \"1\"", "发送失败");
        expect(host, "printCode128 0 0 0 50 4 true true \"1\"", "发送失败");
        expect(host, "setFieldBlock 1 1 1 4", "发送失败");
        // Not a single byte reached the printer, so every range check runs before anything is
        // sent.
        assertEquals(0, host.bluetoothPrinter.received.size());
    }

    @Test
    public void statusBytesAreDecoded() throws Exception {
        // Set before connected() so the host's printer reports this status.
        System.setProperty("printer.status", "220042");
        UniAppHost host = connected();
        // The whole message is compared, with the flags joined by slashes.
        expect(host, "getBTStatus", "卡纸出错:true/缺纸:true/设备忙:false/缓冲非空:false/打印头抬起:true /纸张类型:连续纸/电源复位:false/打印头过热:true");
        // The USB status request has no USB pipe here: no status, so no reply.
        assertEquals(List.of("getStatus -> (no reply)"), host.run("getStatus"));
    }
}
