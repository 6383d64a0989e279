/*
 * Finds a USB device with a fixed vendor and product ID, opens it, claims an interface that has
 * both an interrupt IN and OUT endpoint, and polls it on a background thread. Attach, detach and
 * permission broadcasts drive connectUsb and releaseUsb, which rebuild or clear the shared
 * connection and endpoint fields. Each polling cycle sends one byte, reads a 64-byte reply and
 * passes the decoded bytes to the registered callbacks. Clients bind through LocalBinder, call
 * setContext, register callbacks and then call startTask. The polling loop runs only while the
 * device is connected and beginThread is set.
 */
package com.garvozo.ubiomacpa;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.WeakHashMap;

public class DataService extends Service {

    /**
     * Action of the broadcast that carries the user's answer to the permission request; the intent
     * is given this package so only this app receives it.
     */
    private static final String ACTION_USB_PERMISSION = "com.garvozo.ubiomacpa.USB_PERMISSION";

    PendingIntent mPermissionIntent;
    /**
     * Hands bound clients this service instance, so they call its methods directly in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public DataService getService() {
            return DataService.this;
        }
    }
    /**
     * onConnected and onDisconnected come from connectUsb and the receivers, while onReceive comes
     * from the polling thread.
     */
    public interface Callback {
        void onConnected(Context context);
        void onDisconnected(Context context);
        void onReceive(Context context, byte[] data, int length);
    }
    private final IBinder mBinder = new LocalBinder();

    /**
     * Target device and the interface and endpoints chosen by searchEndPoint; releaseUsb clears
     * them all.
     */
    UsbDevice deviceFound = null;
    UsbInterface usbInterfaceFound = null;
    UsbEndpoint endpointIn = null;
    UsbEndpoint endpointOut = null;
    UsbDeviceConnection usbDeviceConnection;
    UsbInterface usbInterface;

    private boolean connected = false;
    /**
     * Read by the polling thread between transfers and inside the transfer retry loops; close sets
     * it and task resets it.
     */
    private Boolean closeRequested = false;
    /**
     * Gates the polling loop; startTask sets it, while stopTask and close clear it.
     */
    private boolean  beginThread=false;
    private static final int targetVendorID = 0x04D8; //VendorID of target
    private static final int targetProductID = 0x003F; //ProductID of target
    private Context context;

    /**
     * One buffer is reused for every read, and callbacks are given this same array, so its
     * contents change on the next poll.
     */
    public static byte[] hidData=new byte[241];
    public static short dataResult;

    byte[] readBytes = new byte[20];

