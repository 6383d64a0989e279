// Stand-in for the system's USB permission handling: Robolectric's stock UsbManager opens a device
// without permission and never answers requestPermission. Here, as on a device, openDevice gives null
// until the device is granted, and answer() is the user's answer to the permission dialog: the system
// fills the app's PendingIntent in with the device and the grant, and sends it.
package com.garvozo.ubiomacpa.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowSensorUsbManager extends ShadowUsbManager {
    private static PendingIntent request;

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        return hasPermission(device) ? super.openDevice(device) : null;
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        // Android sends the intent at once if permission is already held; here nothing is sent
        // until answer().
        request = pi;
    }

    public static void answer(Context context, UsbDevice device, boolean granted) throws PendingIntent.CanceledException {
        UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (granted) ((ShadowSensorUsbManager) Shadow.extract(usb)).grantPermission(device);
        request.send(context, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
    }
}
