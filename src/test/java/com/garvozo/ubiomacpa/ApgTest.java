/*
 * Robolectric tests that drive the APG screen the way a user does: choose a user, open the screen
 * from the menu, and run a measurement fed by SensorStub. They then check the engine values, the
 * drawn charts, the saved exam file and its header, and the report's share button. The painted
 * helper counts a chart as drawn when any pixel differs from the background. The other two tests
 * cover a finger-off run and leaving the screen in the middle of a measurement.
 */
package com.garvozo.ubiomacpa;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.garvozo.ubiomacpa.stubs.AppLauncher;
import com.garvozo.ubiomacpa.stubs.SensorStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApgTest {
    // pixels drawn over the blank (transparent or white) background
    static int painted(Activity a, int id) {
        // The view must hold a BitmapDrawable, because any other drawable fails this cast and so
        // fails the test.
        Bitmap bm = ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
        int n = 0;
        for (int x = 0; x < bm.getWidth(); x++)
            for (int y = 0; y < bm.getHeight(); y++)
                if (bm.getPixel(x, y) != 0 && bm.getPixel(x, y) != 0xFFFFFFFF) n++;
        return n;
    }

    @Test
    public void apgMeasurementSavesTheExamAndOpensTheReport() throws Exception {
        DlgMenu menu = AppDriver.chooseUser(AppLauncher.startApp(), "Kim", "1980", false);
        SensorStub.current.heartRate = 66;
        Activity apg = MenuJobsTest.click(menu, R.id.m_btnApg);
        // The 60 is the limit in seconds that measure works with. A null result means no report
        // screen opened.
        Activity report = AppDriver.measure(apg, 60);
        AppLauncher.savePng(apg, "screen-apg");
        assertNotNull(report);
        assertTrue(report instanceof DlgApgReport);
        // The engine's average must come within 2 bpm of the rate set on the sensor just above.
        assertEquals(66, DlgMenu.JNIgetAvgHRV(), 2);
        assertTrue(DlgMenu.JNIgetSumPeaks() >= 20);
        for (int id : new int[]{R.id.m_pcbPpg, R.id.m_pcbBpm, R.id.m_pcbRate, R.id.m_pcbTime, R.id.m_pcbApg, R.id.m_pcbType})
            assertTrue(painted(apg, id) > 0);
        File exam = new File(apg.getExternalFilesDir("work"), DlgMenu.m_csFile);
        // The exam is named after the chosen user, then eight digits, an underscore and six
        // digits, with the .ppg extension.
        assertTrue(exam.getName().matches("Kim_\\d{8}_\\d{6}\\.ppg") && exam.exists());
        // The header read back from the file must carry the chosen user and exactly the APG age
        // the engine holds.
        CHeaderInfo h = new CFileInfo().do_LoadHeader(exam.getPath());
        assertEquals("Kim", h.userName);
        assertEquals(1980, h.userAge);
        assertEquals(DlgMenu.JNIgetApgAge(), h.apgAge, 1e-9);
        AppLauncher.savePng(report, "screen-apg-report");
        report.findViewById(R.id.m_btnShare).performClick();
        AppLauncher.idle(Duration.ZERO);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Sharing must put exactly one file into the DCIM folder that prepareHost creates.
        assertEquals(1, dcim.listFiles().length);
    }

    @Test
    public void fingerOffEndsInMsgRateAndWithoutTheSensorStartSaysMsgSensor() {
        DlgMenu menu = AppDriver.chooseUser(AppLauncher.startApp(), "Kim", "1980", false);
        SensorStub.current.fingerOff = true;
        Activity apg = MenuJobsTest.click(menu, R.id.m_btnApg);
        // With the finger off, no report opens, the last dialog carries msgRate and no exam file
        // is written.
        assertNull(AppDriver.measure(apg, 60));
        assertEquals(apg.getString(R.string.msgRate), MenuJobsTest.lastMessage());
        assertEquals(0, apg.getExternalFilesDir("work").listFiles().length);
        // Once the sensor is unplugged, Start must answer with msgSensor instead of measuring.
        SensorStub.current.unplug(apg);
        AppLauncher.idle(Duration.ZERO);
        apg.findViewById(R.id.m_btnStart).performClick();
        assertEquals(apg.getString(R.string.msgSensor), MenuJobsTest.lastMessage());
    }

    @Test
    public void exitDuringAMeasurementStopsIt() throws Exception {
        DlgMenu menu = AppDriver.chooseUser(AppLauncher.startApp(), "Kim", "1980", false);
        Activity apg = MenuJobsTest.click(menu, R.id.m_btnApg);
        apg.findViewById(R.id.m_btnStart).performClick();
        // Two seconds of main-looper time let the measurement get going before Exit is pressed.
        AppLauncher.idle(Duration.ofSeconds(2));
        apg.findViewById(R.id.m_btnExit).performClick();
        assertTrue(apg.isFinishing());
        assertFalse(DlgMenu.JNIisOnline());
        // The private beginThread flag of the DataService held in DlgMenu.hidPort is read by
        // reflection to show that its reading loop was stopped.
        Field running = DataService.class.getDeclaredField("beginThread");
        running.setAccessible(true);
        assertFalse((Boolean) running.get(DlgMenu.hidPort));
    }
}
