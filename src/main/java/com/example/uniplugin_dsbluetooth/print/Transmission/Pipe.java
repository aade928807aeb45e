/*
 * Abstract transport that printer code writes commands to and reads replies from; subclasses
 * provide send, read, connection state, timeout and close.
 */
package com.example.uniplugin_dsbluetooth.print.Transmission;

public abstract class Pipe {
    /**
     * Timeout in milliseconds, shared with subclasses; 0 until a subclass's setTimeOut stores a
     * value.
     */
    int timeOut = 0;

    public int getTimeOut() {
        return timeOut;
    }

    public abstract boolean send(byte[] data, int offset, int count);
    public abstract int read(byte[] bytes,int offset,int count);
    public abstract boolean isConnected();//对于不同的通道 连接情况
    public abstract boolean setTimeOut(int delayInMsecs);
    public abstract void close();//关闭通道连接
}
