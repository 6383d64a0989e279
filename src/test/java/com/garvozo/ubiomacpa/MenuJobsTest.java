/*
 * Robolectric tests of the menu screen and its start, user, settings and connection jobs, plus
 * helpers that the other tests share. click presses a view, runs the main looper and starts
 * whatever activity was requested, or returns null if none was. lastMessage reads the latest
 * dialog's text only while that dialog is showing. header and writeExam build exam files directly,
 * so the user list can be filled without running a measurement.
 */
package com.garvozo.ubiomacpa;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garvozo.ubiomacpa.stubs.AppLauncher;
import com.garvozo.ubiomacpa.stubs.SensorStub;
import com.garvozo.ubiomacpa.stubs.ShadowSensorUsbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String lastMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // This is null both when no dialog was ever shown and when the latest one was dismissed,
        // so an old message is never returned.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A null result means the click opened no screen, as when a job is refused because no user is
     * chosen.
     */
    static Activity click(Activity a, int id) {
        a.findViewById(id).performClick();
        AppLauncher.idle(Duration.ZERO);
        return AppLauncher.startNext(a);
    }

    @Test
    public void startOpensTheMenuWithTheSensorConnectedAndAsksForPermissionsFirst() {
        // Passing false leaves runtime permissions ungranted, so MainActivity has to request them
        // first.
        AppLauncher.prepareHost(false);
        MainActivity main = AppLauncher.launch();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(main.getApplication()).grantPermissions(AppLauncher.PERMISSIONS);
        // Six zeros answer the six PERMISSIONS, and 0 equals PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(1, AppLauncher.PERMISSIONS, new int[6]);
        // The menu may be started off the test thread, so the test waits up to 5 s of wall time
        // for the request.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(main).peekNextStartedActivity() == null && System.currentTimeMillis() < end) Thread.yield();
        assertEquals(DlgMenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A separate full start is used to read the connection status with the sensor plugged in.
        DlgMenu menu = AppLauncher.startApp();
        assertEquals(menu.getString(R.string.msgBLEconn), text(menu, R.id.m_stsConn));
    }

    @Test
    public void measurementsAndReviewNeedAChosenUser() {
        DlgMenu menu = AppLauncher.startApp();
        for (int id : new int[]{R.id.m_btnApg, R.id.m_btnStress, R.id.m_btnReview}) {
            // Each job must open nothing and show msgSelUser. The dialog is then dismissed so that
            // the next job's check sees its own message.
            assertNull(click(menu, id));
            assertEquals(menu.getString(R.string.msgSelUser), lastMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void usersChecksTheFieldsAndOkMakesTheUserCurrent() {
        DlgMenu menu = AppLauncher.startApp();
        Activity user = click(menu, R.id.m_btnUser);
        // With both fields empty, Ok is refused with msgSelUser.
        user.findViewById(R.id.m_btnOk).performClick();
        assertEquals(user.getString(R.string.msgSelUser), lastMessage());
        ((TextView) user.findViewById(R.id.m_edtName)).setText("Kim");
        ((TextView) user.findViewById(R.id.m_edtBirth)).setText("198");
        // A three-digit birth year is refused with msgBirth.
        user.findViewById(R.id.m_btnOk).performClick();
        assertEquals(user.getString(R.string.msgBirth), lastMessage());
        ((TextView) user.findViewById(R.id.m_edtBirth)).setText("1980");
        user.findViewById(R.id.m_btnFemale).performClick();
        user.findViewById(R.id.m_btnOk).performClick();
        assertTrue(user.isFinishing());
        AppLauncher.returnResult(user, menu);
        // The expected age is computed from the current year, so the test holds whenever it runs.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1980;
        assertEquals("Kim / Female / " + age + " years", text(menu, R.id.m_stsName));
    }

    // a 256-byte exam header laid out as DlgApg.do_savePcm lays it out
    static byte[] header(String name, int birth, int sex, String phone) {
        CByteManager b = new CByteManager();
        byte[] h = new byte[256];
        // Name and phone are copied as name.length() and phone.length() bytes, which assumes one
        // byte per character. The name goes at offset 0 and the phone at 0x40, while birth year
        // and sex go little-endian at 0x20 and 0x24, as in CUserInfoX.
        System.arraycopy(b.StringToBytes(name), 0, h, 0, name.length());
        System.arraycopy(b.IntToBytes(birth, DlgMenu.LITTLE_END), 0, h, 0x20, 4);
        System.arraycopy(b.IntToBytes(sex, DlgMenu.LITTLE_END), 0, h, 0x24, 4);
        System.arraycopy(b.StringToBytes(phone), 0, h, 0x40, phone.length());
        return h;
    }

    static void writeExam(File dir, String file, String name, int birth, int sex, String phone) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(dir, file))) {
            // Eight zero bytes come first because the 256-byte header follows the engine's 8-byte
            // lead.
            out.write(new byte[8]);
            out.write(header(name, birth, sex, phone));
        }
    }

    @Test
    public void usersListsEachUserOfTheSavedExamsOnceAndATappedRowFillsTheFields() throws Exception {
        DlgMenu menu = AppLauncher.startApp();
        File work = menu.getExternalFilesDir("work");
        writeExam(work, "Lee_20250101_100000.ppg", "Lee", 1970, 1, "010");
        writeExam(work, "Lee_20250102_100000.ppg", "Lee", 1970, 1, "010");
        writeExam(work, "Park_20250103_100000.ppg", "Park", 1990, 2, "");
        Activity user = click(menu, R.id.m_btnUser);
        ListView list = user.findViewById(R.id.m_tblList);
        // Two exams of the same user collapse into one row, so three files give two rows.
        assertEquals(2, list.getAdapter().getCount());
        // A row reads name / birth year / sex word /phone, with no space before the phone.
        assertEquals("Lee / 1970 / Male /010", list.getAdapter().getItem(0));
        // Position 1 is the second user's row, and tapping it copies that user's name and birth
        // year into the fields.
        list.performItemClick(null, 1, 1);
        assertEquals("Park", text(user, R.id.m_edtName));
        assertEquals("1990", text(user, R.id.m_edtBirth));
        // Show hides the list again.
        user.findViewById(R.id.m_btnShow).performClick();
        assertEquals(android.view.View.GONE, list.getVisibility());
    }

    @Test
    public void settingsOkWritesConfigThatTheMenuReadsAtItsNextStart() throws Exception {
        // The field is reset first so that a Cancel which writes nothing leaves it at 0.
        DlgMenu.m_rptRelativ = 0;
        DlgMenu menu = AppLauncher.startApp();
        Activity config = click(menu, R.id.m_btnConfig);
        config.findViewById(R.id.m_btnRelativYes).performClick();
        config.findViewById(R.id.m_btnSoundBeat).performClick();
        config.findViewById(R.id.m_btnCancel).performClick();
        assertEquals(0, DlgMenu.m_rptRelativ);
        File file = new File(menu.getExternalFilesDir(null), "config.txt");
        // Cancel must leave the static field unchanged and must not create config.txt.
        assertTrue(!file.exists());
        config = click(menu, R.id.m_btnConfig);
        config.findViewById(R.id.m_btnRelativYes).performClick();
        config.findViewById(R.id.m_btnSoundBeat).performClick();
        config.findViewById(R.id.m_btnOk).performClick();
        // Ok writes config.txt in the app's external files folder, and the beat sound button
        // stores 2.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("beatSound =2"));
        DlgMenu.m_rptRelativ = 0;
        // Both fields are cleared, so the checked values can only come from config.txt on the next
        // start.
        DlgMenu.m_beatSound = 0;
        AppLauncher.startApp();
        assertEquals(1, DlgMenu.m_rptRelativ);
        assertEquals(2, DlgMenu.m_beatSound);
    }

    @Test
    public void withoutUsbPermissionTheSensorConnectsOnceTheUserGrantsIt() throws Exception {
        // Passing true grants runtime permissions, so USB is the only permission still missing.
        AppLauncher.prepareHost(true);
        Application app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The first device listed is the sensor plugged in by prepareHost.
        UsbDevice sensor = usb.getDeviceList().values().iterator().next();
        shadowOf(usb).revokePermission(sensor, app.getPackageName());
        DlgMenu menu = (DlgMenu) AppLauncher.startNext(AppLauncher.launch());
        assertEquals(menu.getString(R.string.msgBLEdiscon), text(menu, R.id.m_stsConn));
        // answer plays the user granting USB access. After the looper runs, the menu must show the
        // connected status.
        ShadowSensorUsbManager.answer(app, sensor, true);
        AppLauncher.idle(Duration.ZERO);
        assertEquals(menu.getString(R.string.msgBLEconn), text(menu, R.id.m_stsConn));
    }

    @Test
    public void unpluggingTheSensorShowsTheDisconnectedStatus() {
        DlgMenu menu = AppLauncher.startApp();
        // Running the looper after unplug lets the menu handle the detach before its status is
        // read.
        SensorStub.current.unplug(menu);
        AppLauncher.idle(Duration.ZERO);
        assertEquals(menu.getString(R.string.msgBLEdiscon), text(menu, R.id.m_stsConn));
    }
}
