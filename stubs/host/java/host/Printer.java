// Stand-in for a ZPL label printer (a device these machines lack): it takes what the app sends,
// keeps it for tests, prints it as "printer <- ..." lines (one a label, or one a command outside a
// label) and answers the status request with three status bytes from a setting.
package host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Printer {
    /** The status command that Print.getDevBtStatus sends. */
    static final byte[] STATUS_COMMAND = {0x1b, 0x0d, 0x53, 0x1b, (byte) 0x83, 0x01, 0x1b, 0x10, 0x45};
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final Pattern HEX_GRAPHIC = Pattern.compile("(\\^GFA,\\d+,\\d+,\\d+,)([0-9A-F]{33,})");
    private static final Pattern BINARY_GRAPHIC = Pattern.compile("\\^GFB,(\\d+),\\d+,\\d+,");

    /** Every byte received, for tests. */
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream label = new ByteArrayOutputStream();
    private final byte[] status;

    Printer() {
        String setting = System.getProperty("printer.status", "000004");
        status = new byte[setting.length() / 2];
        for (int i = 0; i < status.length; i++) {
            status[i] = (byte) Integer.parseInt(setting.substring(2 * i, 2 * i + 2), 16);
        }
    }

    /**
     * A bonded Bluetooth printer on Robolectric's RFCOMM socket; settings printer.name and
     * printer.mac. What the app writes to the socket reaches the printer at once.
     */
    static Printer bluetooth() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(System.getProperty("printer.mac", "00:11:22:33:44:55"));
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(System.getProperty("printer.name", "ZPL Printer"));
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setBondedDevices(Set.of(device));
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        Printer printer = new Printer();
        socket.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int count) throws IOException {
                if (printer.receive(Arrays.copyOfRange(data, offset, offset + count))) {
                    socket.getInputStreamFeeder().write(printer.answerStatus());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return printer;
    }

    /** Takes one write; true when it is the status request, which the caller answers. */
    synchronized boolean receive(byte[] data) {
        received.write(data, 0, data.length);
        if (Arrays.equals(data, STATUS_COMMAND)) {
            return true;
        }
        label.write(data, 0, data.length);
        String text = new String(label.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("^XA") || text.endsWith("^XZ")) {
            show(label.toByteArray());
            label.reset();
        }
        return false;
    }

    /** ^GFB data as a byte count, long ^GFA data as a digit count, the rest as GB2312 text. */
    private static void show(byte[] data) {
        String text = new String(data, GB2312);
        Matcher binary = BINARY_GRAPHIC.matcher(new String(data, StandardCharsets.ISO_8859_1));
        if (binary.find()) {
            int end = Math.min(data.length, binary.end() + Integer.parseInt(binary.group(1)));
            text = new String(data, 0, binary.end(), GB2312) + "<" + (end - binary.end()) + " bytes>"
                    + new String(data, end, data.length - end, GB2312);
        }
        Matcher graphic = HEX_GRAPHIC.matcher(text);
        StringBuffer shown = new StringBuffer();
        while (graphic.find()) {
            graphic.appendReplacement(shown, Matcher.quoteReplacement(graphic.group(1) + "<" + graphic.group(2).length() + " hex digits>"));
        }
        graphic.appendTail(shown);
        System.out.println("printer <- " + shown);
    }

    /** The status bytes, for a status request that the printer was sent. */
    byte[] answerStatus() {
        StringBuilder text = new StringBuilder();
        for (byte b : status) {
            text.append(String.format("%02X", b & 0xFF));
        }
        System.out.println("printer <- status request, answers " + text);
        return status;
    }
}