    public DataService() {
        super();
        Log.i("LOG", "(USB) DataService init");
    }
    /**
     * The context set here is passed to callbacks; until this is called they receive null.
     */
    public DataService setContext(Context context) {
        this.context = context;
        return this;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BroadcastReceiver mUsbReceiver=new BroadcastReceiver() { // permission Request receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("LOG", "(USB) Receiver = " + action);
            // Once permission is granted, connectUsb runs again and openDevice can now succeed.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            Log.i("LOG", "(USB) permission attach = " + deviceFound.getProductName());
                            connectUsb();
                        }
                    } else {
                        Log.i("LOG", "(USB) permission denied device = " + deviceFound.getProductName());
                    }
                }
            }
        }
    };
    private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() {// attach / detach receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Devices other than the target vendor and product are ignored.
                if (device == null || !isTarget(device)) return;
                deviceFound = device;
                Log.i("LOG", "(USB) attach found(1) " + deviceFound.getProductName());
                connectUsb();
                Log.i("LOG", "(USB) attach (2) = " + connected);
            }
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A detach of some other device is ignored, but a detach with no device extra
                // still reports a disconnect.
                if (device != null && !device.equals(deviceFound)) return;
                notifyOnDisconnected(context);
                if (device != null) {
                    // Stops the polling loop first, then releases the connection, which also
                    // resets connected to false.
                    close();
                    releaseUsb();
                    Log.i("LOG", "(USB) release =" + usbInterface);
                }
            }
        }
    };

    @Override
    public void onCreate() { // called vi startService
        super.onCreate();
        // The mutable flag lets the system add the device and permission-granted extras to this
        // intent.
        mPermissionIntent=PendingIntent.getBroadcast(this, 0,new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()),PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            IntentFilter filter=new IntentFilter(ACTION_USB_PERMISSION);
            // From TIRAMISU on, the overload with a flag is used and the receivers are registered
            // as exported.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mUsbReceiver, filter);
                // One receiver is registered under two filters, so both attach and detach reach
                // the same onReceive.
                registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
                registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED));
                Log.i("LOGchk", "(USB) register");
            } else {
                registerReceiver(mUsbReceiver, filter, RECEIVER_EXPORTED);
                registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED), RECEIVER_EXPORTED);
                registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED), RECEIVER_EXPORTED);
                Log.i("LOGchk", "(USB) register2");
            }
        // Picks up a target device that was already plugged in when the service started.
        connectUsb();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) { // called vi startService
        Toast.makeText(this, "Service start", Toast.LENGTH_SHORT).show();
        task();
        Log.i("LOG", "(USB) task start");
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }    private void task() {
        // Reset so that an earlier close does not end the new thread at once.
        closeRequested = false;
        new Thread(new Runnable() {
            public void run() {
                // Single-byte request sent on every cycle.
                byte[] transmitBytes =  {0x37};
                byte[] received = new byte[64];
                while (isConnected() && beginThread) {
                    if (wasCloseRequested())
                        break;
                    UsbDeviceConnection conn = usbDeviceConnection;     // the main thread may release it meanwhile
                    // Endpoints are copied locally for the same reason as the connection.
                    UsbEndpoint epOut = endpointOut, epIn = endpointIn;
                    if (conn == null) break;
                    try {
                        // Adds a 50 ms pause each cycle, so at most about 20 polls run per second.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //push to hid
                    if (epOut != null) {

                        // A negative result means the transfer failed or hit the 1000 ms timeout;
                        // it is retried until it succeeds or a close is requested.
                        while(conn.bulkTransfer(epOut, transmitBytes, transmitBytes.length, 1000) < 0) {
                            if (wasCloseRequested()) {
                                break;
                            }
                        }
                    }//pull from hid
                    if (epIn != null) {
                        while (conn.bulkTransfer(epIn, received, received.length, 1000) < 0) {
                            if (wasCloseRequested()) {
                                break;
                            }
                        }
                        // The first byte is the sample count and each sample is 3 bytes; for
                        // example, a count of 5 copies received[1..15] into hidData[0..14].
                        // Because a byte is signed, a zero or negative count delivers nothing.
                        byte numSample = received[0];
                        if (numSample > 0) {
                            int numData = numSample*3;
                            Log.i("LOG", "(USB) thread data len =" + numData);
                            for (int i = 0; i < numData ; i++) {
                                hidData[i] = received[i + 1];
                            }
                            // Callbacks run on this polling thread, not on the main thread.
                            notifyOnReceive(context, hidData, numData);
                        }


                    }
                }
            }
        }).start();
    }
    /**
     * Sets the flag before starting the thread so the loop condition holds; each call starts a
     * separate thread.
     */
    public void startTask(){
        beginThread=true;
        task();
    }
    public void stopTask(){
        beginThread=false;
    }
    /**
     * Besides ending the loop, setting closeRequested also breaks out of the transfer retry loops.
     */
    public void close() {
        beginThread=false;
        synchronized (closeRequested) {
            closeRequested = true;
        }
    }
    private boolean wasCloseRequested() {
        synchronized (closeRequested) {
            return closeRequested;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUsbReceiver);
        unregisterReceiver(mUsbDeviceReceiver);
        // Receivers are removed first, so no broadcast can reconnect during the release.
        releaseUsb();
        closeRequested = false;
        Toast.makeText(this, "Service stopped", Toast.LENGTH_SHORT).show();
    }
    public boolean isConnected() {
        return connected;
    }
    /**
     * When openDevice fails for lack of permission, this reports a disconnect; a later grant
     * broadcast calls it again.
     */
    private void connectUsb() { // connect
        searchEndPoint();
        if(usbInterfaceFound!=null){
            setupUsbComm();
        }
        if(isConnected()){
            notifyOnConnected(context);
        }
        else{
            notifyOnDisconnected(context);
        }
    }
    private void releaseUsb() {
        if (usbDeviceConnection != null) {
            if (usbInterface != null) {
                usbDeviceConnection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
        deviceFound = null;
        usbInterfaceFound = null;
        endpointIn = null;
        endpointOut = null;
        connected = false;
    }
    private boolean isTarget(UsbDevice device) {
        return device.getVendorId() == targetVendorID && device.getProductId() == targetProductID;
    }
    /**
     * If no device is known yet, the attached list is scanned and the last matching device is
     * kept. Each interface with at least two endpoints is checked for an interrupt IN and OUT
     * pair, and the last interface that has both wins; an interface with only an IN endpoint is
     * skipped.
     */
    private void searchEndPoint(){
        usbInterfaceFound = null;
        endpointOut = null;
        endpointIn = null;
        if(deviceFound==null){
            Log.i("LOG", "(USB) searchEndPoint device null(1) ");
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator(); //get the list of attached devices
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if(isTarget(device)) {
                    deviceFound=device;
                }
            }
        }
        if (deviceFound != null){
            for (int i=0; i<deviceFound.getInterfaceCount(); i++){
                UsbInterface usbIf  = deviceFound.getInterface(i);
                Log.i("LOG", "(USB) searchEndPoint getInterface(2) ");
                int epCount = usbIf.getEndpointCount();
                if (epCount >= 2 ){
                    UsbEndpoint tmpIN = null;
                    UsbEndpoint tmpOUT = null;
                    for (int j=0; j< epCount; j++){
                        if (usbIf.getEndpoint(j).getType() == UsbConstants.USB_ENDPOINT_XFER_INT) {
                            if (usbIf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_OUT) tmpOUT = usbIf.getEndpoint(j);
                            else if (usbIf.getEndpoint(j).getDirection() == UsbConstants.USB_DIR_IN) tmpIN = usbIf.getEndpoint(j);
                        }
                    }
                    if(tmpIN!=null && tmpOUT!=null){
                        usbInterfaceFound = usbIf;
                        endpointOut = tmpOUT;
                        endpointIn = tmpIN;
                    }
                }
            }
        }
    }
    /**
     * openDevice returns null without permission, which triggers the permission request. Claiming
     * with force set to true detaches any kernel driver, and connected becomes true only when the
     * device opens.
     */
    private boolean setupUsbComm() {
        boolean ret = true;
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        //get the shared system information for the first time
        usbDeviceConnection = usbManager.openDevice(deviceFound);
        Log.i("LOG", "(USB) setupComm (1) = usbDeviceConnection = " + usbDeviceConnection);
        if (usbDeviceConnection!=null){
            usbDeviceConnection.claimInterface(usbInterfaceFound, true);
            connected=true;
            Log.i("LOG", "(USB) setupComm (2) = claimInterface = " + usbDeviceConnection);
        }
        else{
            Log.i("LOG", "(USB) setupComm (3) = requestPermission");
            usbManager.requestPermission(deviceFound, mPermissionIntent);
            ret=false;
        }
        return ret;
    }
    /**
     * Callbacks are weak keys, so a listener with no other reference can drop out without being
     * unregistered; the values are unused.
     */
    private WeakHashMap<Callback, Object> callbacks = new WeakHashMap<Callback, Object>();
    /**
     * Null and duplicate callbacks are ignored, and the service is returned so calls can be
     * chained.
     */
    public synchronized DataService registerCallback(DataService.Callback callback) {
        if(!callbacks.containsKey(callback) && callback!=null){
            callbacks.put(callback, null);
        }
        return this;
    }
    public synchronized DataService unregisterCallback(DataService.Callback callback) {
        if(callbacks.containsKey(callback) && callback!=null){
            callbacks.remove(callback);
        }
        return this;
    }
    /**
     * The notify methods and registration share the service lock, so registration waits until a
     * notification loop has finished.
     */
    private synchronized void notifyOnConnected(Context context) {
        for (Callback callback : callbacks.keySet()) {
            if (callback != null)
                callback.onConnected(context);
        }
    }
    private synchronized void notifyOnDisconnected(Context context) {
        for (Callback callback : callbacks.keySet()) {
            if (callback != null)
                callback.onDisconnected(context);
        }
    }
    /**
     * Public and called from the polling thread with hidData and the number of valid bytes.
     */
    public synchronized void notifyOnReceive(Context context, byte[] data, int len) {
        for (Callback callback : callbacks.keySet()) {
            if (callback != null)
                callback.onReceive(context, data, len);
        }
    }
}
