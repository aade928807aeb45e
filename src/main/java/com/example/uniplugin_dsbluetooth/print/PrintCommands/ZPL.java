/*
 * Builds ZPL label commands as text and passes each one to Print_Send from the Pipe-backed Print
 * base. setLabelStart and setLabelEnd send the ^XA and ^XZ that open and close a label, and the
 * other commands go between them. Text commands go through toBytes. QR data and binary graphics
 * are appended as raw bytes and sent with sendEqual, so their encoding is kept. bitmapBits reduces
 * a bitmap to one bit per pixel, which is sent either as hex text or as binary.
 */
package com.example.uniplugin_dsbluetooth.print.PrintCommands;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.example.uniplugin_dsbluetooth.print.Transmission.Pipe;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * ZPL commands. Each method builds one command, sends it through the pipe and returns what the
 * send returned; a value outside its range sends nothing and returns false.
 */
public class ZPL extends Print {
    /**
     * The printer's resident Chinese (GB) TrueType font.
     */
    static final String GB_TTF_FONT = "E:SIMSUN.TTF";

    public ZPL(Pipe p) {
        super(p);
    }

    /**
     * Text commands pass through toBytes, so any text embedded in data gets whatever encoding
     * toBytes applies.
     */
    private boolean send(String command) {
        return Print_Send(toBytes(command));
    }

