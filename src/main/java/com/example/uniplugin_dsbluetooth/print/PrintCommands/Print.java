/*
 * Wraps a Pipe to send raw command bytes to a printer and read its replies back. Text becomes
 * bytes through the configurable charset, which defaults to GB2312. Bluetooth-style status uses
 * send, sleep, then a single read; USB status goes through a control transfer and only works when
 * the pipe is a UsbPipe.
 */
package com.example.uniplugin_dsbluetooth.print.PrintCommands;

import com.example.uniplugin_dsbluetooth.print.PrinterInformation.RequestInstructions;
import com.example.uniplugin_dsbluetooth.print.Transmission.Pipe;
import com.example.uniplugin_dsbluetooth.print.Transmission.UsbPipe;

import java.io.UnsupportedEncodingException;

public class Print{
    int Gray = 175;
    public int getGray() {
        return Gray;
    }

    public void setGray(int gray) {
        Gray = gray;
    }


    /**
     * Used by toBytes to turn text into bytes for the printer.
     */
    private String Encoding = "GB2312";
    public String getEncoding() {
        return Encoding;
    }

    public void setEncoding(String encoding) {
        Encoding = encoding;
    }

    /**
     * Stays null unless the pipe given to the constructor is a UsbPipe; getPrinterStatus then has
     * no status to read.
     */
    private UsbPipe mUsbpie;

    private Pipe pipe;
    Print(Pipe p){
        if(p instanceof UsbPipe)
            mUsbpie = (UsbPipe) p;
        pipe = p;
    }


    boolean Print_Send(byte[] data) {
       return pipe.send(data,0,data.length);
    }

    /**
     * Both bounds are inclusive: checkRange(5, 0, 5) returns true and checkRange(6, 0, 5) returns
     * false.
     */
    boolean checkRange(int data, int low, int high) {
        return (data >= low && data <= high);
    }

    /**
     * Sends only the first size bytes of Message, starting at index 0.
     */
    boolean sendEqual(byte[] Message,int size){
       return pipe.send(Message, 0, size);
    }

     byte[] toBytes(String content) {
        try {
            return content.getBytes(Encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // An unknown charset yields an empty array, so sending the result sends nothing.
            return new byte[0];
        }
    }


    /**
     * Does one read of at most 255 bytes and returns exactly the bytes received, so a read of 3
     * gives a 3-byte array; -1 gives null.
     */
    private byte[] getRead() {
        byte[] bufferByte = new byte[255];
        int maxSize = pipe.read(bufferByte, 0, bufferByte.length);
        if (maxSize != -1) {
            byte[] redata = new byte[maxSize];
            for (int i = 0; i < maxSize; i++) {
                redata[i] = bufferByte[i];
            }
            return redata;
        } else {
            return null;
        }
    }

    public Boolean praseStatus(byte src_status, byte status) {
        // True only when every bit of status is set: src 0x0A with status 0x08 gives true, with
        // status 0x0C gives false.
        if ((src_status & status) == status) {
            return true;
        } else {
            return false;
        }
    }

    public byte[] getDevBtStatus() {
        byte[] cmd = new byte[]{0x1b, 0x0d, 0x53, 0x1b, (byte) 0x83, 0x01, 0x1b, 0x10, 0x45};
        if (Print_Send(cmd)) {
            try {
                // Waits 800 ms so the reply can arrive before the single read; if getRead returns
                // null, buff.length throws and the catch turns that into null.
                Thread.sleep(800);
                byte[] buff = getRead();
                if (buff.length > 0) {
                    return buff;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public byte[] getPrinterStatus() {
        return mUsbpie == null ? null : RequestInstructions.obtainStatus(mUsbpie);
    }

    public boolean printerStatus(byte[] statuses, byte status) {
        // Only the first status byte is tested, with the same all-bits rule as praseStatus; null
        // statuses give false.
        return statuses != null && (statuses[0] & status) == status;
    }

}
