/*
 * Exposes label-printer operations to a script layer as JS-callable module methods, most of which
 * report back through a callback carrying a result bean. All print commands go through one shared
 * pipe, either Bluetooth or USB, and a ZPL command object built on that pipe. connectBluetooth or
 * connect_usb must run before any command, and connect_usb also needs a device stored by an
 * earlier scan_usb. For PDFs the flow is: choosePdf checks storage permission, opens the system
 * chooser, and onActivityResult returns a file path. printPdf then renders every page to a bitmap,
 * resizes it and sends the pages as labels on a worker thread. The latest callback is kept in a
 * field so that permission and activity results can answer the call that started them.
 */
package com.example.uniplugin_dsbluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.uniplugin_dsbluetooth.bean.BlueToothBean;
import com.example.uniplugin_dsbluetooth.bean.DownloadFileBean;
import com.example.uniplugin_dsbluetooth.bean.ResultBean;
import com.example.uniplugin_dsbluetooth.bean.SelectFileBean;
import com.example.uniplugin_dsbluetooth.bluetoothselector.BluetoothConnectWithDataManageCallback;
import com.example.uniplugin_dsbluetooth.bluetoothselector.MedBluetooth;
import com.example.uniplugin_dsbluetooth.download.HttpDownloader;
import com.example.uniplugin_dsbluetooth.print.PrintCommands.ZPL;
import com.example.uniplugin_dsbluetooth.print.Transmission.BluetoothPipe;
import com.example.uniplugin_dsbluetooth.print.Transmission.Pipe;
import com.example.uniplugin_dsbluetooth.print.Transmission.UsbPipe;
import com.example.uniplugin_dsbluetooth.print.Utils.Constant;
import com.example.uniplugin_dsbluetooth.print.Utils.UsbUtils;
import com.example.uniplugin_dsbluetooth.util.ContentUriUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TestModel extends UniDestroyableModule{

    /**
     * Shared transport to the printer. Each connect method closes it and replaces it, close_usb
     * closes it and sets it to null, and every command method calls isConnected on it before
     * sending.
     */
    protected Pipe pipe;
    /**
     * Command builder bound to the current pipe. createPrintCommand rebuilds it on each successful
     * connect, and the command methods create it on first use if it is still null.
     */
    ZPL smartPrint;
    /**
     * Latest callback passed to any JS method. selectBlue, onRequestPermissionsResult and
     * onActivityResult all answer through it, so a newer call replaces the target of a chooser or
     * permission result that is still pending.
     */
    JSCallback jsCallback;
    /**
     * Location permissions that must all be granted before the Bluetooth device picker opens.
     * Their runtime request uses request code 1, which onRequestPermissionsResult matches.
     */
    String[] permissions_bluetooth = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Storage permissions checked below Android 11 before the file chooser opens. They are
     * requested with code permission_pdf.
     */
    String[] permissions_file = new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE };

    /**
     * Request code for the all-files-access settings screen. When this code comes back,
     * onActivityResult opens the file chooser whatever the result code is.
     */
    int selectPdfRequestCode = 22;
    /**
     * Request code for the runtime storage-permission request; onRequestPermissionsResult uses it
     * to decide whether to open the chooser.
     */
    int permission_pdf = 2;
    /**
     * Set only by scan_usb, once a device has been found and permission granted. connect_usb opens
     * a UsbPipe on this device.
     */
    UsbDevice usbDevice;


    /**
     * 选择pdf
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void choosePdf(UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        // The callback is stored first because the picked path arrives later in onActivityResult,
        // either straight away or after a permission or settings round trip.
        checkPermissionFile();
    }


    /**
     * 选择蓝牙
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void selectBluetooth(UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        // If the location permissions are already held, the device picker opens at once. Otherwise
        // they are requested, and onRequestPermissionsResult opens the picker once all are
        // granted.
        checkPermissionBluetooth();
    }


    /**
     * 链接蓝牙打印机
     * @param mac
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void connectBluetooth(String mac, UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;

        // Any existing pipe, Bluetooth or USB, is closed and dropped first, so that at most one
        // connection is kept.
        if (pipe != null){
            pipe.close();
            pipe = null;
        }
        // An empty or null mac returns here with pipe left null and the callback not invoked.
        if (TextUtils.isEmpty(mac)){
            return;
        }
        ResultBean resultBean = new ResultBean();
        // Opening a BluetoothPipe may block, so the connection is made on a new thread. pipe is
        // assigned on that thread, and the callback is invoked from it with only a success or
        // failure message set.
        new Thread(
                ()->{
                    try {
                        pipe = new BluetoothPipe(mac);
                        // Rebinds smartPrint to the new pipe, so that the lazy creation in the
                        // command methods is not relied on after a reconnect.
                        createPrintCommand(pipe);
                        resultBean.setMsg("连接成功");
                        jsCallback.invoke(resultBean);
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultBean.setMsg("连接失败");
                        jsCallback.invoke(resultBean);
                    }
                }
        ).start();
    }


    /**
     * 将pdf转为图片打印
     * @param path
     * @param privatePdfType
     * @param width
     * @param height
     * @param splitPdfScale
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void printPdf(String path, int privatePdfType, int width, int height, int splitPdfScale, UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean  resultBean = new ResultBean();
        try {
            // Rendering and resizing run on the calling thread before the connection check. A
            // missing file, a renderer failure or a null pipe raises an exception, and the catch
            // below reports its text with code -1.
            ArrayList<Bitmap> arrayList = pdfToBitmap(new File(path), privatePdfType,width, height,splitPdfScale);
            if (pipe.isConnected()) {
                // Reuses the builder made at connect time and only creates one if none exists.
                if(smartPrint==null)
                {
                    smartPrint = new ZPL(pipe);
                }
                // Pages are sent in order on a worker thread, each as a separate label. For each
                // page it sets label start, the label width and length in pixels, the bitmap at
                // origin 0,0, and then label end.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // result ends up holding the setLabelEnd return of the last page sent. An
                        // empty page list leaves it false, so failure (-1) is reported.
                        boolean result = false;
                        for (int i =0; i < arrayList.size(); i++){
                            smartPrint.setLabelStart();
                            smartPrint.setLabelWidth(arrayList.get(i).getWidth());
                            smartPrint.setLabelLength(arrayList.get(i).getHeight());
                            smartPrint.printBitmap(0,0, arrayList.get(i));
                            result = smartPrint.setLabelEnd();
                        }
                        if(result){
                            resultBean.setMsg("发送成功");
                            resultBean.setCode(0);
                        }else{
                            resultBean.setMsg("发送失败");
                            resultBean.setCode(-1);
                        }
                        jsCallback.invoke(resultBean);
                    }
                }).start();
            }else{
                // This message is reported when the pipe exists but isConnected returns false; no
                // thread is started in that case.
                resultBean.setMsg("蓝牙通信异常 请重新连接");
                resultBean.setCode(-1);
                jsCallback.invoke(resultBean);
            }
        } catch (Exception e) {
            resultBean.setMsg(e.toString());
            resultBean.setCode(-1);
            jsCallback.invoke(resultBean);
        }
    }


    /**
     * 设置标签开始
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void setLabelStart(UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        // Every command method from here to setFieldBlock follows this pattern: require a
        // connected pipe, create the ZPL builder if missing, pass the arguments to it unchanged,
        // and turn its boolean return into a message.
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Opens a label. Commands sent after this are framed by it until setLabelEnd, as
            // printPdf does for each page.
            if (smartPrint.setLabelStart()) {
                resultBean.setMsg("发送成功");
            }else{
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }


    /**
     * 设置标签结束
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void setLabelEnd(UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Closes the label opened by setLabelStart. The success message here speaks of
            // printing, while setLabelStart's speaks of sending.
            if (smartPrint.setLabelEnd()){
                resultBean.setMsg("打印成功");
            }else{
                resultBean.setMsg("打印失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     *
     * @param x_cp
     * @param y_cp
     * @param scale
     * @param error_rank
     * @param data
     * @param encode
     */
    @JSMethod(uiThread = true)
    public void printQRCode(int x_cp, int y_cp, int scale,int error_rank,String data,String encode,UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        // When the pipe is not connected, no message or code is set, and the callback still
        // receives a bean holding only its defaults. The setters that follow up to printHLine and
        // printVLine behave the same way, apart from printBitmap and printBitmap1.
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Position, scale, error rank, data and encoding go to the builder as given; this
            // method checks no ranges.
            if (smartPrint.printQRCode(x_cp, y_cp, scale, error_rank, data,encode)){
                resultBean.setMsg("打印成功");
            }else{
                resultBean.setMsg("打印失败");
            }
        }
        jsCallback.invoke(resultBean);
    }


    /**
     * 设置标签宽度
     * @param width
     */
    @JSMethod(uiThread = true)
    public void setLabelWidth(int width, UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Sets the label width that printPdf otherwise takes from each page bitmap's pixel
            // width.
            if (smartPrint.setLabelWidth(width)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置标签高度
     * @param length
     */
    @JSMethod(uiThread = true)
    public void setLabelLength(int length, UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Sets the label length, the counterpart of setLabelWidth, which printPdf fills from
            // the bitmap height.
            if (smartPrint.setLabelLength(length)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 打印文本
     * @param x_cp
     * @param y_cp
     * @param h_cp
     * @param h_dis
     * @param data
     */
    @JSMethod(uiThread = true)
    public void printText(int x_cp, int y_cp, int h_cp, int h_dis,String data, UniJSCallback jsCallback){
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Sends text at the given coordinates with the two size values, all unchanged.
            if (smartPrint.printText(x_cp, y_cp, h_cp, h_dis,data)) {
                resultBean.setMsg("打印成功");
            } else {
                resultBean.setMsg("打印失败");
            }
        }
        jsCallback.invoke(resultBean);
    }


    /**
     * 打印国标
     * @param x_cp
     * @param y_cp
     * @param len
     * @param wid
     * @param data
     */
    @JSMethod(uiThread = true)
    public void printTextTTF(int x_cp, int y_cp, int len, int wid, String data, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Same flow as printText, but through the builder's printTextTTF with length and width
            // arguments.
            if (smartPrint.printTextTTF(x_cp, y_cp, len, wid, data)) {
                resultBean.setMsg("打印成功");
            } else {
                resultBean.setMsg("打印失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置打印机浓度
     * @param value
     */
    @JSMethod(uiThread = true)
    public void setMediumDarkness(int value, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Passes the darkness value straight through, so any range limits belong to the
            // builder or the printer.
            if (smartPrint.setMediumDarkness(value)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置打印机浓度（连续纸）
     * @param value
     */
    @JSMethod(uiThread = true)
    public void setDarkness(int value, UniJSCallback jsCallback)
    {
       this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Separate darkness command from setMediumDarkness, sent in the same way.
            if (smartPrint.setDarkness(value)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);

    }

    /**
     * 将图片信息打印出来
     * @param x_cp
     * @param y_cp
     * @param data
     */
    @JSMethod(uiThread = true)
    public void printBitmap(int x_cp, int y_cp, Bitmap data, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        // Unlike the setters around it, this method sets a reconnect message when the pipe is not
        // connected.
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            if (smartPrint.printBitmap(x_cp, y_cp,data)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);

    }

    /**
     * 将图片数据转化为指令
     * @param x_cp
     * @param y_cp
     * @param data
     */
    @JSMethod(uiThread = true)
    public void printBitmap1(int x_cp, int y_cp,Bitmap data, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Same flow as printBitmap, but the bitmap goes through the builder's printBitmap1
            // conversion.
            if (smartPrint.printBitmap1(x_cp, y_cp,data)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置打印张数
     * @param value1
     * @param value2
     * @param cutPause
     */
    @JSMethod(uiThread = true)
    public void printQuantity(int value1, int value2, boolean cutPause, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Forwards both counts and the cutPause flag unchanged.
            if (smartPrint.printQuantity(value1, value2, cutPause)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 打印后切刀
     */
    @JSMethod(uiThread = true)
    public void cut(UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Sends the builder's cut command; the message reports whether sending succeeded.
            if (smartPrint.cut()) {
                resultBean.setMsg("切纸成功");
            } else {
                resultBean.setMsg("切纸失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置横向数据打印
     * @param x_cp
     * @param y_cp
     * @param w_cp
     * @param h_cp
     */
    @JSMethod(uiThread = true)
    public void printHLine(int x_cp, int y_cp,int w_cp,int h_cp, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Forwards the position and the two size values for a horizontal line; printVLine
            // below does the same for vertical lines.
            if (smartPrint.printHLine(x_cp, y_cp,w_cp,h_cp)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置纵向打印
     * @param x_cp
     * @param y_cp
     * @param w_cp
     * @param h_cp
     */
    @JSMethod(uiThread = true)
    public void printVLine(int x_cp, int y_cp,int w_cp,int h_cp, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            if (smartPrint.printVLine(x_cp, y_cp,w_cp,h_cp)) {
                resultBean.setMsg("设置成功");
            } else {
                resultBean.setMsg("设置失败");
            }
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置打印方向
     * @param value
     */
    @JSMethod(uiThread = true)
    public void setDirection(int value, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Like the remaining methods in this group, sets the reconnect message when the pipe
            // is disconnected.
            if (smartPrint.setDirection(value)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 控制条形码的默认值
     * @param value1
     * @param value2
     */
    @JSMethod(uiThread = true)
    public void setBarcodeDefaults(int value1, double value2, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // The double argument is forwarded as is, without rounding.
            if (smartPrint.setBarcodeDefaults(value1, value2)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 私有打印校验位
     * @param value1
     * @param value2
     * @param value3
     */
    @JSMethod(uiThread = true)
    public void printCode128Setting(int value1, double value2, int value3, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Forwards the barcode settings unchanged; it sets only settings and draws nothing.
            if (smartPrint.printCode128Setting(value1, value2, value3)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 公共打印校验位
     * @param x_cp
     * @param y_cp
     * @param value3
     * @param value4
     * @param value5
     * @param value6
     * @param value7
     * @param data
     */
    @JSMethod(uiThread = true)
    public void printCode128(int x_cp, int y_cp, int value3, int value4, int value5, boolean value6, boolean value7, String data, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Logs every argument in call order under the PrintModule tag before sending, which
            // helps match what the script passed with what reached the builder.
            Log.d("PrintModule",x_cp+" "+y_cp+" "+value3+" "+value4+" "+value5+" "+value6+" "+value7+" "+data);
            if (smartPrint.printCode128(x_cp, y_cp, value3, value4, value5, value6, value7, data)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * 设置字段属性
     * @param value1
     * @param value2
     * @param value3
     * @param value4
     */
    @JSMethod(uiThread = true)
    public void setFieldBlock(int value1, int value2, int value3, int value4, UniJSCallback jsCallback)
    {
        this.jsCallback = jsCallback;
        ResultBean resultBean = new ResultBean();
        if (pipe.isConnected()){
            if (smartPrint == null)
            {
                smartPrint = new ZPL(pipe);
            }
            // Forwards the four field-block values in order.
            if (smartPrint.setFieldBlock(value1, value2, value3, value4)) {
                resultBean.setMsg("发送成功");
            } else {
                resultBean.setMsg("发送失败");
            }
        }else{
            resultBean.setMsg("蓝牙通信异常 请重新连接");
        }
        jsCallback.invoke(resultBean);
    }

    /**
     * Downloads fileUrl to path, or to a default file when path is empty, and reports where it was
     * saved.
     */
    @JSMethod(uiThread = true)
    public void downloadFile(String fileUrl, String path, UniJSCallback jsCallback) {
        this.jsCallback = jsCallback;

        HttpDownloader httpDownloader = new HttpDownloader();

        StringBuffer v_path = new StringBuffer();
        // An empty path builds a default target in shared external storage.
        if (path.equals("")) {
            Date date = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            String date_str = format.format(date);
            String filepath;
            // From Android 11 the Download folder under external storage is used and created if it
            // is missing. Earlier versions write to the root of external storage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Download";
                File file = new File(filepath);
                if (!file.exists()) {
                    file.mkdirs();
                }

                filepath = filepath + File.separator;

            } else {
                filepath = Environment.getExternalStorageDirectory().toString() + "/";
            }
            // The default name is test plus everything from the URL's last dot. For example, a URL
            // ending in /docs/label.pdf gives test.pdf.
            String filename = "test" + fileUrl.substring(fileUrl.lastIndexOf("."), fileUrl.length());

            v_path.append(filepath);
            v_path.append(filename);
        } else {
            v_path.append(path);
        }
        // The download runs on a worker thread. The callback fires only when downlaodFile returns
        // 0, and then carries the full target path.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = httpDownloader.downlaodFile(fileUrl, v_path.toString());
                if (result == 0) {
                    DownloadFileBean downloadFileBean = new DownloadFileBean();
                    downloadFileBean.setDownload_path(v_path.toString());
                    jsCallback.invoke(downloadFileBean);
                }
            }
        }).start();
    }

    /**
     * 展示蓝牙设备
     */
    private void selectBlue(){
        // Hands device selection to MedBluetooth with the module's context. getMac sends the
        // chosen name and MAC to the stored callback, and the script then connects through
        // connectBluetooth with that MAC; the connected and disconnected hooks have empty bodies.
        MedBluetooth.connectBluetooth(mWXSDKInstance.getContext(), new BluetoothConnectWithDataManageCallback() {
            @Override
            public void getMac(String deviceName , String MAC) {
                BlueToothBean blueToothBean = new BlueToothBean();
                blueToothBean.setMac(MAC);
                blueToothBean.setName(deviceName);
                jsCallback.invoke(blueToothBean);
            }

            @Override
            public void connected(BluetoothSocket bluetoothSocket, BluetoothDevice bluetoothDevice, Exception e) {

            }

            @Override
            public void disconnected() {

            }

        });
    }


    /**
     * 链接USB打印机
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void connect_usb(UniJSCallback jsCallback){
        ResultBean resultBean = new ResultBean();
        // An existing pipe of either kind is closed first, as in connectBluetooth.
        if(pipe!=null)
        {
            pipe.close();
            pipe = null;
        }
        // Without a device from scan_usb, the call fails at once with code -1 and a message to
        // scan and grant permission first.
        if(usbDevice != null){

            try {
                // Unlike the Bluetooth path, this opens on the calling thread. Any exception from
                // UsbPipe or createPrintCommand is reported as code -1.
                pipe = new UsbPipe(mWXSDKInstance.getContext(),usbDevice);
                createPrintCommand(pipe);
                resultBean.setCode(0);
                resultBean.setMsg("usb设备连接成功");
            } catch (Exception e) {
                e.printStackTrace();
                resultBean.setCode(-1);
                resultBean.setMsg("usb设备连接失败");
            }

            jsCallback.invoke(resultBean);
        }else{
            resultBean.setCode(-1);
            resultBean.setMsg("请先扫描usb设备并授予权限");
            jsCallback.invoke(resultBean);
        }

    }


    /**
     * 关闭USB打印机
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void close_usb(UniJSCallback jsCallback){
        // Closes whichever pipe is open, Bluetooth included. With no pipe, nothing happens and the
        // callback is not invoked.
        if(pipe!=null) {
            ResultBean resultBean = new ResultBean();
            pipe.close();
            pipe = null;
            resultBean.setCode(0);
            resultBean.setMsg("usb设备已关闭");
            jsCallback.invoke(resultBean);
        }
    }


    /**
     * 获取buletooth设备状态指令
     *
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void getBTStatus(UniJSCallback jsCallback){
        // Reads a status buffer through the current builder. According to the inline notes, byte 0
        // holds the jam, paper-out and busy flags, byte 1 the buffer flag, and byte 2 the head,
        // paper-type, reset and overheat flags; praseStatus tests each flag against a Constant
        // mask.
        byte[] buffer = smartPrint.getDevBtStatus();
        // 卡纸出错
        Boolean statu1 = smartPrint.praseStatus(buffer[0], Constant.STATE_ONE_PAPER_JAM_ERROR);
        // 缺纸
        Boolean statu2 = smartPrint.praseStatus(buffer[0], Constant.STATE_ONE_PAPER_LACK);
        // 设备忙
        Boolean statu3 = smartPrint.praseStatus(buffer[0], Constant.STATE_ONE_DEVICE_BUSY);
        // 缓冲非空
        Boolean statu4 = smartPrint.praseStatus(buffer[1], Constant.STATE_TWO_CACHE_NO_EMPTY);
        // 打印头抬起
        Boolean statu5 = smartPrint.praseStatus(buffer[2], Constant.STATE_THERE_PRINTER_UP);
        // 纸张类型
        Boolean statu6 = smartPrint.praseStatus(buffer[2], Constant.STATE_THERE_PAPER_TYPE);
        // 电源复位
        Boolean statu7 = smartPrint.praseStatus(buffer[2], Constant.STATE_THERE_POWER_RESET);
        // 打印头过热
        Boolean statu8 = smartPrint.praseStatus(buffer[2], Constant.STATE_THERE_PRINTER_HOT);
        String a1 = "卡纸出错:";
        String a2 = "/缺纸:";
        String a3 = "/设备忙:";
        String a4 = "/缓冲非空:";
        String a5 = "/打印头抬起:";
        String a6 = " /纸张类型:";
        String a7 = "/电源复位:";
        String a8 = "/打印头过热:";
        String b3;
        // The paper-type flag is shown as label paper when set and continuous paper when clear,
        // instead of as a raw boolean.
        if (statu6) {
            b3 = "标签纸";
        } else {
            b3 = "连续纸";
        }
        // The same text goes to the log and, with code 0, to the callback.
        Log.d("PrintModule", a1 + statu1 + a2 + statu2 + a3 + statu3 + a4 + statu4 + a5 + statu5 + a6 + b3 + a7 + statu7 + a8 + statu8);
        ResultBean resultBean = new ResultBean();
        resultBean.setCode(0);
        resultBean.setMsg(a1 + statu1 + a2 + statu2 + a3 + statu3 + a4 + statu4 + a5 + statu5 + a6 + b3 + a7 + statu7 + a8 + statu8);
        jsCallback.invoke(resultBean);
    }

    /**
     * 获取usb设备状态指令
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void getStatus(UniJSCallback jsCallback){
        // When the builder returns no buffer, this method returns without invoking the callback.
        byte[] buffer = smartPrint.getPrinterStatus();
        if (buffer == null) {
            return;
        }

        //纸将尽
        boolean state1 = smartPrint.printerStatus(buffer, Constant.STATE_PAPER_RUN_OUT);
        //卡纸出错
        boolean state2 = smartPrint.printerStatus(buffer, Constant.STATE_PAPER_JAM_ERROR);
        //归位出错
        boolean state3 = smartPrint.printerStatus(buffer, Constant.STATE_DEVICE_HOMING_ERROR);
        //有纸
        boolean state4 = smartPrint.printerStatus(buffer, Constant.STATE_PAPER_HAVE);
        //联机
        boolean state5 = smartPrint.printerStatus(buffer, Constant.STATE_ONLINE);
        //缺纸
        boolean state6 = smartPrint.printerStatus(buffer, Constant.STATE_PAPER_LACK);
        //切刀出错
        boolean state7 = smartPrint.printerStatus(buffer, Constant.STATE_CUTTER_ERROR);
        //设备忙
        boolean state8 = smartPrint.printerStatus(buffer, Constant.STATE_DEVICE_BUSY);


        // Eight states are tested with printerStatus against the whole buffer. The head-up flag
        // instead comes from buffer[2] through praseStatus, using the same mask as in getBTStatus.
        boolean state9= smartPrint.praseStatus(buffer[2], Constant.STATE_THERE_PRINTER_UP);
        // Each %b prints true or false, which gives one slash-separated line used for both the log
        // and the result message.
        String format = String.format("纸将尽:%b/卡纸出错:%b/归位出错:%b/有纸:%b/联机:%b/缺纸:%b/切刀出错:%b/设备忙:%b/打印头抬起:%b", state1, state2, state3, state4, state5, state6, state7, state8, state9);
        Log.d("PrintModule",format);

        ResultBean resultBean = new ResultBean();
        resultBean.setCode(0);
        resultBean.setMsg(format);
        jsCallback.invoke(resultBean);
    }

    /**
     * 扫描USB设备
     *
     * @param jsCallback
     */
    @JSMethod(uiThread = true)
    public void scan_usb(UniJSCallback jsCallback){
        ResultBean resultBean = new ResultBean();
        // When getInstance returns null, no scan happens and the bean keeps its defaults.
        UsbUtils usbUtils = UsbUtils.getInstance(mWXSDKInstance.getContext());
        if(usbUtils!=null)
        {
            // The listener fills resultBean. With permission granted it stores the device for
            // connect_usb. Otherwise a non-null device means permission is missing, and a null
            // device means nothing was found; both give code -1.
            usbUtils.getConnectUsbDevice((usbDevice,boolean_permission)->
            {
                if(boolean_permission)
                {
                    this.usbDevice = usbDevice;
                    resultBean.setCode(0);
                    resultBean.setMsg("扫描到可用usb设备");
                }else
                {
                    if(usbDevice!=null)
                    {
                        resultBean.setCode(-1);
                        resultBean.setMsg("没有usb授权");
                    }else
                    {
                        resultBean.setCode(-1);
                        resultBean.setMsg("没有扫描到Usb设备");
                    }
                }
            });
        }


        // The callback fires as soon as getConnectUsbDevice returns. The bean carries the
        // listener's result only if the listener ran before this line.
        jsCallback.invoke(resultBean);
    }


    /**
     * 根据pipe创建打印指令对象
     *
     * @param pipe
     */
    public void createPrintCommand(Pipe pipe) {
        // Called by both connect methods, so commands are always built on the pipe that was just
        // opened.
        this.smartPrint = new ZPL(pipe);
    }


    /**
     * 检查权限
     */
    private boolean checkPermission() {
        // On Android 11 and later, only all-files access counts. Earlier versions need both the
        // read and the write storage permission granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android 11
            return Environment.isExternalStorageManager();
        } else {
            int permissionRead = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (permissionRead != PackageManager.PERMISSION_GRANTED
                    ||
                    permissionWrite != PackageManager.PERMISSION_GRANTED
            ) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 检查权限
     */
    private void checkPermissionFile(){
        // If storage access is already held, the chooser opens at once and no other path below is
        // taken.
        if (checkPermission())
        {
            selectPdf();
        }else
        {

            // On Android 11 and later, this opens the all-files-access settings page for this
            // package, or the general list if that intent throws. Both use selectPdfRequestCode,
            // so onActivityResult opens the chooser when the user returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse(String.format("package:%s", mWXSDKInstance.getContext().getPackageName())));
                    ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, selectPdfRequestCode);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    ((Activity)mWXSDKInstance.getContext()).startActivityForResult(intent, selectPdfRequestCode);
                }
            }else{
                String[] permissions = permissions_file;
                // targetSdkVersion stays 0 if the package lookup fails, and that skips the runtime
                // request below.
                int mTargetSdkVersion = 0;
                try {
                    final PackageInfo info = mWXSDKInstance.getContext().getPackageManager().getPackageInfo(mWXSDKInstance.getContext().getPackageName(), 0);
                    mTargetSdkVersion = info.applicationInfo.targetSdkVersion;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Runtime requests apply only when both the device and the target SDK are
                // Marshmallow or later. Otherwise nothing is opened or requested, and the callback
                // is not invoked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
                    if (checkPermissionAllGranted(permissions)) {
                        selectPdf();
                    } else {
                        // Asks for the read and write permissions with code permission_pdf;
                        // onRequestPermissionsResult then opens the chooser if all are granted.
                        ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions, permission_pdf);
                    }
                }
            }
        }
    }

    /**
     * 检查蓝牙权限
     */
    public void checkPermissionBluetooth(){
        String[] permissions = permissions_bluetooth;
        // Same target-SDK lookup as the file path; a failed lookup leaves 0 and skips the request.
        int mTargetSdkVersion = 0;
        try {
            final PackageInfo info = mWXSDKInstance.getContext().getPackageManager().getPackageInfo(mWXSDKInstance.getContext().getPackageName(), 0);
            mTargetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mTargetSdkVersion >= Build.VERSION_CODES.M) {
            if (checkPermissionAllGranted(permissions)) {
                selectBlue();
            } else {
                // Request code 1 is matched in onRequestPermissionsResult, which then opens the
                // device picker.
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(), permissions,1);
            }
        }
    }

    /**
     * 判断是否权限全都被授予
     *
     * @param permissions 权限数组
     * @return 是否全都被授权
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // Stops at the first permission not granted. An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The flag starts true and is shared by both branches below. An empty grantResults array
        // leaves it true, so the follow-up action still runs.
        boolean mRequestResult = true;
        // Bluetooth request: the device picker opens only if every listed result is granted.
        if(requestCode == 1) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {

                } else {
                    mRequestResult = false;
                    break;
                }
            }
            if (mRequestResult) {
                selectBlue();
            }
        }

        // Storage request: the chooser opens only if every result is granted. A denial ends the
        // flow without invoking the callback.
        if(requestCode == permission_pdf){
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                } else {
                    mRequestResult = false;
                    break;
                }
            }
            if (mRequestResult) {
                selectPdf();
            }
            return;
        }

    }

    /**
     * 选择pdf文件
     */
    private void selectPdf(){
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");//无类型限制
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The read-URI grant lets the path helper in onActivityResult read the returned content
        // URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The chooser result comes back under request code 233, which onActivityResult matches.
        try {
            ((Activity)mWXSDKInstance.getContext()).startActivityForResult(Intent.createChooser(intent, "请选择文件"), 233);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
            // With no app able to handle the intent, a toast is shown and the stored callback is
            // not invoked.
            Toast.makeText(mWXSDKInstance.getContext(), "请安装文件管理器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both code 233 and a non-null Intent with a URI are needed. ContentUriUtil turns the URI
        // into a file path, and printPdf later opens it as a File.
        if (data != null && requestCode == 233) {
            Uri uri = data.getData();
            if(uri!=null) {
                String path = ContentUriUtil.getPath(mWXSDKInstance.getContext(), uri);
                SelectFileBean selectFileBean = new SelectFileBean();
                selectFileBean.setPdf_path(path);
                jsCallback.invoke(selectFileBean);
            }

        }

        // Returning from the all-files-access settings launches the chooser without checking again
        // whether access was granted.
        if (requestCode == selectPdfRequestCode) {
            selectPdf();
            return;
        }
    }

    /**
     * Resolves a URI to a File. File URIs map straight to their path, and content URIs are copied
     * into the app cache directory; a null URI, any other scheme or a failed copy gives null.
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        } else if (uri.getScheme().equals((ContentResolver.SCHEME_CONTENT))) {
            ContentResolver contentResolver = context.getContentResolver();
            // The two numbers are added as longs before the string is joined. For example, millis
            // 5000 and random 0.25 give 5000 + 1250 = 6250, so the name is 6250 followed by a dot
            // and the extension for the MIME type.
            String displayName = System.currentTimeMillis()
                    + Math.round((Math.random() + 1) * 1000)
                    + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
            try {
                InputStream is = contentResolver.openInputStream(uri);
                File cache = new File(context.getCacheDir().getAbsolutePath(), displayName);
                FileOutputStream fos = new FileOutputStream(cache);
                // This FileUtils is the platform class in android.os, whose copy method was added
                // in API 29 and moves the whole stream into the cache file.
                FileUtils.copy(is, fos);
                file = cache;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private ArrayList<Bitmap> pdfToBitmap(File pdfFile, int privatePdfType, int width, int height, int splitPdfScale) throws Exception {
        ArrayList<Bitmap> arrayList = new ArrayList<>();
        // Below Lollipop, PdfRenderer does not exist; nothing is rendered and an empty list is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //创建出pdf解析器
            PdfRenderer renderer = new PdfRenderer(
                    //用ParcelFileDescriptor来打开本地的pdf文件
                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            );
            //获得pdf有多个张图
            int pageCount = renderer.getPageCount();
            // Logs the page count under the test_sign tag.
            Log.e("test_sign", "图片de 张数： " + pageCount);

            // Each page is rendered at a scale of densityDpi / 72 computed in integer division, so
            // fractions are truncated. For example, 440 dpi gives a factor of 6, and a 612 by 792
            // point page becomes a 3672 by 4752 pixel white bitmap before rendering.
            for (int i = 0; i < pageCount; i++) {
                //可以通过openPage(i)打开指定页码,其中参数为页码
                PdfRenderer.Page page = renderer.openPage(i);

                //计算图片宽度
                int w_size = ((mWXSDKInstance.getContext().getResources().getDisplayMetrics().densityDpi / 72) * page.getWidth());
                //计算图片高度
                int h_size = ((mWXSDKInstance.getContext().getResources().getDisplayMetrics().densityDpi / 72) * page.getHeight());

                //创建图片纸张
                Bitmap bitmap = Bitmap.createBitmap(w_size, h_size,
                        Bitmap.Config.ARGB_8888);
                //创建画布
                Canvas canvas = new Canvas(bitmap);
                //画布设置背景色为白色
                canvas.drawColor(Color.WHITE);
                //将bitmap画到画布上
                canvas.drawBitmap(bitmap, 0, 0, null);

                //然后通过render方法就可以将PDF的内容渲染到bitmap上
                page.render(bitmap,
                        //渲染区间
                        new Rect(0, 0, w_size,
                                h_size),
                        //变化矩阵，控制各种各样的变化
                        null,
                        //渲染模式，有显示和打印的，此处为显示
                        PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                // Every rendered page is resized according to privatePdfType before it is kept.
                // Each page is closed before the next one opens, since PdfRenderer allows one open
                // page at a time.
                Bitmap newBitmap = changeBitmap(bitmap,privatePdfType,width,height,splitPdfScale);
                arrayList.add(newBitmap);
                //关闭page
                page.close();

            }
            //最后关闭render
            renderer.close();
        }
        return arrayList;
    }

    private Bitmap changeBitmap(Bitmap oldBitmap, int privatePdfType, int width, int height, int splitPdfScale) {
        Bitmap newBitmap = null;
        // Type 0 scales to exactly width by height. Type 1 multiplies both sides by splitPdfScale,
        // type 2 divides both by it, and type 3 sets the width and keeps the aspect ratio. A
        // resize exception keeps the unscaled page, and any other type leaves the result null.
        switch (privatePdfType) {
            case 0:
                try {
                    newBitmap = setImgSize(oldBitmap, width, height);
                } catch (Exception e) {
                    newBitmap = oldBitmap;
                }
                break;
            case 1:
                try {
                    newBitmap = setImgSize(oldBitmap, oldBitmap.getWidth() * splitPdfScale, oldBitmap.getHeight() * splitPdfScale);
                } catch (Exception e) {
                    newBitmap = oldBitmap;
                }
                break;
            case 2:
                try {
                    // With splitPdfScale 0, the integer division throws ArithmeticException, and
                    // the catch then returns the unscaled page.
                    newBitmap = setImgSize(oldBitmap, oldBitmap.getWidth() / splitPdfScale, oldBitmap.getHeight() / splitPdfScale);
                } catch (Exception e) {
                    newBitmap = oldBitmap;
                }
                break;
            case 3:
                try {
                    // The height quotient is an integer division done before Math.ceil. For
                    // example, width 800 on a 3672 by 4752 page gives 800 * 4752 / 3672 = 1035.
                    newBitmap = setImgSize(oldBitmap, width, (int) Math.ceil(width * oldBitmap.getHeight() / (oldBitmap.getWidth())));
                } catch (Exception e) {
                    newBitmap = oldBitmap;
                }
                break;
        }
        return newBitmap;
    }


    /**
     * 设置bitmap 至某一宽高
     */
    public Bitmap setImgSize(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        //计算比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        //取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        //得到新的图片
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    @Override
    public void destroy() {

    }
}
