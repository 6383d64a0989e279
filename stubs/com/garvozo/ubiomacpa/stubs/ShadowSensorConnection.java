// Stand-in for the sensor's side of the USB link: Robolectric's stock connection never returns
// device data on an IN endpoint, so this shadow answers an IN transfer with SensorStub's report
// when a 0x37 request came on the OUT endpoint before it.
package com.garvozo.ubiomacpa.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class ShadowSensorConnection extends ShadowUsbDeviceConnection {
    private boolean requested = false;

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            requested = length > 0 && buffer[offset] == 0x37;
            return length;
        }
        byte[] report = requested ? SensorStub.current.report() : new byte[64];
        requested = false;
        int n = Math.min(length, report.length);
        System.arraycopy(report, 0, buffer, offset, n);
        return n;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }
}
