/*
 * Wraps the default Bluetooth adapter for a printer plugin: it turns the radio on and off, scans
 * for nearby devices, answers PIN pairing for one address and creates RFCOMM sockets. getInstance
 * stores the adapter in a static field and returns null when the device has none, so every
 * instance method relies on getInstance having succeeded. Scanning and pairing each register a
 * broadcast receiver. The scan receiver unregisters itself when discovery finishes. The pairing
 * receiver stays registered until cancelPairBluetoothDevice runs with the context that
 * pairBluetoothDevice saved.
 */
package com.example.uniplugin_dsbluetooth.print.Unit;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;

import com.example.uniplugin_dsbluetooth.print.Unit.callback.DiscoveryListener;

import java.io.IOException;
import java.util.UUID;

public final class BluetoothUtils {


    /**
     * Shared by all instances; each getInstance call overwrites it with the current default
     * adapter.
     */
    private static BluetoothAdapter mBluetoothAdapter;
    /**
     * Standard Serial Port Profile UUID, used when creating RFCOMM sockets.
     */
    private static UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Set by startDiscovery and cleared on the finished broadcast; while it is null, scan
     * broadcasts are ignored.
     */
    private DiscoveryListener listener;
    /**
     * Target address and PIN, read by bluetoothPairReceiver on every pairing broadcast.
     */
    private String mac;
    private String pin;
    /**
     * The context the pairing receiver was registered on; it is needed again to unregister.
     */
    private Context context;
    private BroadcastReceiver bluetoothPairReceiver;
    private BluetoothUtils() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bluetoothPairReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Broadcasts about other devices return early, so only the address given to
                    // pairBluetoothDevice gets an answer.
                    if (device==null || !device.getAddress().equals(mac)){
                        return;
                    }
                    final String action = intent.getAction();
                    if (action != null) {
                        if (action.equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                            // Only variant 0, which Android defines as PIN entry, is answered with
                            // the stored PIN; other variants get no response here.
                            int type =intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, 0);
                            if (type == 0){
                                // The bytes come from String.getBytes in the platform default
                                // charset, and pin must be non-null when this runs.
                                device.setPin(pin.getBytes());
                                device.createBond();
                            }
                        } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
                            intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                        }
                    }
                }
            };

        }
    }

    /**
     * Returns null when there is no Bluetooth adapter. Each call builds a new instance, so
     * listener and pairing state are not shared between instances.
     */
    public static BluetoothUtils getInstance(){
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null)return null;
        return new BluetoothUtils();
    }

    /**
     * 跳转到系统蓝牙设置界面
     * @param context 上下文
     */
    public void jumpToBluetoothSetting(Context context){
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        context.startActivity(intent);
    }
    /**
     * 打开蓝牙
     * @return 是否成功
     */
    public boolean openBluetooth() {
        // False means either the adapter was already on or enable failed, so false alone does not
        // mean Bluetooth is off.
        if (!mBluetoothAdapter.isEnabled()) {
            return mBluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * 打开蓝牙
     * @param activity context
     * @param requestCode 请求代码
     */
    public void openBluetooth(Activity activity, int requestCode) {
        // Shows a system prompt; the user's answer arrives in the caller's onActivityResult under
        // this requestCode.
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableIntent, requestCode);
    }
    /**
     * 打开蓝牙
     * @param fragment fragment
     * @param requestCode 请求代码
     */
    public void openBluetooth(Fragment fragment, int requestCode) {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        fragment.startActivityForResult(enableIntent, requestCode);
    }
    /**
     * 打开蓝牙
     * @param fragment fragment
     * @param requestCode 请求代码
     */
    public void openBluetooth(android.app.Fragment fragment, int requestCode) {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        fragment.startActivityForResult(enableIntent, requestCode);
    }

    /**
     * 是否打开蓝牙
     * @return 蓝牙是否打开
     */
    public boolean isEnable() {
        return mBluetoothAdapter.isEnabled();
    }

    /**
     * 关闭蓝牙
     * @return 是否成功
     */
    public boolean closeBluetooth() {
        return mBluetoothAdapter.disable();
    }

    /**
     * 开始搜索蓝牙设备
     * @param context context
     * @param listener 发现监听
     */
    public void startDiscovery(Context context, DiscoveryListener listener){
        // While a scan is running this does nothing: the listener is not replaced and no receiver
        // is registered.
        if (!mBluetoothAdapter.isDiscovering()){
            this.listener = listener;
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_FOUND);// 用BroadcastReceiver来取得搜索结果
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);//开始蓝牙搜索
            intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//蓝牙搜索结束
            // The receiver is registered before the scan starts, so the started broadcast can
            // reach it.
            context.registerReceiver(receiver, intent);
            mBluetoothAdapter.startDiscovery();
        }
    }
    /**
     * 取消查找蓝牙设备
     */
    public void cancelDiscovery(){
        // Stops only the adapter's scan; the listener is cleared and the receiver unregistered
        // only when the finished broadcast arrives.
        mBluetoothAdapter.cancelDiscovery();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action) && listener != null) {// 发现设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                listener.onDiscovery(device);
            }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && listener != null){
                listener.onFinish();
                // Unregistering ends this scan session; a later startDiscovery registers the
                // receiver again.
                context.unregisterReceiver(receiver);
                listener = null;
            }else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action) && listener != null){
                listener.onStart();
            }
        }
    };


    /**
     * 配对蓝牙设备
     * @param context context
     * @param mac mac地址
     * @param pin 配对码
     */
    public void pairBluetoothDevice(Context context, String mac, String pin){
        // Bonding does not start here: createBond is called from the receiver once a PIN request
        // for this address arrives.
        this.mac = mac;
        this.pin = pin;
        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bluetoothPairReceiver, intentFilter);
    }
    public void cancelPairBluetoothDevice(){
        // Must follow pairBluetoothDevice; before that, context is null.
        context.unregisterReceiver(bluetoothPairReceiver);
    }

    /**
     * 获取蓝牙连接
     * @param device 蓝牙设备
     * @return BluetoothSocket
     */
    public static BluetoothSocket getConnectBluetoothSocket(BluetoothDevice device){

        try {
            // The socket is created but not yet connected; null is returned when creation throws
            // IOException.
            return device.createRfcommSocketToServiceRecord(uuid);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取蓝牙连接
     * @param mac 蓝牙mac地址
     * @return BluetoothSocket
     */
    public BluetoothSocket getConnectBluetoothSocket(String mac){
        return getConnectBluetoothSocket(getBluetoothDevice(mac));
    }

    /**
     * 获取蓝牙设备
     * @param mac 蓝牙mac地址
     * @return BluetoothDevice
     */
    public BluetoothDevice getBluetoothDevice(String mac){
        // getRemoteDevice throws IllegalArgumentException for a malformed address, so a bad mac
        // fails here instead of returning null.
        return mBluetoothAdapter.getRemoteDevice(mac);
    }

}
