/*
 * Runs a full stress measurement from the menu with SensorStub swinging the rate. It checks that
 * both the .ppg and .hrv exams are saved, the four measuring charts are drawn and the results are
 * plausible. It also checks that a report rebuilt with relative mode on draws more than the plain
 * report.
 */
package com.garvozo.ubiomacpa;

import android.app.Activity;

import com.garvozo.ubiomacpa.stubs.AppLauncher;
import com.garvozo.ubiomacpa.stubs.SensorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StressTest {
    @Test
    public void stressMeasurementSavesBothExamsAndOpensTheReport() throws Exception {
        DlgMenu menu = AppDriver.chooseUser(AppLauncher.startApp(), "Lee", "1975", true);
        SensorStub.current.swingDepth = 5;
        SensorStub.current.swingPeriod = 10;
        Activity stress = MenuJobsTest.click(menu, R.id.m_btnStress);
        // The 151 is the limit in seconds that measure is given for this run.
        Activity report = AppDriver.measure(stress, 151);
        assertTrue(report instanceof DlgStressReport);
        File work = stress.getExternalFilesDir("work");
        // m_csFile names the .hrv file, so stripping the extension gives the base name that both
        // files share.
        String name = DlgMenu.m_csFile.replace(".hrv", "");
        assertTrue(new File(work, name + ".ppg").exists() && new File(work, name + ".hrv").exists());
        for (int id : new int[]{R.id.m_pcbHrv, R.id.m_pcbAns, R.id.m_pcbPpg, R.id.m_pcbBpm})
            assertTrue(ApgTest.painted(stress, id) > 0);
        CResultRef r = DlgMenu.JNIgetResultRef();
        assertEquals(72, r.meanHR, 2);
        // Only bounds are checked here, because the swing of 5 bpm over 10 s must yield a positive
        // SDNN above 20 ms and more LF than HF.
        assertTrue(r.stdRR > 20 && r.lf > r.hf && r.stressLevel > 0 && r.stressLevel < 100);
        // The plain report's pixel count, taken before m_rptRelativ is set to 1 and a second
        // report is built from the same intent.
        int off = ApgTest.painted(report, R.id.m_pcb);
        DlgMenu.m_rptRelativ = 1;
        Activity relative = Robolectric.buildActivity(DlgStressReport.class, report.getIntent()).setup().get();
        assertTrue(ApgTest.painted(relative, R.id.m_pcb) > off);
        AppLauncher.savePng(relative, "screen-stress-report");
    }
}
