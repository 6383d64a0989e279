package com.garvozo.ubiomacpa;

import com.garvozo.ubiomacpa.stubs.SensorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    // feeds the engine the stand-in's wave as the sensor sends it
    static void feed(SensorStub s, int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            byte[] r = s.report();
            byte[] data = new byte[r[0] * 3];
            System.arraycopy(r, 1, data, 0, data.length);
            DlgMenu.JNIonAdc(data, data.length);
        }
    }

    static SensorStub sensor(double bpm, double depth, double period) {
        SensorStub s = new SensorStub();
        s.samplesPerReport = 20;
        s.heartRate = bpm;
        s.swingDepth = depth;
        s.swingPeriod = period;
        return s;
    }

    @Test
    public void heartRateAndSyncMarkersComeFromTheSamples() {
        DlgMenu.JNIcreateCHrv();
        DlgMenu.JNIinitHrv();
        feed(sensor(90, 0, 10), 20);
        assertEquals(20, DlgMenu.JNIgetSecs());
        assertEquals(90, DlgMenu.JNIgetBpm(), 1);
        int syncs = 0;
        for (int i = 0; i < DlgMenu.JNIgetMhrvLen(); i++) if (DlgMenu.JNIgetMhrv(i) == DlgMenu.SYNC_DATA) syncs++;
        assertEquals(20 * 200 / 50, syncs);
        assertTrue(DlgMenu.JNIgetRate(true) > 4);
        System.out.println("age " + DlgMenu.JNIgetApgAge() + " type " + DlgMenu.JNIgetApgType() + " peaks " + DlgMenu.JNIgetSumPeaks()
          + " b/a " + DlgMenu.JNIgetMsumPeaks(0) + " c/a " + DlgMenu.JNIgetMsumPeaks(1) + " d/a " + DlgMenu.JNIgetMsumPeaks(2) + " e/a " + DlgMenu.JNIgetMsumPeaks(3)
          + " rate " + DlgMenu.JNIgetRate(true) + " hrv " + DlgMenu.JNIgetAvgHRV());
        for (double refl : new double[]{0.1, 0.3, 0.5, 0.7, 0.9, 1.2}) {
            DlgMenu.JNIinitHrv();
            SensorStub s = sensor(72, 0, 10); s.reflection = refl;
            feed(s, 30);
            System.out.println("refl " + refl + " age " + DlgMenu.JNIgetApgAge() + " type " + DlgMenu.JNIgetApgType() + " peaks " + DlgMenu.JNIgetSumPeaks()
              + " b/a " + DlgMenu.JNIgetMsumPeaks(0) + " c/a " + DlgMenu.JNIgetMsumPeaks(1) + " d/a " + DlgMenu.JNIgetMsumPeaks(2) + " e/a " + DlgMenu.JNIgetMsumPeaks(3));
        }
    }

    @Test
    public void aSlowRateSwingGivesAHigherLfShareThanAFastOne() {
        DlgMenu.JNIcreateCHrvStress();
        DlgMenu.JNIinitHrv();
        feed(sensor(70, 6, 10), 60);
        double slow = DlgMenu.JNIgetLfHf(DlgMenu.JNIgetLfHfLen() - 1);
        DlgMenu.JNIsetResultRef(1, 40);
        CResultRef r = DlgMenu.JNIgetResultRef();
        System.out.println("slow " + slow + " stress " + r.stressLevel + " lf " + r.lf + " hf " + r.hf + " sdnn " + r.stdRR + " rmssd " + r.rmsSD + " cx " + r.Complexity + " hr " + r.meanHR);
        DlgMenu.JNIinitHrv();
        feed(sensor(70, 6, 4), 60);
        double fast = DlgMenu.JNIgetLfHf(DlgMenu.JNIgetLfHfLen() - 1);
        DlgMenu.JNIsetResultRef(1, 40);
        r = DlgMenu.JNIgetResultRef();
        System.out.println("fast " + fast + " stress " + r.stressLevel + " lf " + r.lf + " hf " + r.hf + " sdnn " + r.stdRR + " rmssd " + r.rmsSD + " cx " + r.Complexity + " hr " + r.meanHR);
        assertTrue(slow > 60 && fast < 40);
    }
}
