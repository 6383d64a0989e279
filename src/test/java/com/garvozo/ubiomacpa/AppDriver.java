package com.garvozo.ubiomacpa;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.TextView;

import com.garvozo.ubiomacpa.stubs.AppLauncher;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

// drives the app as its user does
class AppDriver {
    static DlgMenu chooseUser(DlgMenu menu, String name, String birth, boolean female) {
        Activity user = MenuJobsTest.click(menu, R.id.m_btnUser);
        ((TextView) user.findViewById(R.id.m_edtName)).setText(name);
        ((TextView) user.findViewById(R.id.m_edtBirth)).setText(birth);
        // Only the button pressed decides the sex.
        user.findViewById(female ? R.id.m_btnFemale : R.id.m_btnMale).performClick();
        user.findViewById(R.id.m_btnOk).performClick();
        // OK only finishes the user screen. The menu sees the user once the result is handed back
        // here.
        AppLauncher.returnResult(user, menu);
        return menu;
    }

    // presses Start and lets the measurement run, keeping the clock in step with the sensor's samples,
    // until the screen opens the report or shows a message; returns the report or null
    static Activity measure(Activity screen, int limitSecs) {
        ShadowDialog.reset();
        screen.findViewById(R.id.m_btnStart).performClick();
        // Two bounds stop the loop. Real time is capped at 4× the limit in case the engine stalls,
        // and looper time at limit + 3 s.
        long t0 = SystemClock.uptimeMillis(), end = System.currentTimeMillis() + 4 * limitSecs * 1000L;
        while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end
                && (SystemClock.uptimeMillis() - t0 < (limitSecs + 3) * 1000L)) {
            // Looper time may run at most one second ahead of the engine's seconds. For example,
            // at 3 s elapsed with JNIgetSecs 1, 2000 < 3000, so the loop waits for samples
            // instead.
            if ((DlgMenu.JNIgetSecs() + 1) * 1000L > SystemClock.uptimeMillis() - t0) {
                AppLauncher.idle(Duration.ofMillis(100));
            } else {
                // Real time passes here so the sensor's samples can arrive, while the looper moves
                // only 5 ms.
                try { Thread.sleep(20); } catch (InterruptedException e) { throw new IllegalStateException(e); }
                AppLauncher.idle(Duration.ofMillis(5));
            }
        }
        return AppLauncher.startNext(screen);
    }
}
