package com.example.uniplugin_dsbluetooth.print.Transmission;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.ByteArrayInputStream;

/**
 * 使用 USB 管道进行货物数据的传输。
 */
public final class UsbPipe extends Pipe {
    private UsbDeviceConnection mUsbDeviceConnection;
    private UsbInterface mUsbInterface;
    private UsbEndpoint out;
    private UsbEndpoint in;
    private boolean isConnected = false;

    /**
     * 创建一个 USB 传输通道
     *
     * @param mContext    上下文
     * @param mUsbDevice  与计算机连接的设备
     *
     */
    public UsbPipe(Context mContext, UsbDevice mUsbDevice) throws Exception {
        // The device must already have permission from the user; openDevice may still give null,
        // which setUsbConnect rejects.
        UsbManager mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);//管理器
        if (!mUsbManager.hasPermission(mUsbDevice))
            throw new Exception("User has not given permission to device");
        //检查是否有权限
        setUsbConnect(mUsbManager.openDevice(mUsbDevice), mUsbDevice);
    }

    /**
     * @param mUsbDeviceConnection 已打开的usb 设备
     * @param mUsbDevice           USB 设备
     */
    public UsbPipe(UsbDeviceConnection mUsbDeviceConnection, UsbDevice mUsbDevice) throws Exception {
        setUsbConnect(mUsbDeviceConnection, mUsbDevice);
    }

    /**
     * 设置得到usb信息并连接设备
     *
     * @param mUsbDeviceConnection
     * @param mUsbDevice
     */
    private void setUsbConnect(UsbDeviceConnection mUsbDeviceConnection, UsbDevice mUsbDevice) throws Exception {
        if (mUsbDeviceConnection == null)
            throw new Exception("Usb connection failed");
        // An existing connection is released and closed before the new one replaces it.
        if (isConnected)//如果已将连接 则需要断开连接
            close();

        this.mUsbDeviceConnection = mUsbDeviceConnection;//打开连接
        mUsbInterface = getUsbInterface(mUsbDevice);//获取各接口信息，位置，类型等
        if (mUsbInterface != null) {
            UsbEndpoint[] usbEndpoints = usbEndpoint(this.mUsbDeviceConnection
                    , mUsbInterface);//进入  检查各设备的类型及方向
            if (usbEndpoints != null) {
                out = usbEndpoints[0];//输出
                in = usbEndpoints[1];//输入
                // Succeeds only when both a bulk OUT and a bulk IN endpoint were found; otherwise
                // the exception below is thrown.
                if (in != null && out != null) {//连接成功，打开管道
                    isConnected = true;
                    return;
                }
            }
        }
        // The opened connection, and the interface if one was found, are released before failing.
        if (mUsbInterface != null)
            this.mUsbDeviceConnection.releaseInterface(mUsbInterface);
        this.mUsbDeviceConnection.close();
        throw new Exception("Usb connection failed");//连接失败
    }

    /**
     * 获取各接口信息，位置，类型等
     *
     * @param device
     * @return
     */
    private UsbInterface getUsbInterface(UsbDevice device) {
        // If no interface has class 7, the last one scanned is returned; a device with no
        // interfaces gives null.
        UsbInterface usbInterface = null;
        int interfaceCount = device.getInterfaceCount();//有多少个接口
        for (int i = 0; i < interfaceCount; i++) {
            usbInterface = device.getInterface(i);//遍历各接口
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {//code7 为USB打印机标识，应该还有别的类型 可以添加
                break;
            }
        }
        return usbInterface;
    }

    /**
     * 检查各设备的类型及方向
     *
     * @param connection
     * @param usbInterface
     * @return 输出组
     */
    private UsbEndpoint[] usbEndpoint(UsbDeviceConnection connection, UsbInterface usbInterface) {
        // force is true, so a kernel driver bound to the interface is detached to claim it.
        if (connection.claimInterface(usbInterface, true)) {//使用此 UsbDeviceConnection 声明独占 UsbInterface 的访问权
            // Slot 0 holds the OUT endpoint and slot 1 the IN endpoint; a later bulk endpoint with
            // the same direction replaces an earlier one.
            UsbEndpoint usbEndpoint[] = new UsbEndpoint[2];
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint ep = usbInterface.getEndpoint(i);//按序号取单个端点
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {//检测usb
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {//向外发送
                        usbEndpoint[0] = ep;
                    }
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {//向内接收
                        usbEndpoint[1] = ep;
                    }
                }
            }
            return usbEndpoint;
        }
        return null;
    }

    /**
     * 执行批量的写操作。发送数据
     *
     * @param connection  与USB设备建立的一个连接
     * @param endpoint    批量传输发送数据
     * @param bytes       请求的原始数据
     * @param offset      buffer的偏移量
     * @param length      buffer的长度
     * @param timeout     请求超时时间
     * @return 成功传送的字节，失败返回负值
     */
    private int write(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] bytes
            , int offset, int length, int timeout) {
        // Below Android P, large writes are split into 16 KB bulk transfers, e.g. 40 KB goes out
        // as 16 KB, 16 KB and 8 KB. A failed chunk ends the write with its negative result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && length > 16 * 1024) {//使用循环进行数据的写入操作
            byte[] buffer = new byte[16 * 1024];
            ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes, offset, length);
            int len;
            int total = 0;
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                int sent = bulkTransfer(connection, endpoint, buffer, 0, len, timeout);
                if (sent < 0)
                    return sent;
                total += sent;
            }
            // The sum of the byte counts reported by each chunk transfer.
            return total;
        } else {
            return bulkTransfer(connection, endpoint, bytes, offset, length, timeout);
        }
    }

    /**
     * 执行批量传输读取
     *
     * @param connection   连接
     * @param endpoint     用来读数据
     * @param buffer        len个字节的缓冲区
     * @param offset       缓冲区偏移量
     * @param len          长度
     * @param timeOut      超时时间
     * @return              转移成功返回>0，失败返回-1
     */
    private int read(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] buffer
            , int offset, int len, int timeOut) {
        return bulkTransfer(connection, endpoint, buffer, offset, len, timeOut);
    }

    /**
     * 执行批量传输
     *
     * @param connection 连接
     * @param endpoint   端点
     * @param buffer     缓冲区
     * @param offset     偏移
     * @param len        缓冲区长度
     * @param timeOut    超时
     * @return buffer中的字节数 >0 失败-1
     */
    private int bulkTransfer(UsbDeviceConnection connection, UsbEndpoint endpoint, byte[] buffer, int offset, int len, int timeOut) {
        // The overload with an offset exists from API 18; older versions need the len bytes copied
        // to the array start, and what a read brings back copied into place again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return connection.bulkTransfer(endpoint, buffer, offset, len, timeOut);
        } else {
            byte[] data = new byte[len];
            System.arraycopy(buffer, offset, data, 0, data.length);
            int result = connection.bulkTransfer(endpoint, data, data.length, timeOut);
            if (result > 0)
                System.arraycopy(data, 0, buffer, offset, result);
            return result;
        }
    }

    /**
     * 使用控制请求执行控制传输。
     * 同步传输，且在发送或接收请求期间需要阻塞调用线程，直到此请求完成为止
     * ，小于缓冲区大小，如果超过缓冲区大小，设备返回框架以nak（未完成）回复
     * requestType和request区分了控制传输类型
     * <p>
     * requestType的接收方字段不包括接口和端点字段，因为这个将强制使用 claimInterface(UsbInterface, boolean)
     *
     * @param requestType bmRequestType中的位域
     * @param request     bmRequest中的数据
     * @param value       wValue中的数据
     * @param index       wIndex中的数据
     * @param buffer      要发送或接收的缓冲区
     * @param length      缓冲区长度
     * @return            如果请求成功，则返回传送的长度，否则为-1
     */
    public int controlTransfer(int requestType, int request, int value, int index,
                               byte[] buffer, int length) {
        // Uses the same timeOut as the bulk transfers; with no connection this returns -1.
        if (null != mUsbDeviceConnection)
            return mUsbDeviceConnection.controlTransfer(requestType, request, value, index, buffer, length, timeOut);//发送接收指令
        else return -1;
    }


    @Override
    public boolean send(byte[] bytes, int offset, int length) {
        // True for any non-negative result, including a transfer of 0 bytes.
        return mUsbDeviceConnection != null && out != null && write(mUsbDeviceConnection, out, bytes, offset
                , length, timeOut) >= 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        if (mUsbDeviceConnection != null && in != null)
            return read(mUsbDeviceConnection, in, buffer, offset, length, timeOut);
        else return -1;
    }


    @Override
    public boolean isConnected() {
        return isConnected;//已将连接
    }

    @Override
    public boolean setTimeOut(int delayInMsecs) {
        timeOut = delayInMsecs;
        return true;
    }

    @Override
    public void close() {
        // Marked disconnected first; the interface is released before the connection is closed.
        isConnected = false;//关闭连接通道
        if (mUsbDeviceConnection != null) {
            mUsbDeviceConnection.releaseInterface(mUsbInterface);
            mUsbDeviceConnection.close();
            mUsbDeviceConnection = null;
            mUsbInterface = null;
        }
        out = null;
        in = null;
    }
}
