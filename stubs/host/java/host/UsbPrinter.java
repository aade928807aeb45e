// Stand-in for a USB label printer (a device these machines lack): a device with a vendor id from
// UsbUtils' list, a printer interface (class 7) with bulk OUT and IN endpoints, attached with
// permission. Registered in robolectric.properties as the UsbDeviceConnection shadow: bulk data
// sent to it goes to a Printer, and the status control transfer gets the Printer's status bytes.
package host;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.Arrays;

@Implements(UsbDeviceConnection.class)
public class UsbPrinter extends ShadowUsbDeviceConnection {
    static final int VENDOR_ID = 10343;
    private static Printer printer;

    static Printer attach(Context context) {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR_ID, 1, 0, 0, 0, "stand-in",
                "ZPL printer", "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        ShadowUsbManager usbManager = Shadow.extract(context.getSystemService(UsbManager.class));
        usbManager.addOrUpdateUsbDevice(device, true);
        printer = new Printer();
        return printer;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        printer.receive(Arrays.copyOfRange(buffer, offset, offset + length));
        return length;
    }

    /** A device-to-host vendor request (0xC1) reads the status bytes. */
    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (requestType == 0xC1) {
            byte[] status = printer.answerStatus();
            System.arraycopy(status, 0, buffer, 0, Math.min(length, status.length));
        }
        return length;
    }
}
