/*
 * Pipe over a Bluetooth RFCOMM socket. Every public constructor funnels into setBluetoothSocket,
 * which connects the socket if it is not connected yet and captures its input and output streams.
 * send, read and available then go straight to those streams, returning false or -1 when a stream
 * is missing or an IOException occurs. close releases the streams and the socket. setTimeOut
 * applies the read timeout through the socket's inner LocalSocket.
 */
package com.example.uniplugin_dsbluetooth.print.Transmission;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.net.LocalSocket;
import android.os.Looper;

import com.example.uniplugin_dsbluetooth.print.Unit.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public final class BluetoothPipe extends Pipe {
    private BluetoothSocket mBluetoothSocket;
    private BluetoothUtils mBluetoothUtils;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private LocalSocket localSocket;

    /**
     * Throws a RuntimeException when BluetoothUtils.getInstance returns null; only the
     * constructors that call this() run this check and set mBluetoothUtils.
     */
    private BluetoothPipe() {
        mBluetoothUtils = BluetoothUtils.getInstance();//得到蓝牙工具实例
        if (mBluetoothUtils == null)
            throw new RuntimeException("该设备不支持蓝牙功能");

    }



    public BluetoothPipe(String ConnectAddress) throws IOException {
        this();
        BluetoothSocket mBlsocket =
                mBluetoothUtils.getConnectBluetoothSocket(ConnectAddress);//得到蓝牙套接字
        setBluetoothSocket(mBlsocket);
    }

    /**
     * Does not call this(), so mBluetoothUtils stays null; only the static socket helper is used.
     */
    public BluetoothPipe(BluetoothDevice mBluetoothDevice) throws IOException {
        BluetoothSocket mBlsocket =
                BluetoothUtils.getConnectBluetoothSocket(mBluetoothDevice);//得到蓝牙套接字
        setBluetoothSocket(mBlsocket);
    }

    /**
     * @param context
     * @param addr  自已打印的蓝牙地址
     * @param pin   连接打印的密码
     * @throws IOException
     */
    public BluetoothPipe(Context context, String addr, String pin) throws IOException {
        this();
        // Pairing and connecting block, so calling from the main looper thread is refused with a
        // RuntimeException.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("you should call this method  at sub thread");
        } else {
            BluetoothDevice device = mBluetoothUtils.getBluetoothDevice(addr);//获取蓝牙设备
            // Pairs first when the device has no bond, using the given PIN.
            if (device.getBondState() == BluetoothDevice.BOND_NONE)         //检查是否配对
                mBluetoothUtils.pairBluetoothDevice(context, addr, pin);
            BluetoothSocket mBlsocket =
                    BluetoothUtils.getConnectBluetoothSocket(device);//得到蓝牙套接字
            try {
                setBluetoothSocket(mBlsocket);
            } catch (IOException e) {
                // Rewraps the failure so the caller receives an IOException whose cause is the
                // original.
                throw new IOException(e);
            }finally {
                // Runs whether or not the connect succeeded; cancelPairBluetoothDevice is called
                // only if the device still has no bond.
                if (device.getBondState() == BluetoothDevice.BOND_NONE)         //检查是否配对
                    mBluetoothUtils.cancelPairBluetoothDevice();
            }
        }
    }

    public BluetoothPipe(BluetoothSocket socket) throws IOException {
        setBluetoothSocket(socket);
    }

    private void setBluetoothSocket(BluetoothSocket mBlsocket) throws IOException {
        // A null socket is reported as Bluetooth not being enabled.
        if (null == mBlsocket)
            throw new IOException("Bluetooth is not enabled");

        if (!mBlsocket.isConnected()) {
            try {
                mBlsocket.connect();
            } catch (IOException e) {
                // A socket that did not connect is closed, not left open.
                mBlsocket.close();
                throw e;
            }
        }
        // The socket and streams are assigned only after a successful connect, so a failed connect
        // leaves the earlier fields unchanged.
        mBluetoothSocket = mBlsocket;
        mInputStream = mBlsocket.getInputStream();
        mOutputStream = mBluetoothSocket.getOutputStream();
    }


    @Override
    public boolean send(byte[]data, int offset, int count) {

        // Returns false when no socket has been set or after close, and also when the write
        // throws.
        if (mOutputStream != null) {
            try {
                mOutputStream.write(data, offset, count);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void close() {
        try {
            // Each field is nulled after its close, so a second close call skips what is already
            // released.
            if (mInputStream != null) {
                mInputStream.close();
                mInputStream = null;
            }
            if (mOutputStream != null) {
                mOutputStream.close();
                mOutputStream = null;
            }
            if (mBluetoothSocket != null) {
                mBluetoothSocket.close();
                mBluetoothSocket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean setTimeOut(int timeOut) {
        try {
            // Reads BluetoothSocket's private mSocket field by reflection once and caches it in
            // localSocket for later calls.
            if (null == localSocket) {//保证只有一次反射
                Field socketField = mBluetoothSocket.getClass().getDeclaredField("mSocket");
                socketField.setAccessible(true);
                localSocket = (LocalSocket) socketField.get(mBluetoothSocket);
            }
            // Any failure, including a missing field or a null localSocket, lands in the catch and
            // returns false, leaving timeOut unchanged.
            localSocket.setSoTimeout(timeOut);
            this.timeOut = timeOut;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean isConnected() {
        if (null != mBluetoothSocket)
            return mBluetoothSocket.isConnected();
        else
            return false;
    }

    /**
     * Returns -1 both when there is no stream and on IOException, which callers cannot tell apart
     * from each other.
     */
    public int available() {
        if (mInputStream != null) {
            try {
                return mInputStream.available();
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (mInputStream != null) {
            try {
                return mInputStream.read(buffer,offset,length);
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
        } else {

            return -1;
        }
    }
}
