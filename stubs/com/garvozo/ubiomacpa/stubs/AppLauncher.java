// The host's part of the app's start, for Robolectric: grants the runtime permissions, plugs the
// stand-in sensor, lets bindService hand over the real DataService, gives MediaPlayer media info for
// the raw sounds, makes the DCIM folder a device has, launches MainActivity and starts the activity
// it asks for. Run alone (see README) it saves that screen as target/screen-menu.png and prints its status texts.
package com.garvozo.ubiomacpa.stubs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;



import com.garvozo.ubiomacpa.DlgMenu;
import com.garvozo.ubiomacpa.MainActivity;
import com.garvozo.ubiomacpa.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};

    public static void prepareHost(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) shadowOf(app).grantPermissions(PERMISSIONS);
        SensorStub.current = new SensorStub();
        SensorStub.current.plug(app);
        System.setProperty("robolectric.bindRealServices", "true");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    public static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static DlgMenu startApp() {
        prepareHost(true);
        return (DlgMenu) startNext(launch());
    }

    // starts the activity that 'from' asked for, as the system would
    @SuppressWarnings("unchecked")
    public static Activity startNext(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) return null;
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity next = Robolectric.buildActivity(cls, intent).setup().get();
            idle(Duration.ZERO);
            return next;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // hands the result of a finished child screen back to the screen that started it
    public static void returnResult(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(Duration.ZERO);
    }

    public static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    public static void savePng(Activity a, String name) throws IOException {
        View v = a.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bm));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws IOException {
        DlgMenu menu = startApp();
        savePng(menu, "screen-menu");
        System.out.println("uBio MacPA started: " + menu.getClass().getSimpleName()
                + " | " + ((TextView) menu.findViewById(R.id.m_stsConn)).getText()
                + " | user: '" + ((TextView) menu.findViewById(R.id.m_stsName)).getText() + "'"
                + " | screen saved to target/screen-menu.png");
    }
}
