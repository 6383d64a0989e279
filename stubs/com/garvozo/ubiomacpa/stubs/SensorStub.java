// Stand-in for the uBio USB pulse-wave (PPG) finger sensor, which can't be had here.
// It is plugged into Robolectric's UsbManager as VID 0x04D8 / PID 0x003F with one interface
// (interrupt IN 0x81, interrupt OUT 0x01) and answers each 0x37 request (see ShadowSensorConnection)
// with a 64-byte report: [n, then n samples of 3 bytes, high byte first (unsigned 24 bit)],
// a pulse wave sampled at 200 Hz computed from the settings below.
package com.garvozo.ubiomacpa.stubs;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import static org.robolectric.Shadows.shadowOf;

public class SensorStub {
    public static final int FREQ = 200;         // DlgMenu.PCMFREQ
    public static SensorStub current = new SensorStub();

    public double heartRate = 72;               // bpm
    public double swingDepth = 0;               // bpm of the rate swing
    public double swingPeriod = 10;             // s of the rate swing
    public double reflection = 0.5;             // size of the reflected (diastolic) wave against the systolic one
    public boolean fingerOff = false;           // flat line
    public int samplesPerReport = 21;           // at most 21 in a 64-byte report

    private long sample = 0;
    private double phase = 0;
    private UsbDevice device;

    // the next sample of the wave (unsigned 24 bit)
    public synchronized int nextSample() {
        double t = (double) sample++ / FREQ;
        double rate = heartRate + swingDepth * Math.sin(2 * Math.PI * t / swingPeriod);
        phase += rate / 60.0 / FREQ;
        phase -= Math.floor(phase);
        if (fingerOff) return 1000000;
        // systolic wave peaking at 0.2 of the beat, reflected wave at 0.42
        double g = Math.pow(phase / 0.2, 3) * Math.exp(3 * (1 - phase / 0.2)) + reflection * Math.exp(-Math.pow((phase - 0.42) / 0.1, 2));
        return (int) (1000000 + 100000 * g);
    }

    // one report answering a 0x37 request
    public synchronized byte[] report() {
        byte[] r = new byte[64];
        int n = Math.min(samplesPerReport, 21);
        r[0] = (byte) n;
        for (int i = 0; i < n; i++) {
            int v = nextSample();
            r[1 + i * 3] = (byte) (v >> 16);
            r[2 + i * 3] = (byte) (v >> 8);
            r[3 + i * 3] = (byte) v;
        }
        return r;
    }

    public void plug(Context context) {
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_INT, 64, 1);
        UsbInterface usbIf = new UsbInterface(0, 0, "PPG", UsbConstants.USB_CLASS_HID, 0, 0);
        usbIf.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration config = new UsbConfiguration(1, "PPG", 0, 50);
        config.setInterfaces(new Parcelable[]{usbIf});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x04D8, 0x003F, 0, 0, 0, "uBio", "MacPA sensor", "1.0",
                new UsbConfiguration[]{config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
    }

    public void unplug(Context context) {
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }
}