    /**
     * Sends the head, the data bytes as they are and the tail as one command.
     */
    private boolean send(String head, byte[] data, String tail) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The data part skips toBytes, so bytes in the caller's charset or binary reach the
        // printer unchanged as one concatenated message.
        for (byte[] part : new byte[][]{toBytes(head), data, toBytes(tail)}) {
            out.write(part, 0, part.length);
        }
        byte[] message = out.toByteArray();
        return sendEqual(message, message.length);
    }

    private static char yesNo(boolean value) {
        return value ? 'Y' : 'N';
    }

    public boolean setLabelStart() {
        return send("^XA");
    }

    public boolean setLabelEnd() {
        return send("^XZ");
    }

    public boolean setLabelWidth(int width) {
        return send("^PW" + width);
    }

    public boolean setLabelLength(int length) {
        return send("^LL" + length);
    }

    public boolean printText(int x, int y, int h, int w, String data) {
        return send("^FO" + x + "," + y + "^A0N," + h + "," + w + "^FD" + data + "^FS");
    }

    public boolean printTextTTF(int x, int y, int h, int w, String data) {
        return send("^FO" + x + "," + y + "^A@N," + h + "," + w + "," + GB_TTF_FONT + "^FD" + data + "^FS");
    }

    public boolean printQRCode(int x, int y, int scale, int rank, String data, String encode) {
        // Scale must be 1 to 10 and rank 0 to 3. Rank indexes "LMQH", so rank 2 selects Q and
        // gives ^FDQA, before the data.
        if (!checkRange(scale, 1, 10) || !checkRange(rank, 0, 3))
            return false;
        try {
            // Data is encoded with the caller's charset name; an unknown name is caught and
            // returns false without sending anything.
            return send("^FO" + x + "," + y + "^BQN,2," + scale + "^FD" + "LMQH".charAt(rank) + "A,",
                    data.getBytes(encode), "^FS");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setMediumDarkness(int value) {
        if (!checkRange(value, -30, 30))
            return false;
        return send("^MD" + value);
    }

    public boolean setDarkness(int value) {
        if (!checkRange(value, 0, 30))
            return false;
        // The value is zero-padded to two digits, so 8 is sent as ~SD08.
        return send(String.format(Locale.ROOT, "~SD%02d", value));
    }

    /**
     * One bit a pixel, most significant first, rows padded to whole bytes; 1 is black. A pixel is
     * black when its grey level is below getGray(); transparent pixels are white.
     */
    private byte[] bitmapBits(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each row is rounded up to whole bytes: a width of 10 needs 2 bytes, and the last 6 bits
        // of each row stay 0.
        int rowBytes = (width + 7) / 8;
        byte[] bits = new byte[rowBytes * height];
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                // Grey level 0.299 R + 0.587 G + 0.114 B, in thousandths to stay exact.
                int gray = 299 * Color.red(pixel) + 587 * Color.green(pixel) + 114 * Color.blue(pixel);
                // The threshold is also scaled by 1000. With a threshold of 175, grey 174 (174000)
                // is black and grey 175 is white. Pure red gives 299 × 255 = 76245, so it is
                // black.
                if (Color.alpha(pixel) != 0 && gray < getGray() * 1000) {
                    // Pixel x sets bit 0x80 >> (x % 8) of byte x / 8 in its row. In a 10-wide
                    // image, pixel 9 of row 1 sets 0x40 in byte 2 + 1 = 3.
                    bits[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return bits;
    }

    private String graphicHead(int x, int y, String format, Bitmap bitmap, int total) {
        // The byte total appears twice, as the data count and the field count, followed by bytes
        // per row. A 10 by 2 bitmap gives 4,4,2.
        return "^FO" + x + "," + y + "^GF" + format + "," + total + "," + total + "," + (bitmap.getWidth() + 7) / 8 + ",";
    }

    public boolean printBitmap(int x, int y, Bitmap bitmap) {
        byte[] bits = bitmapBits(bitmap);
        StringBuilder hex = new StringBuilder(bits.length * 2);
        for (byte b : bits) {
            // Masking with 0xFF keeps negative bytes from formatting as sign-extended ints, so
            // 0xA4 prints as A4, not FFFFFFA4.
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return send(graphicHead(x, y, "A", bitmap, bits.length) + hex + "^FS");
    }

    public boolean printBitmap1(int x, int y, Bitmap bitmap) {
        byte[] bits = bitmapBits(bitmap);
        // Same header with format B, then the raw bit bytes, sent through the three-part send so
        // they are not encoded.
        return send(graphicHead(x, y, "B", bitmap, bits.length), bits, "^FS");
    }

    public boolean printQuantity(int quantity, int pause, boolean cutPause) {
        return send("^PQ" + quantity + "," + pause + ",0," + yesNo(cutPause));
    }

    public boolean cut() {
        return send("^MMC");
    }

    public boolean printHLine(int x, int y, int w, int h) {
        return send("^FO" + x + "," + y + "^GB" + w + "," + h + "," + h + "^FS");
    }

    public boolean printVLine(int x, int y, int w, int h) {
        return send("^FO" + x + "," + y + "^GB" + w + "," + h + "," + w + "^FS");
    }

    public boolean setDirection(int value) {
        if (!checkRange(value, 0, 1))
            return false;
        // 0 selects N and 1 selects I.
        return send("^PO" + "NI".charAt(value));
    }

    public boolean setBarcodeDefaults(int width, double ratio) {
        if (!checkRange(width, 1, 10))
            return false;
        // Ratio is formatted with one decimal under Locale.ROOT, so 3 becomes 3.0 with a point
        // whatever the device locale.
        return send(String.format(Locale.ROOT, "^BY%d,%.1f", width, ratio));
    }

    public boolean printCode128Setting(int width, double ratio, int height) {
        if (!checkRange(width, 1, 10))
            return false;
        // Adds a height as a third ^BY parameter. Ratio is appended with Double.toString, so 3.5
        // stays 3.5 and 3 becomes 3.0.
        return send("^BY" + width + "," + ratio + "," + height);
    }

    public boolean printCode128(int x, int y, int orientation, int height, int mode, boolean line, boolean lineAbove, String data) {
        if (!checkRange(orientation, 0, 3) || !checkRange(mode, 0, 3))
            return false;
        // Orientation indexes "NRIB" and mode indexes "NUAD"; the booleans become Y or N, and the
        // check-digit field is fixed at N. Orientation 0, height 50, mode 1 and true, false give
        // ^BCN,50,Y,N,N,U.
        return send("^FO" + x + "," + y + "^BC" + "NRIB".charAt(orientation) + "," + height + "," + yesNo(line) + ","
                + yesNo(lineAbove) + ",N," + "NUAD".charAt(mode) + "^FD" + data + "^FS");
    }

    public boolean setFieldBlock(int width, int lines, int spacing, int justification) {
        if (!checkRange(justification, 0, 3))
            return false;
        // Justification indexes "LCRJ", so 1 gives C.
        return send("^FB" + width + "," + lines + "," + spacing + "," + "LCRJ".charAt(justification));
    }
}
