/*
 * Tests of the review screen, built from exams that the engine measured and saved. exam feeds 30 s
 * of a wave at a given rate and saves it as .ppg, and for stress exams also as .hrv under the same
 * name. points collects the chart's tappable points. The first test checks the exam counts of each
 * chart and that tapping a point reopens its report with that exam loaded. The second checks
 * paging over twelve exams with Next and Prev.
 */
package com.garvozo.ubiomacpa;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvozo.ubiomacpa.stubs.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    // an exam measured by the engine from the stand-in's samples and saved by it
    static void exam(File work, String name, int birth, String time, int bpm, boolean stress) {
        CByteManager b = new CByteManager();
        // A stress exam uses the stress analyser, and it is saved twice with the same header.
        if (stress) DlgMenu.JNIcreateCHrvStress(); else DlgMenu.JNIcreateCHrv();
        DlgMenu.JNIinitHrv();
        EngineTest.feed(EngineTest.sensor(bpm, 4, 10), 30);
        // Phone "0101" is the value the tests put into DlgMenu.m_ui.userPhone after choosing the
        // user.
        byte[] h = MenuJobsTest.header(name, birth, 1, "0101");
        DlgMenu.JNIsavePcmJava(b.StringToNbytes(work + "/" + name + "_" + time + ".ppg"), h);
        if (stress) DlgMenu.JNIsaveHrvJava(b.StringToNbytes(work + "/" + name + "_" + time + ".hrv"), h);
    }

    static List<Button> points(Activity review) {
        List<Button> points = new ArrayList<>();
        ViewGroup root = review.findViewById(R.id.reviewView);
        for (int i = 0; i < root.getChildCount(); i++)
            if (root.getChildAt(i).getId() == View.NO_ID && root.getChildAt(i).getVisibility() == View.VISIBLE)
                points.add((Button) root.getChildAt(i));
        return points;
    }

    @Test
    public void reviewChartsTheUsersExamsAndATappedPointReopensItsReport() {
        DlgMenu menu = AppDriver.chooseUser(AppLauncher.startApp(), "Choi", "1970", false);
        DlgMenu.m_ui.userPhone = "0101";
        File work = menu.getExternalFilesDir("work");
        exam(work, "Choi", 1970, "20250101_090000", 60, false);
        exam(work, "Choi", 1970, "20250102_090000", 70, false);
        exam(work, "Choi", 1970, "20250103_090000", 80, true);
        exam(work, "Choi", 1970, "20250104_090000", 65, false);
        exam(work, "Choi", 1970, "20250105_090000", 75, true);
        // An exam of another user, which must not be counted.
        exam(work, "Han", 1990, "20250101_100000", 75, true);
        Activity review = MenuJobsTest.click(menu, R.id.m_btnReview);
        // The heart rate and APG charts count all five of the user's exams, while the stress chart
        // counts only the two with an .hrv file.
        assertTrue(MenuJobsTest.text(review, R.id.m_seTrvhrv).endsWith("(5 exams)"));
        assertTrue(MenuJobsTest.text(review, R.id.m_seTrvapg).endsWith("(5 exams)"));
        assertTrue(MenuJobsTest.text(review, R.id.m_seTrvstress).endsWith("(2 exams)"));
        List<Button> points = points(review);
        // 12 = 5 + 5 + 2 points. Index 6 is the second APG point (the 70 bpm exam), and index 11
        // is the second stress point (the 75 bpm exam).
        assertEquals(12, points.size());
        points.get(6).performClick();
        Activity report = AppLauncher.startNext(review);
        assertTrue(report instanceof DlgApgReport);
        assertEquals("2025/01/02 09:00:00", DlgMenu.m_csExamTime);
        assertEquals(70, DlgMenu.JNIgetAvgHRV(), 2);
        points.get(11).performClick();
        report = AppLauncher.startNext(review);
        assertTrue(report instanceof DlgStressReport);
        assertEquals("Choi_20250105_090000.hrv", DlgMenu.m_csFile);
        assertEquals(75, DlgMenu.JNIgetResultRef().meanHR, 2);
    }

    @Test
    public void moreThanTenExamsArePagedWithNextAndPrev() {
        DlgMenu menu = AppDriver.chooseUser(AppLauncher.startApp(), "Choi", "1970", false);
        DlgMenu.m_ui.userPhone = "0101";
        File work = menu.getExternalFilesDir("work");
        // Twelve exams, named with days 10 to 21.
        for (int i = 10; i < 22; i++) exam(work, "Choi", 1970, "202501" + i + "_090000", 70, false);
        Activity review = MenuJobsTest.click(menu, R.id.m_btnReview);
        // The chart opens with Next hidden. After two Prev presses Prev hides, and one Next makes
        // it visible again.
        assertEquals(View.GONE, review.findViewById(R.id.m_btnApgNext).getVisibility());
        review.findViewById(R.id.m_btnApgPrev).performClick();
        review.findViewById(R.id.m_btnApgPrev).performClick();
        assertEquals(View.GONE, review.findViewById(R.id.m_btnApgPrev).getVisibility());
        review.findViewById(R.id.m_btnApgNext).performClick();
        assertEquals(View.VISIBLE, review.findViewById(R.id.m_btnApgPrev).getVisibility());
    }
}
