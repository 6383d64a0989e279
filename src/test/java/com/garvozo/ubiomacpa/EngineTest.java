/*
 * Tests of the native engine alone, called through DlgMenu's static JNI methods and mostly without
 * any screen. feed turns SensorStub reports into JNIonAdc calls, ten per simulated second, and
 * splits each report so that one sample straddles two calls. Each test first creates an analyser
 * with JNIcreateCHrv or JNIcreateCHrvStress and resets it with JNIinitHrv, then feeds a known wave
 * and compares rates, markers, HRV values, APG values and file round trips with values derived
 * from that wave.
 */
package com.garvozo.ubiomacpa;

import android.media.MediaPlayer;

import com.garvozo.ubiomacpa.stubs.AppLauncher;
import com.garvozo.ubiomacpa.stubs.SensorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    // feeds the engine the stand-in's wave as the sensor sends it, in pieces that split samples
    static void feed(SensorStub s, int seconds) {
        // Ten reports per second at the 20 samples per report that sensor sets gives 200 samples
        // per second.
        for (int i = 0; i < seconds * 10; i++) {
            byte[] r = s.report();
            // The first byte is the sample count and each sample takes three bytes. For example,
            // 20 samples give 60 data bytes after the count.
            byte[] data = new byte[r[0] * 3];
            System.arraycopy(r, 1, data, 0, data.length);
            // Cutting after 31 bytes leaves 10 whole samples plus one byte of the eleventh in
            // head, so the engine has to carry a partial sample over to the next call. A report
            // needs at least 11 samples, because copyOfRange throws when data is shorter than 31
            // bytes.
            byte[] head = java.util.Arrays.copyOf(data, 31), tail = java.util.Arrays.copyOfRange(data, 31, data.length);
            DlgMenu.JNIonAdc(head, head.length);
            DlgMenu.JNIonAdc(tail, tail.length);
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

    /**
     * A full stress analysis: a 70 bpm wave swinging by depth over period seconds for 60 s, then
     * JNIsetResultRef(1, 40). The 40 shows up later as CResultRef.age.
     */
    static CResultRef stress(double depth, double period) {
        DlgMenu.JNIcreateCHrvStress();
        DlgMenu.JNIinitHrv();
        feed(sensor(70, depth, period), 60);
        DlgMenu.JNIsetResultRef(1, 40);
        return DlgMenu.JNIgetResultRef();
    }

    @Test
    public void heartRateAndSyncMarkersComeFromTheSamples() {
        DlgMenu.JNIcreateCHrv();
        DlgMenu.JNIinitHrv();
        // A freshly reset engine reports 0 bpm before any sample arrives.
        assertEquals(0, DlgMenu.JNIgetBpm());
        feed(sensor(90, 0, 10), 20);
        assertEquals(20, DlgMenu.JNIgetSecs());
        assertEquals(90, DlgMenu.JNIgetBpm(), 1);
        int syncs = 0, beats = 0;
        for (int i = 0; i < DlgMenu.JNIgetMhrvLen(); i++)
            if (DlgMenu.JNIgetMhrv(i) == DlgMenu.SYNC_DATA) syncs++; else beats++;
        // 20 s at 200 samples/s is 4000 samples, so one SYNC_DATA marker per 50 samples gives 80
        // markers.
        assertEquals(20 * 200 / 50, syncs);
        // 90 bpm for 20 s is 30 beats, which leaves 29 intervals between them (tolerance 1).
        assertEquals(29, beats, 1);
        assertTrue(DlgMenu.JNIgetRate(true) > 4);
        SensorStub off = sensor(90, 0, 10);
        off.fingerOff = true;
        // The engine is reset before the finger-off run, so a bpm of 0, no rate, no peaks and APG
        // type -1 all come from that run alone.
        DlgMenu.JNIinitHrv();
        feed(off, 20);
        assertEquals(0, DlgMenu.JNIgetBpm());
        assertEquals(0, DlgMenu.JNIgetRate(true), 1e-9);
        assertEquals(0, DlgMenu.JNIgetSumPeaks());
        assertEquals(-1, DlgMenu.JNIgetApgType());
    }

    @Test
    public void theHeartRateSeriesKeepsAtMost150Seconds() {
        DlgMenu.JNIcreateCHrvStress();
        DlgMenu.JNIinitHrv();
        feed(sensor(60, 0, 10), 155);
        // 155 s is 5 s past the 150 s kept. At 4 markers per second that erases 20 markers and
        // keeps 600.
        assertEquals(20, DlgMenu.JNIgetErasedSyncs());
        int syncs = 0;
        for (int i = 0; i < DlgMenu.JNIgetMhrvLen(); i++) if (DlgMenu.JNIgetMhrv(i) == DlgMenu.SYNC_DATA) syncs++;
        assertEquals(600, syncs);
    }

    @Test
    public void aSlowRateSwingGivesAHigherLfShareThanAFastOne() {
        stress(6, 10);
        // The last LF/HF entry of each run is compared. A 10 s swing (0.1 Hz) must give above 60,
        // and a 4 s swing (0.25 Hz) must give below 40.
        double slow = DlgMenu.JNIgetLfHf(DlgMenu.JNIgetLfHfLen() - 1);
        stress(6, 4);
        double fast = DlgMenu.JNIgetLfHf(DlgMenu.JNIgetLfHfLen() - 1);
        // A 60 s run leaves 60 entries.
        assertEquals(60, DlgMenu.JNIgetLfHfLen());
        assertTrue(slow > 60 && fast < 40);
    }

    @Test
    public void hrvResultsMatchTheKnownBeatIntervals() {
        // RR = 60000 / (70 + 6 sin(2 pi t / 10)) ms: amplitude 73.5 ms, beat every 0.857 s
        CResultRef r = stress(6, 10);
        assertEquals(70, r.meanHR, 0.5);
        // A sine of amplitude A has a standard deviation of A/√2, so SDNN is about 73.5/1.414 ≈ 52
        // ms.
        assertEquals(73.5 / Math.sqrt(2), r.stdRR, 3);
        // Beats 0.857 s apart differ by at most 2A·sin(π·0.857/10) ≈ 39 ms, and dividing by √2
        // gives an RMSSD of about 28 ms.
        assertEquals(2 * 73.5 * Math.sin(Math.PI * 0.857 / 10) / Math.sqrt(2), r.rmsSD, 3);
        // LF power equals the sine's variance, A²/2 ≈ 2701 ms², so ln gives about 7.9.
        assertEquals(Math.log(73.5 * 73.5 / 2), r.lf, 0.3);
        assertTrue(r.lf > r.hf + 2);
        assertEquals(40, r.age);
        // A deeper 10 bpm swing must give lower stress than the 6 bpm run.
        assertTrue(stress(10, 10).stressLevel < r.stressLevel);
        assertTrue(DlgMenu.JNIgetRelativeStress(30, 40, 1) < DlgMenu.JNIgetRelativeStress(60, 40, 1));
        CHistoRef h = DlgMenu.JNIgetHistoRef();
        assertEquals(h.maxHRV - h.minHRV, h.NBLen, 1e-9);
        // The wave spans 64 to 76 bpm, and the histogram bounds are allowed a few bpm of slack
        // around that range.
        assertTrue(h.minHRV >= 59 && h.maxHRV <= 82 && h.fMax > 0);
    }

    @Test
    public void savedExamsLoadBackToTheSameResults() {
        File dir = AppLauncher.startApp().getExternalFilesDir("work");
        CByteManager b = new CByteManager();
        DlgMenu.JNIcreateCHrv();
        DlgMenu.JNIinitHrv();
        feed(sensor(75, 3, 10), 30);
        // These values are read before saving and compared again after the reload.
        double age = DlgMenu.JNIgetApgAge(), ba = DlgMenu.JNIgetMsumPeaks(0), ab = DlgMenu.JNIgetMdisPeaks(0);
        int type = DlgMenu.JNIgetApgType(), peaks = DlgMenu.JNIgetSumPeaks();
        // The header holds birth year 1980, male and an empty phone. examAge 45 below is the gap
        // between that birth year and the year in the file name.
        DlgMenu.JNIsavePcmJava(b.StringToNbytes(dir + "/Kim_20250101_100000.ppg"), MenuJobsTest.header("Kim", 1980, 1, ""));
        // Resetting first means that a successful load and matching values can only come from the
        // file.
        DlgMenu.JNIinitHrv();
        assertTrue(DlgMenu.JNIloadPcmJava(b.StringToNbytes(dir + "/Kim_20250101_100000.ppg")));
        assertEquals(age, DlgMenu.JNIgetApgAge(), 1e-9);
        assertEquals(type, DlgMenu.JNIgetApgType());
        assertEquals(peaks, DlgMenu.JNIgetSumPeaks());
        assertEquals(ba, DlgMenu.JNIgetMsumPeaks(0), 1e-9);
        assertEquals(ab, DlgMenu.JNIgetMdisPeaks(0), 1e-9);
        assertEquals(45, new CFileInfo().do_LoadHeader(dir + "/Kim_20250101_100000.ppg").examAge);

        CResultRef r = stress(5, 10);
        int len = DlgMenu.JNIgetMhrvLen();
        double last = DlgMenu.JNIgetMhrv(len - 2), lfhf = DlgMenu.JNIgetLfHf(30);
        DlgMenu.JNIsaveHrvJava(b.StringToNbytes(dir + "/Kim_20250101_100000.hrv"), MenuJobsTest.header("Kim", 1980, 1, ""));
        DlgMenu.JNIinitHrv();
        assertTrue(DlgMenu.JNIloadHrvJava(b.StringToNbytes(dir + "/Kim_20250101_100000.hrv")));
        DlgMenu.JNIsetResultRef(1, 40);
        CResultRef l = DlgMenu.JNIgetResultRef();
        assertEquals(r.stressLevel, l.stressLevel, 1e-9);
        assertEquals(r.rmsSD, l.rmsSD, 1e-9);
        assertEquals(len, DlgMenu.JNIgetMhrvLen());
        assertEquals(last, DlgMenu.JNIgetMhrv(len - 2), 1e-9);
        assertEquals(lfhf, DlgMenu.JNIgetLfHf(30), 1e-9);
        // A missing file fails to load, and the PCM loader refuses the .hrv file.
        assertFalse(DlgMenu.JNIloadHrvJava(b.StringToNbytes(dir + "/none.hrv")));
        assertFalse(DlgMenu.JNIloadPcmJava(b.StringToNbytes(dir + "/Kim_20250101_100000.hrv")));
    }

    @Test
    public void theApgTypeAndAgeFollowTheAgingIndex() {
        // The starting values lie below any real result, so the first reflection already passes
        // the increasing checks.
        double lastAi = -9, lastAge = 0;
        int lastType = -1;
        for (double reflection : new double[]{0.1, 0.6, 1.2, 2.0}) {
            SensorStub s = sensor(72, 0, 10);
            s.reflection = reflection;
            DlgMenu.JNIcreateCHrv();
            DlgMenu.JNIinitHrv();
            feed(s, 20);
            // The aging index is the first peak sum minus the next three.
            double ai = DlgMenu.JNIgetMsumPeaks(0) - DlgMenu.JNIgetMsumPeaks(1) - DlgMenu.JNIgetMsumPeaks(2) - DlgMenu.JNIgetMsumPeaks(3);
            assertTrue(ai > lastAi && DlgMenu.JNIgetApgAge() > lastAge && DlgMenu.JNIgetApgType() >= lastType);
            // APG age is linear in the index. For example, ai = -0.6 gives (0.915)/0.023 ≈ 39.8.
            assertEquals((ai + 1.515) / 0.023, DlgMenu.JNIgetApgAge(), 1e-6);
            lastAi = ai;
            lastAge = DlgMenu.JNIgetApgAge();
            lastType = DlgMenu.JNIgetApgType();
        }
        // The strongest reflection must reach a type above 1.
        assertTrue(lastType > 1);
    }

    @Test
    public void beatsPlayTheChosenSoundOnlyWhileOnline() throws Exception {
        AppLauncher.startApp();
        // beatWav is DlgMenu's private MediaPlayer, read by reflection from m_context after beat
        // sound 2 is chosen.
        DlgMenu.m_beatSound = 2;
        Field f = DlgMenu.class.getDeclaredField("beatWav");
        f.setAccessible(true);
        MediaPlayer beat = (MediaPlayer) f.get(DlgMenu.m_context);
        DlgMenu.JNIcreateCHrv();
        DlgMenu.JNIsetOnline(false);
        feed(sensor(70, 0, 10), 5);
        // Beats fed while offline must not start the sound.
        assertFalse(beat.isPlaying());
        DlgMenu.JNIsetOnline(true);
        feed(sensor(70, 0, 10), 5);
        DlgMenu.JNIsetOnline(false);
        // The player reports playing after beats were fed online, and the check comes after going
        // offline again.
        assertTrue(beat.isPlaying());
    }
}
