/*
 * Renders a stress-analysis report as a single bitmap and shows it full screen, with buttons to
 * rotate, return to the menu, exit, or save the picture. onCreate picks screen-to-design scale
 * factors and then calls do_position, which places every view on a 1280-unit-wide design grid. It
 * then calls do_drawData, which paints the background and, when the caller passed m_success 1, the
 * stress scale, heart-rate trace, histogram, zone chart and range bars. Measured values come from
 * m_pRsltRef and from static members of DlgMenu, and every drawing method multiplies its design
 * coordinates by m_xRateUI and m_yRateUI. The finished bitmap goes to the ImageView and to
 * temp.jpg in the app's external files directory, and stays in m_bitmap so the share button can
 * save it to DCIM.
 */
package com.garvozo.ubiomacpa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Every position and size in this class is written in design units of a 1280-wide layout and
 * turned into pixels by the two ratio fields. A coordinate changed in one method must stay
 * consistent with the background image that do_drawData stretches over the same area.
 */
public class DlgStressReport extends AppCompatActivity {

    /**
     * Four image buttons along the top of the report; each gets its listener in onCreate and its
     * place and size in do_position.
     */
    private ImageButton m_btnMenu, m_btnExit, m_btnShare, m_btnRotate;
    private ImageView m_imgStressReport, m_pcb;
    /**
     * Caption labels that do_position places 60 design units below the top of the matching button,
     * with text size tied to the x ratio.
     */
    private TextView m_stsMenu, m_stsExit, m_stsShare, m_stsRotate;

    /**
     * Pixels per design unit horizontally, set once in onCreate before do_position and do_drawData
     * read it; a 1080-pixel-wide screen gives 1080/1280 = 0.84375.
     */
    private  float m_xRateUI = 0;
    /**
     * Pixels per design unit vertically; its divisor depends on the orientation in onCreate, so a
     * 2340-pixel-tall portrait screen gives 2340/2040, about 1.147.
     */
    private float m_yRateUI = 0;

    /**
     * Copied from the launching Intent's "m_success" extra. Only the value 1 makes do_drawData
     * draw the measurement sections; any other value leaves just the background and the user line.
     */
    private int m_success = 0;
    /**
     * The rendered report, created in do_drawData and reused unchanged by the share button, so
     * sharing never redraws anything.
     */
    private Bitmap m_bitmap;
    /**
     * Result values fetched from DlgMenu in onCreate before drawing; the display methods read
     * stressLevel, Complexity, lf, hf, age, meanHR, stdRR and rmsSD from it.
     */
    CResultRef m_pRsltRef;

    // toggles between portrait and landscape
    private View.OnClickListener onRotate = new View.OnClickListener() {
        // Any orientation other than landscape, including an undefined one, requests landscape.
        // The scale ratios were chosen in onCreate for the orientation at creation time, so the
        // layout follows the new orientation only when onCreate runs again.
        public void onClick(View v) {
            Configuration config = getResources().getConfiguration();
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    private View.OnClickListener onMenu = new View.OnClickListener() {
        // Result code 9 tells the starting activity that the menu button closed this screen;
        // setResult has to come before finish for the code to reach the caller.
        public void onClick(View v) {
            setResult(9);
            finish();
        }
    };

    private View.OnClickListener onExit = new View.OnClickListener() {
        // Result code 1 marks the exit button; as with the menu button, it is set before finish so
        // the caller receives it.
        public void onClick(View v) {
            setResult(1);
            finish();
        }
    };

    private View.OnClickListener onShare = new View.OnClickListener() {
        // Saves the bitmap already rendered in onCreate to DCIM under the name held in
        // DlgMenu.m_csFile. Nothing is redrawn, so the saved picture matches the one on screen.
        public void onClick(View v) {
           do_saveGallery(m_bitmap, DlgMenu.m_csFile);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, because every lookup searches this
        // content view.
        setContentView(R.layout.activity_dlg_stress_report);

        // for full screen programming
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Both window flags are applied after setContentView, and the screen stays on while this
        // window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing, which draws the report without any results.
        m_success = intent.getIntExtra("m_success", 0);

        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        // The design height is 800 units in landscape and 2040 in portrait, while the width is
        // 1280 in both. do_position still sizes the report 2040 units tall, so on an
        // 800-pixel-high landscape screen the ratio is 1 and the image comes out 2040 pixels high,
        // about 2.55 times the screen.
        if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            m_xRateUI = dm.widthPixels/(float)1280;
            m_yRateUI = dm.heightPixels/(float)800;
        } else {
            m_xRateUI = dm.widthPixels/(float)1280;
            m_yRateUI = dm.heightPixels/(float)2040;
        }

        m_btnMenu = findViewById(R.id.m_btnMenu);
        m_btnExit = findViewById(R.id.m_btnExit);
        m_btnShare = findViewById(R.id.m_btnShare);
        m_btnRotate = findViewById(R.id.m_btnRotate);
        m_imgStressReport = findViewById(R.id.m_imgStressReport);
        m_pcb = findViewById(R.id.m_pcb);
        m_stsMenu = findViewById(R.id.m_stsMenu);
        m_stsExit = findViewById(R.id.m_stsExit);
        m_stsShare = findViewById(R.id.m_stsShare);
        m_stsRotate = findViewById(R.id.m_stsRotate);

        // Listeners are attached after lookup. The share listener reads m_bitmap, which
        // do_drawData fills later in this method, and taps are only handled once onCreate has
        // returned.
        m_btnMenu.setOnClickListener(onMenu);
        m_btnExit.setOnClickListener(onExit);
        m_btnShare.setOnClickListener(onShare);
        m_btnRotate.setOnClickListener(onRotate);

        // The result object must be in place before do_drawData, because the stress, HRV, balance
        // and detail methods all read it.
        m_pRsltRef = DlgMenu.JNIgetResultRef();

        // do_position must run first: it sets m_pcb's maximum width and height, and do_drawData
        // reads these back as the bitmap size.
        do_position();
        do_drawData();
    }

    /**
     * Places each view by absolute x and y and sets its size, all as design units times the
     * ratios, skipping any view whose lookup gave null. With ratios 0.84375 and 1.147, the share
     * button at (890, 50) lands at about (751, 57) pixels and measures about 51 by 115 pixels.
     */
    private void do_position() {
        if (m_imgStressReport != null) {
            m_imgStressReport.setX(m_xRateUI * 0);
            m_imgStressReport.setY(m_yRateUI * 0);
            ViewGroup.LayoutParams lpImg = m_imgStressReport.getLayoutParams();
            // The report image spans the whole 1280 by 2040 design area regardless of orientation.
            lpImg.width = (int) (m_xRateUI * 1280);
            lpImg.height = (int) (m_yRateUI * 2040);
            m_imgStressReport.setLayoutParams(lpImg);
        }

        if (m_pcb != null) {
            m_pcb.setX(m_xRateUI * 0);
            m_pcb.setY(m_yRateUI * 0);
            // These maxima do more than limit the ImageView: do_drawData reads them back as the
            // pixel size of the report bitmap.
            m_pcb.setMaxWidth((int) (m_xRateUI * 1280));
            m_pcb.setMaxHeight((int) (m_yRateUI * 2040));
        }

        // The three top-right buttons sit 120 design units apart, at 890, 1010 and 1130, and all
        // measure 60 by 100. Each 80-wide label starts 10 units to the left of its button, so its
        // box is centred under the button.
        if (m_btnShare != null) {
            m_btnShare.setX(m_xRateUI * 890);
            m_btnShare.setY(m_yRateUI * 50);
            ViewGroup.LayoutParams lp3 = m_btnShare.getLayoutParams();
            lp3.width = (int) (m_xRateUI * 60);
            lp3.height = (int) (m_yRateUI * 100);
            m_btnShare.setLayoutParams(lp3);
        }

        if (m_stsShare != null) {
            m_stsShare.setX(m_xRateUI * 880);
            m_stsShare.setY(m_yRateUI * 110);
            m_stsShare.setWidth((int) (m_xRateUI * 80));
            m_stsShare.setHeight((int) (m_yRateUI * 40));
            // Text size uses the x ratio in raw pixels, so caption text scales only with screen
            // width.
            m_stsShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_xRateUI * 20);
        }

        if (m_btnMenu != null) {
            m_btnMenu.setX(m_xRateUI * 1010);
            m_btnMenu.setY(m_yRateUI * 50);
            ViewGroup.LayoutParams lp2 = m_btnMenu.getLayoutParams();
            lp2.width = (int) (m_xRateUI * 60);
            lp2.height = (int) (m_yRateUI * 100);
            m_btnMenu.setLayoutParams(lp2);
        }

        if (m_stsMenu != null) {
            m_stsMenu.setX(m_xRateUI * 1000);
            m_stsMenu.setY(m_yRateUI * 110);
            m_stsMenu.setWidth((int) (m_xRateUI * 80));
            m_stsMenu.setHeight((int) (m_yRateUI * 40));
            m_stsMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_xRateUI * 20);
        }

        if (m_btnExit != null) {
            m_btnExit.setX(m_xRateUI * 1130);
            m_btnExit.setY(m_yRateUI * 50);
            ViewGroup.LayoutParams lp1 = m_btnExit.getLayoutParams();
            lp1.width = (int) (m_xRateUI * 60);
            lp1.height = (int) (m_yRateUI * 100);
            m_btnExit.setLayoutParams(lp1);
        }


        if (m_stsExit != null) {
            m_stsExit.setX(m_xRateUI * 1110);
            m_stsExit.setY(m_yRateUI * 110);
            // The exit caption is 100 units wide instead of 80 and starts 20 units left of the
            // button, which keeps its box centred under the 60-unit button.
            m_stsExit.setWidth((int) (m_xRateUI * 100));
            m_stsExit.setHeight((int) (m_yRateUI * 40));
            m_stsExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_xRateUI * 20);
        }

        if (m_btnRotate != null) {
            // The rotate button is the only control on the left, 50 units from the edge, with its
            // caption 10 units further left.
            m_btnRotate.setX(m_xRateUI * 50);
            m_btnRotate.setY(m_yRateUI * 50);
            ViewGroup.LayoutParams lp4 = m_btnRotate.getLayoutParams();
            lp4.width = (int) (m_xRateUI * 60);
            lp4.height = (int) (m_yRateUI * 100);
            m_btnRotate.setLayoutParams(lp4);
        }

        if (m_stsRotate != null) {
            m_stsRotate.setX(m_xRateUI * 40);
            m_stsRotate.setY(m_yRateUI * 110);
            m_stsRotate.setWidth((int) (m_xRateUI * 80));
            m_stsRotate.setHeight((int) (m_yRateUI * 40));
            m_stsRotate.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_xRateUI * 20);
        }

    }

    // draws the whole report into m_bitmap
    private void do_drawData() {

        // 그림그리기 시작
        m_bitmap = Bitmap.createBitmap(m_pcb.getMaxWidth(), m_pcb.getMaxHeight(), Bitmap.Config.ARGB_8888);
        // The canvas draws straight into m_bitmap, whose size is the maximum that do_position gave
        // m_pcb. ARGB_8888 takes four bytes per pixel, so a 1080 by 2340 bitmap uses about 10 MB.
        Canvas canvas = new Canvas(m_bitmap);

        Paint paint = new Paint();
        // The background is fetched as a BitmapDrawable, so the resource has to be a bitmap image
        // for this cast to succeed.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.stressrpt, null);
        Bitmap bitmap;
        if (bitmapDrawable != null) {
            bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null) {
                // A null source rectangle stretches the whole background image over the full
                // bitmap, so its artwork lines up only if it follows the same 1280 by 2040
                // proportions as the coordinates below.
                canvas.drawBitmap(bitmap, null, new Rect(0, 0, m_pcb.getMaxWidth(), m_pcb.getMaxHeight()), null);
            }
        }

        // drawText treats y as the baseline, so passing the rectangle's top puts the header text
        // above the 30-unit line, with only descenders below it.
        RectF bigRcText = new RectF(m_xRateUI * 80, m_yRateUI * 30,
                m_xRateUI * 580, m_yRateUI * 70);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(m_yRateUI * 30);
        paint.setAntiAlias(true);
        // The user line appears only when DlgMenu.m_bUserOk is set. A userSex of 1 selects the
        // male string, and any other value selects the female one.
        if(DlgMenu.m_bUserOk) {
            String csText = String.format("%s / %s / %d %s",DlgMenu.m_ui.userName, (DlgMenu.m_ui.userSex==1)?getString(R.string.stsMale):getString(R.string.stsFemale), DlgMenu.m_uAge, getString(R.string.stsSe));
            canvas.drawText(csText, bigRcText.left, bigRcText.top, paint);
            Log.i("LOG", "(STRESSR) csText = "+csText);
        }

        // Results are drawn only for the value 1. The exam time goes on the right of the header at
        // x 940, with the bold paint already set for the user line.
        if (m_success == 1) {
            String csText = String.format("%s", DlgMenu.m_csExamTime);
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            bigRcText = new RectF(m_xRateUI * 940, m_yRateUI * 30,
                    m_xRateUI * 1240, m_yRateUI * 70);
            canvas.drawText(csText, bigRcText.left, bigRcText.top, paint);

            // The five sections draw on the same canvas in this order, each with its own Paint, so
            // later sections paint over earlier ones where they overlap.
            do_stressDisplay(canvas);
            do_hrvDisplay(canvas);
            do_histoDisplay(canvas);
            do_balanceDisplay(canvas);
            do_detailDisplay(canvas);
        }

        // The bitmap is shown and then written to the cache file; both steps happen even when
        // m_success is not 1.
        m_pcb.setImageBitmap(m_bitmap);
        do_saveCache(m_bitmap, "temp");

    }

    /**
     * Writes the bitmap as JPEG at quality 100 to temp.jpg in the app's external files directory;
     * the fileName argument does not affect the name. Opening a FileOutputStream truncates an
     * existing file, so each report replaces the previous one, and failures are only logged.
     */
    private void do_saveCache(Bitmap bitmap, String fileName){
        FileOutputStream fos;

        File cache = new File (getExternalFilesDir(null), "temp.jpg");
        try {
            cache.createNewFile();
            fos = new FileOutputStream(cache);
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e("MyTag","FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("MyTag","IOException : " + e.getMessage());
        }
    }

    /**
     * Saves the bitmap as fileName plus ".jpg" in the shared DCIM directory and asks the media
     * scanner to index it. An existing file with the same name is overwritten, and a null name
     * formats as "null.jpg". A false return from compress becomes an IOException, so it reaches
     * the same failure toast as a file that cannot be opened.
     */
    private void do_saveGallery(Bitmap bitmap, String fileName) {
        FileOutputStream fos;
        File storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        File savingFile = new File(storage, String.format("%s.jpg", fileName));

        try {
            savingFile.createNewFile();
            fos = new FileOutputStream(savingFile);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            if (!saved) throw new IOException("JPEG not written");

            // The scan broadcast is sent only after the stream is closed and compress reported
            // success, so the scanner sees a complete file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savingFile)));
            String msgLog = String.format("%s(%s)", getString(R.string.msgImgSave), fileName);
            Toast.makeText(DlgStressReport.this, msgLog, Toast.LENGTH_SHORT).show();
            Log.i("LOG", "(STRR) saveGalleryFile = " + savingFile);
        } catch (FileNotFoundException e) {
            Toast.makeText(DlgStressReport.this, getString(R.string.msgImgFail), Toast.LENGTH_SHORT).show();
            Log.i("LOG", "(STRR)FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            Toast.makeText(DlgStressReport.this, getString(R.string.msgImgFail), Toast.LENGTH_SHORT).show();
            Log.i("LOG", "(STRR)IOException : " + e.getMessage());
        }
    }

    /**
     * Draws the numeric stress level centred in its box and a white marker on the scale. When
     * DlgMenu.m_rptRelativ is 1, it also draws the relative value and its caption.
     */
    private void do_stressDisplay(Canvas canvas) {
        String csText;
        Paint paint = new Paint();

        // STRESS LEVEL 그리기 [
        csText = String.format("%.0f", m_pRsltRef.stressLevel);
        paint.setColor(Color.argb(255, 255, 0, 2));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(m_yRateUI *  80);
        paint.setAntiAlias(true);
        Rect textSize = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize);
        RectF rcTextSmall = new RectF(m_xRateUI *  57, m_yRateUI *  273, m_xRateUI *  219, m_yRateUI *  463);
        // x centres the text by half the spare width, and y is the baseline that centres the text
        // bounds vertically. With the box at 273..463 (height 190) and text 60 high, the baseline
        // is 273 + 190 - 65 = 398 design units.
        canvas.drawText(csText, (rcTextSmall.left+((rcTextSmall.width()-textSize.width())/2)),
                (rcTextSmall.top+rcTextSmall.height()-((rcTextSmall.height() - textSize.height())/2)), paint);

        // moving marker on the stress scale
        double xTemp = m_pRsltRef.stressLevel*404.0;
        // The level is mapped onto a 404-unit scale starting at x 219, then shifted 5 units left
        // to centre the marker. Level 50 gives 50 * 404 / 100 + 214 = 416 design units.
        float dx = (float) ((xTemp/100 + 219 - 5)*m_xRateUI);
        paint.setColor(Color.argb(255, 255, 255, 255));
        canvas.drawRect(new RectF(dx, m_yRateUI *  324,
                dx + m_yRateUI *  10, m_yRateUI *  390), paint);
        // STRESS LEVEL 그리기 ]

        // relative stress level
        if (DlgMenu.m_rptRelativ == 1) {
            // The relative value is clamped to 0..100 before printing, so 130 shows as (100%); the
            // %% in the format writes a literal percent sign.
            double relStress = DlgMenu.JNIgetRelativeStress(m_pRsltRef.stressLevel, DlgMenu.m_examAge, DlgMenu.m_ui.userSex);
            if (relStress > 100)
                relStress = 100.0;
            else if (relStress < 0)
                relStress = 0.0;
            csText = String.format("(%.0f%%)", relStress);
            paint.setColor(Color.argb(255, 5, 124, 5));
            paint.setTextSize(m_yRateUI *  33);
            textSize = new Rect();
            paint.getTextBounds(csText, 0, csText.length(), textSize);
            rcTextSmall = new RectF(m_xRateUI *  57, m_yRateUI *  400, m_xRateUI *  219, m_yRateUI *  470);
            // Centred with the same formula as the main level, in a box just below it.
            canvas.drawText(csText, (rcTextSmall.left + ((rcTextSmall.width() - textSize.width()) / 2)),
                    (rcTextSmall.top + rcTextSmall.height() - ((rcTextSmall.height() - textSize.height()) / 2)), paint);

            // "RELATIVE STRESS"
            csText = String.format("%s", getString(R.string.stsRelment));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setTextSize(m_yRateUI *  22);
            textSize = new Rect();
            paint.getTextBounds(csText, 0, csText.length(), textSize);
            rcTextSmall = new RectF(m_xRateUI *  219, m_yRateUI *  420, m_xRateUI *  669, m_yRateUI *  455);

            // The caption is left-aligned at x 219 rather than centred; only its baseline is
            // computed from the box.
            canvas.drawText(csText, rcTextSmall.left,
                    (rcTextSmall.top + rcTextSmall.height() - ((rcTextSmall.height() - textSize.height()) / 2)), paint);
        }
    }

    /**
     * Prints Complexity in a small box, then plots the sequence stored in DlgMenu as a line that
     * breaks wherever a sample is rejected.
     */
    private void do_hrvDisplay(Canvas canvas) {
        Paint paint = new Paint();
        String csText;

        // 값
        csText = String.format("%.0f", m_pRsltRef.Complexity);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(m_yRateUI *  28);
        paint.setAntiAlias(true);
        Rect textSize2 = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize2);
        RectF rcTextHrv = new RectF(m_xRateUI * 350, m_yRateUI *  582, m_xRateUI * 400, m_yRateUI *  614);
        canvas.drawText(csText, (rcTextHrv.left+((rcTextHrv.width()-textSize2.width())/2)),
                (rcTextHrv.top+rcTextHrv.height()-((rcTextHrv.height() - textSize2.height())/2)), paint);

        // 그림
        int i, cnt, bSpike;
        long iMin = 30;
        long iMax = 30;
        long di, cErased;
        long trueMhrvx = 0;
        long trueMhrvy = 0;
        long mhrvx = 0, mhrvy = 0;
        double mhrv, mhrvLast;
        CVirPoint pMHRV;
        pMHRV = new CVirPoint();
        // The plot is set up with a window of 600 by 150 and origin (0, 30), and a viewport 1127
        // by 132 design units whose origin is shifted down by yExt; the y viewport extent is
        // passed as negative.
        long yExt = (long) (m_yRateUI * 132);
        pMHRV.set_viewport_ext((long) (m_xRateUI * 1127), -yExt);
        pMHRV.set_window_ext(600, 120+30);
        pMHRV.set_viewport_org((long) (m_xRateUI * 81), (long) (m_yRateUI * 623) + yExt);
        pMHRV.set_window_org(0.0, 30.0);

        paint.setColor(Color.argb(255, 255, 255, 0));
        paint.setStrokeWidth(4);
        // Values at or above zero are samples. DlgMenu.SYNC_DATA entries are markers that advance
        // the x step di, and other negative values are skipped.
        cnt = DlgMenu.JNIgetMhrvLen();
        // hrv 그리기 시작
        cErased = DlgMenu.JNIgetErasedSyncs();
        // skip samples until the erased syncs are used up
        for (i = 0; i < cnt && cErased < 0; i++) {
            // A negative cErased counts the markers still to be skipped: each SYNC_DATA raises it
            // by one, and the loop stops at zero or at the end of the data. With cErased at -2,
            // drawing starts just after the second marker.
            if (DlgMenu.JNIgetMhrv(i) == DlgMenu.SYNC_DATA)
                cErased++;
        }
        // The value where skipping stopped seeds mhrvLast, so the jump test has a value to compare
        // the first sample with.
        mhrvLast = DlgMenu.JNIgetMhrv(i);
        bSpike = 0;
        di = 0;
        // At most 600 marker steps are drawn, matching the window width, and the loop also stops
        // at the end of the data.
        for(;di<600 && i<cnt;i++){
            mhrv = DlgMenu.JNIgetMhrv(i);
            // 유효 데이터
            if(mhrv>=0){
                // 데이터 이상
                if(mhrv<iMin || Math.abs(mhrv-mhrvLast)>iMax) {
                    // Samples below 30, or more than 30 away from the previous sample, are
                    // rejected and clear bSpike, so the next accepted sample starts a new segment
                    // instead of joining across the gap. After 70, a 105 is rejected (jump 35); a
                    // following 100 passes against 105 but only sets the new start point.
                    bSpike = 0;
                    // 데이터 
                }else {
                    // The first accepted sample of a run only records its position; each later one
                    // draws a line from the stored point and becomes the new stored point. Its y
                    // is fetched again from DlgMenu instead of reusing mhrv, and is truncated to a
                    // whole number.
                    if(bSpike==0){
                        mhrvx = pMHRV.get_dev_x(di);
                        mhrvy = pMHRV.get_dev_y((long)DlgMenu.JNIgetMhrv(i));
                        bSpike = 1;
                    }else{
                        trueMhrvx = pMHRV.get_dev_x(di);
                        trueMhrvy = pMHRV.get_dev_y((long)DlgMenu.JNIgetMhrv(i));
                        canvas.drawLine(mhrvx,mhrvy,trueMhrvx,trueMhrvy, paint);
                        mhrvy = trueMhrvy;
                        mhrvx = trueMhrvx;
                    }
                }
                // mhrvLast follows every non-negative sample, rejected ones included, so the jump
                // test compares against the raw previous value and not the last drawn one.
                mhrvLast = mhrv;
            // 공백
            }else if(mhrv==DlgMenu.SYNC_DATA)
                di++;
        }
    }

    /**
     * Draws a line for histoRef.pyData and vertical bars for histoRef.nbData in one plot. Its x
     * window covers PyLen+1 indices and its y window is fMax*100, so every value is multiplied by
     * 100 to match.
     */
    private void do_histoDisplay(Canvas canvas) {
        int i;
        Paint paint = new Paint();
        double pxData, pxNb;
        double binWid;
        double binInc;
        double xT;
        long xPos, yPos, yBins;
        CVirPoint pPlt;
        pPlt = new CVirPoint();
        long yExt = (long) (m_yRateUI * 235);
        CHistoRef histoRef = DlgMenu.JNIgetHistoRef();

        pPlt.set_viewport_ext((long) (m_xRateUI * 447) + 1, -yExt + 1);
        pPlt.set_window_ext(histoRef.PyLen+1, histoRef.fMax*100.0);
        pPlt.set_viewport_org((long) (m_xRateUI * 78), (long) (m_yRateUI * 922) + yExt);
        pPlt.set_window_org(0.0, 0.0);

        // Draw py
        paint.setColor(Color.argb(255, 97, 171, 0));
        paint.setStrokeWidth(2);
        long xPrev = 0, yPrev = 0;				// Previous point
        long xCurr, yCurr;						// Current point
        boolean bPrev = false;

        // The first point only seeds xPrev and yPrev. After that the stored point moves on every
        // index, but a segment is drawn only when i is odd, so the curve shows pieces 0-1, 2-3,
        // 4-5 with gaps between them.
        for(i=0;i<histoRef.PyLen;i++)
        {
            pxData=histoRef.pyData[i];
            if(!bPrev){
                xPrev=pPlt.get_dev_x(i);
                yPrev=pPlt.get_dev_y((pxData)*100.0);
                bPrev=true;
            }else{
                xCurr=pPlt.get_dev_x(i);
                yCurr=pPlt.get_dev_y((pxData)*100.0);
                if (i % 2 == 1)
                    canvas.drawLine(xPrev, yPrev, xCurr, yCurr, paint);
                yPrev = yCurr;
                xPrev = xCurr;
            }
        }
        // Draw NBin
        paint.setColor(Color.argb(255, 255, 144, 0));
        paint.setStrokeWidth(4);
        // The loop only looks for the index equal to (int)minHRV. If that lies outside 0..PyLen-1
        // no bars are drawn, and break ends the search once the bars are drawn.
        for (i = 0; i < histoRef.PyLen; ++i) {
            if (i == (int)histoRef.minHRV) {
                // Bars are spaced evenly from minHRV across maxHRV - minHRV. With minHRV 40,
                // maxHRV 100 and NBLen 6, binWid is 10 and bars stand at x 40, 50, ..., 90, each
                // truncated to a whole index.
                binWid = ((histoRef.maxHRV) - (histoRef.minHRV))/histoRef.NBLen;

                for (binInc=0;binInc<histoRef.NBLen;binInc++)
                {
                    pxNb=histoRef.nbData[(int)binInc];
                    xT = (int)(i + binInc*binWid);
                    xPos=pPlt.get_dev_x(xT);
                    yPos=pPlt.get_dev_y((pxNb)*100.0);
                    yBins=pPlt.get_dev_y(0.0);
                    // Each bar runs from its value times 100 down to the y of zero.
                    canvas.drawLine(xPos, yPos, xPos, yBins, paint);
                }
                break;
            }
        }
    }

    /**
     * Paints a 12 by 12 chart split into a 3 by 3 grid of shaded zones by the age group's ranges,
     * outlines the centre zone, and marks the measured lf, hf pair with a filled circle.
     */
    private void do_balanceDisplay(Canvas canvas) {
        Paint paint = new Paint();
        double axisY;
        CVirPoint pPlt;
        pPlt = new CVirPoint();
        long yExt = (long) (m_yRateUI * 237);
        pPlt.set_viewport_ext((long) (m_xRateUI * 646) + 1, -yExt + 1);
        pPlt.set_window_ext(12.0, 12.0);
        pPlt.set_viewport_org((long) (m_xRateUI * 562), (long) (m_yRateUI * 923) + yExt);
        pPlt.set_window_org(0.0, 0.0);

        // age group
        int age = m_pRsltRef.age;
        // Age 0 selects group 3; otherwise (age-1)/10 picks the decade, clamped to 0..7. Ages 1 to
        // 10 give 0, 35 gives 3, and 85 gives 8, which is clamped to 7.
        if (age == 0)
            age = 3;
        else {
            age = (m_pRsltRef.age-1)/10;
            if(age<0)
                age=0;
            else if(age>7)
                age=7;
        }
        // Entry [2] of the age row supplies the column splits and [3] the row splits. Columns run
        // 0 to x_lf_lft, x_lf_lft to x_lf_rgt, and x_lf_rgt to 12; rows run 12 to y_hf_rgt,
        // y_hf_rgt to y_hf_lft, and y_hf_lft to 0.
        double x_lf_lft = DlgMenu.g_power_stdr[age][2][0];
        double x_lf_rgt = DlgMenu.g_power_stdr[age][2][1];
        double y_hf_lft = DlgMenu.g_power_stdr[age][3][0];
        double y_hf_rgt = DlgMenu.g_power_stdr[age][3][1];
        // Area 1
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.argb(180, 255, 250, 250));
        // The right edge is left + (dev(x_lf_lft) - dev(0)), which equals dev(x_lf_lft), and
        // Math.abs keeps the height positive whichever way the y mapping runs. Area 1 is the
        // top-left cell and gets no label.
        RectF rcPoa1 = new RectF((float)pPlt.get_dev_x(0.0),  (float)pPlt.get_dev_y(12.0),
                                 (float)pPlt.get_dev_x(0.0)+ (float)pPlt.get_dev_x(x_lf_lft)-(float)pPlt.get_dev_x(0.0),
                                (float)pPlt.get_dev_y(12.0) + Math.abs((float)pPlt.get_dev_y(12.0)-(float)pPlt.get_dev_y(y_hf_rgt)));
        canvas.drawRect(rcPoa1, paint);
        // Area 2
        paint.setColor(Color.argb(255, 219, 208, 206));
        RectF rcPoa2 = new RectF((float)pPlt.get_dev_x(x_lf_lft),  (float)pPlt.get_dev_y(12.0),
                (float)pPlt.get_dev_x(x_lf_lft)+ (float)pPlt.get_dev_x( x_lf_rgt)-(float)pPlt.get_dev_x( x_lf_lft),
                (float)pPlt.get_dev_y(12.0) + Math.abs((float)pPlt.get_dev_y(12.0)-(float)pPlt.get_dev_y(y_hf_rgt)));
        canvas.drawRect(rcPoa2, paint);
        String csText = String.format("%s", getString(R.string.stsZone2));
        paint.setColor(Color.BLACK);

        Rect textSize = new Rect();
        paint.setTextSize(m_yRateUI * 20);

        paint.getTextBounds(csText, 0, csText.length(), textSize);
        String[] arCsText = csText.split("\n");
        int nLineLen = arCsText.length;
        // The zone-2 label may contain line breaks. In that case each line is centred across the
        // box and the block is centred vertically: with a 100-high box, two lines, ascent -16 and
        // descent 4, lineHeight is 20 and the baselines fall at top + 46 and top + 66.
        if(nLineLen>1) {
            float lineHeight = -paint.ascent() + paint.descent();
            float standY = rcPoa2.top + ((rcPoa2.height() - (nLineLen * lineHeight)) / 2) + -paint.ascent();

            Log.i("LOG", "(STR) zone2 split len =" + nLineLen+"-"+rcPoa2.top+"!!"+rcPoa2.height()+"!!"+textSize.height()+"!!"+lineHeight);

            for (String line : arCsText) {
                paint.getTextBounds(line, 0, line.length(), textSize);
                float baseX = (rcPoa2.left + (rcPoa2.width() - textSize.width()) / 2);
                canvas.drawText(line, baseX, standY, paint);
                standY += lineHeight;
            }
        }
        else{
            // A single-line label uses the same centring formula as the stress level.
            canvas.drawText(csText, (rcPoa2.left+((rcPoa2.width()-textSize.width())/2)),
                    (rcPoa2.top+rcPoa2.height()-((rcPoa2.height() - textSize.height())/2)), paint);
        }
        // Area 3
        paint.setColor(Color.argb(255, 220, 219, 217));
        // Area 3 is the top-right cell, from x_lf_rgt to 12.
        RectF rcPoa3 = new RectF((float)pPlt.get_dev_x(x_lf_rgt),  (float)pPlt.get_dev_y(12.0),
                (float)pPlt.get_dev_x(x_lf_rgt)+ (float)pPlt.get_dev_x(12.0)-(float)pPlt.get_dev_x( x_lf_rgt),
                (float)pPlt.get_dev_y(12.0) + Math.abs((float)pPlt.get_dev_y(12.0)-(float)pPlt.get_dev_y(y_hf_rgt)));
        canvas.drawRect(rcPoa3, paint);
        csText = String.format("%s", getString(R.string.stsZone3));
        paint.setColor(Color.BLACK);
        textSize = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize);
        canvas.drawText(csText, (rcPoa3.left+((rcPoa3.width()-textSize.width())/2)),
                (rcPoa3.top+rcPoa3.height()-((rcPoa3.height() - textSize.height())/2)), paint);

        // Area 4
        paint.setColor(Color.argb(255, 215, 222, 230));
        // Middle row: area 4 fills the left cell and area 6 the right. The centre cell is left
        // unfilled for the outline drawn later.
        RectF rcPoa4 = new RectF((float)pPlt.get_dev_x(0.0),  (float)pPlt.get_dev_y(y_hf_rgt),
                (float)pPlt.get_dev_x(0.0)+ (float)pPlt.get_dev_x(x_lf_lft)-(float)pPlt.get_dev_x(0.0),
                (float)pPlt.get_dev_y( y_hf_rgt)+ Math.abs((float)pPlt.get_dev_y( y_hf_rgt)-(float)pPlt.get_dev_y(y_hf_lft)));
        canvas.drawRect(rcPoa4, paint);
        csText = String.format("%s", getString(R.string.stsZone4));
        paint.setColor(Color.BLACK);
        textSize = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize);
        canvas.drawText(csText, (rcPoa4.left+((rcPoa4.width()-textSize.width())/2)),
                (rcPoa4.top+rcPoa4.height()-((rcPoa4.height() - textSize.height())/2)), paint);

        // Area 6
        paint.setColor(Color.argb(255, 196, 199, 206));
        RectF rcPoa6 = new RectF((float)pPlt.get_dev_x(  x_lf_rgt),  (float)pPlt.get_dev_y(y_hf_rgt),
                (float)pPlt.get_dev_x(  x_lf_rgt)+ (float)pPlt.get_dev_x(12.0)-(float)pPlt.get_dev_x(  x_lf_rgt),
                (float)pPlt.get_dev_y( y_hf_rgt)+ Math.abs((float)pPlt.get_dev_y( y_hf_rgt)-(float)pPlt.get_dev_y( y_hf_lft)));
        canvas.drawRect(rcPoa6, paint);
        csText = String.format("%s", getString(R.string.stsZone6));
        paint.setColor(Color.BLACK);
        textSize = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize);
        canvas.drawText(csText, (rcPoa6.left+((rcPoa6.width()-textSize.width())/2)),
                (rcPoa6.top+rcPoa6.height()-((rcPoa6.height() - textSize.height())/2)), paint);

        // Area 7
        paint.setColor(Color.argb(255, 199, 219, 191));
        // Bottom row: area 7 fills the left cell and area 8 the middle. The bottom-right cell is
        // filled by rcPoa0 further down and has no label.
        RectF rcPoa7 = new RectF((float)pPlt.get_dev_x(0.0),  (float)pPlt.get_dev_y(y_hf_lft),
                (float)pPlt.get_dev_x(0.0)+ (float)pPlt.get_dev_x(x_lf_lft)-(float)pPlt.get_dev_x(0.0),
                (float)pPlt.get_dev_y( y_hf_lft)+ Math.abs((float)pPlt.get_dev_y(0.0)-(float)pPlt.get_dev_y(y_hf_lft)));
        canvas.drawRect(rcPoa7, paint);
        csText = String.format("%s", getString(R.string.stsZone7));
        paint.setColor(Color.BLACK);
        textSize = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize);
        canvas.drawText(csText, (rcPoa7.left+((rcPoa7.width()-textSize.width())/2)),
                (rcPoa7.top+rcPoa7.height()-((rcPoa7.height() - textSize.height())/2)), paint);

        // Area 8
        paint.setColor(Color.argb(255, 173, 186, 169));
        RectF rcPoa8 = new RectF( (float)pPlt.get_dev_x(x_lf_lft),  (float)pPlt.get_dev_y(y_hf_lft),
                (float)pPlt.get_dev_x(x_lf_lft)+ (float)pPlt.get_dev_x( x_lf_rgt)-(float)pPlt.get_dev_x( x_lf_lft),
                (float)pPlt.get_dev_y( y_hf_lft)+ Math.abs((float)pPlt.get_dev_y(0.0)-(float)pPlt.get_dev_y(y_hf_lft)));
        canvas.drawRect(rcPoa8, paint);
        csText = String.format("%s", getString(R.string.stsZone8));
        paint.setColor(Color.BLACK);
        textSize = new Rect();
        paint.getTextBounds(csText, 0, csText.length(), textSize);
        // Area 8 accepts multi-line labels in the same way as area 2.
        String[] arCsText8 = csText.split("\n");
        int nLineLen8 = arCsText8.length;
        if(nLineLen8>1) {
            float lineHeight = -paint.ascent() + paint.descent();
            float standY = rcPoa8.top + ((rcPoa8.height() - (nLineLen8 * lineHeight)) / 2) + -paint.ascent();

            Log.i("LOG", "(STR) zone8 split len =" + nLineLen8+"-"+rcPoa8.top+"!!"+rcPoa8.height()+"!!"+textSize.height()+"!!"+lineHeight);

            for (String line : arCsText8) {
                paint.getTextBounds(line, 0, line.length(), textSize);
                float baseX = (rcPoa8.left + (rcPoa8.width() - textSize.width()) / 2);
                canvas.drawText(line, baseX, standY, paint);
                standY += lineHeight;
            }
        }
        else {
            canvas.drawText(csText, (rcPoa8.left + ((rcPoa8.width() - textSize.width()) / 2)),
                    (rcPoa8.top + rcPoa8.height() - ((rcPoa8.height() - textSize.height()) / 2)), paint);
        }
        axisY = 12;
        // 중간 빈여백
        paint.setColor(Color.argb(180, 255, 250, 250));
        // Bottom-right cell, from x_lf_rgt to axisY 12 and from y_hf_lft to 0, in the same
        // translucent colour as area 1.
        RectF rcPoa0 = new RectF(
                (float)pPlt.get_dev_x( x_lf_rgt),
                (float)pPlt.get_dev_y( y_hf_lft),
                (float)pPlt.get_dev_x( x_lf_rgt)+ (float)pPlt.get_dev_x(axisY)-(float)pPlt.get_dev_x(x_lf_rgt),
                (float)pPlt.get_dev_y( y_hf_lft)+ Math.abs((float)pPlt.get_dev_y( 0.0)-(float)pPlt.get_dev_y(y_hf_lft)));

        canvas.drawRect(rcPoa0, paint);

        // normal range outline
        paint.setColor(Color.argb(250, 255, 0, 0));
        // The centre cell is drawn last, as an 8-pixel stroke, so its red outline sits on top of
        // the neighbouring fills; the style goes back to FILL before the point is drawn.
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        RectF rcPoa5 = new RectF((float)pPlt.get_dev_x( x_lf_lft),
                (float)pPlt.get_dev_y( y_hf_rgt),
                (float)pPlt.get_dev_x( x_lf_lft)+ (float)pPlt.get_dev_x( x_lf_rgt)-(float)pPlt.get_dev_x( x_lf_lft),
                (float)pPlt.get_dev_y( y_hf_rgt)+ Math.abs((float)pPlt.get_dev_y( y_hf_rgt)-(float)pPlt.get_dev_y( y_hf_lft)));

        canvas.drawRect(rcPoa5, paint);

        // LF/HF point
        paint.setColor(Color.argb(180, 0, 128, 0));
        paint.setStyle(Paint.Style.FILL);
        double x_lf, y_hf;
        // The point is moved by 0.2 data units on each axis because the oval's rectangle grows 20
        // design units right and down from this corner; it is drawn as a filled 360-degree arc.
        x_lf = m_pRsltRef.lf-0.2;
        y_hf = m_pRsltRef.hf+0.2;
        RectF rcLfhf = new RectF((float)pPlt.get_dev_x( x_lf),
                (float)pPlt.get_dev_y( y_hf),(float)pPlt.get_dev_x( x_lf)+m_xRateUI*20,
                (float)pPlt.get_dev_y( y_hf)+m_yRateUI*20);
        canvas.drawArc(rcLfhf, 0, 360, true, paint);
    }

    /**
     * Draws six horizontal range bars. Each has a green reference range for the age group, a red
     * marker 10 units wide at the measured value, the range ends printed inside the bar, and the
     * measured value printed centred underneath. Every bar maps a value v to x0 + wid * (v -
     * offset) / dNorm.
     */
    private void do_detailDisplay(Canvas canvas) {
        long y, hei;
        double x0, wid;
        double dNorm;
        double xBar, xMark, xText;
        double lf_l, lf_r, hf_l, hf_r, stress_l, stress_r, std_l, std_r;
        Paint paint = new Paint();
        RectF scaledRect;

        // Same age grouping as do_balanceDisplay: 0 selects group 3, otherwise the decade clamped
        // to 0..7.
        int age = (m_pRsltRef.age == 0) ? 3 : (m_pRsltRef.age-1)/10;
        if(age<0)
            age=0;
        else if(age>7)
            age=7;
        lf_l = DlgMenu.g_power_stdr[age][2][0];
        lf_r = DlgMenu.g_power_stdr[age][2][1];
        // lf bar
        y = (long) (m_yRateUI * 1365);
        hei = (long) (m_yRateUI * 30);
        // x0 and wid are truncated to whole pixels before use; with a ratio of 1 the bar spans 175
        // to 1206 design units.
        x0 = (long) (m_xRateUI * 175);
        wid = (long) (m_xRateUI * 1031);
        paint.setColor(Color.argb(220, 97, 171, 0));
        dNorm = 10.0;
        // dNorm 10 makes 0..10 fill the bar, so lf 2.5 puts the marker at 175 + 1031 * 0.25, about
        // 432.8, with a ratio of 1.
        xBar = x0 + (wid*lf_l)/dNorm;
        scaledRect = new RectF((float)xBar ,(float)y, (float)(xBar + (wid*(lf_r-lf_l))/dNorm), (float)(y+hei));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(scaledRect, paint);

        paint.setColor(Color.argb(220, 255, 0, 2));
        xMark = x0 + (m_pRsltRef.lf * wid/dNorm);
        scaledRect = new RectF((float)(xMark - m_xRateUI * 5), (float)y,
                               (float)xMark + m_xRateUI * 5, (float)(y+hei));
        canvas.drawRect(scaledRect, paint);

        // text
        paint.setColor(Color.BLACK);
        paint.setTextSize(m_yRateUI *  15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String strMsg = String.format("%.1f", lf_l);
        Rect textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        // The left range label starts 2 units inside the bar's start and the right one ends 2
        // units inside its end, so both sit on the green range when it is wide enough.
        xText = xBar + m_xRateUI * 2;
        RectF strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", lf_r);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + (wid * lf_r)/dNorm-textSize.width()-m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", m_pRsltRef.lf);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        // The measured value is centred on the marker, in the row of height hei just below the
        // bar.
        xText = x0 + wid * (m_pRsltRef.lf/dNorm) -textSize.width()/2;
        strRect = new RectF((float)xText, (float)(y+hei), (float)(xText+textSize.width()), (float)(y+hei+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        // hf bar
        hf_l = DlgMenu.g_power_stdr[age][3][0];
        hf_r = DlgMenu.g_power_stdr[age][3][1];
        y = (long) (m_yRateUI * 1469);
        hei = (long) (m_yRateUI * 30);
        x0 = (long) (m_xRateUI * 175);
        wid = (long) (m_xRateUI * 1031);

        paint.setColor(Color.argb(220, 97, 171, 0));
        dNorm = 10.0;
        // HF uses the same 0..10 scale as LF, with the bar one row lower at y 1469.
        xBar = (wid*hf_l)/dNorm + x0;
        scaledRect = new RectF((float)xBar ,(float)y, (float)(xBar + (wid*(hf_r-hf_l))/dNorm), (float)(y+hei));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(scaledRect, paint);

        paint.setColor(Color.argb(220, 255, 0, 2));
        xMark = (m_pRsltRef.hf * wid/dNorm) + x0;
        scaledRect = new RectF((float)(xMark - m_xRateUI * 5), (float)y,
                (float)xMark + m_xRateUI * 5, (float)(y+hei));
        canvas.drawRect(scaledRect, paint);
        // text
        paint.setColor(Color.BLACK);
        paint.setTextSize(m_yRateUI *  15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        strMsg = String.format("%.1f", hf_l);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = xBar + m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", hf_r);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + (wid * hf_r)/dNorm-textSize.width()-m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", m_pRsltRef.hf);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + wid * (m_pRsltRef.hf/dNorm) -textSize.width()/2;
        strRect = new RectF((float)xText, (float)(y+hei), (float)(xText+textSize.width()), (float)(y+hei+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);


        // lf/hf bar
        stress_l = DlgMenu.g_power_stdr[age][4][0];
        stress_r = DlgMenu.g_power_stdr[age][4][1];
        y = (long) (m_yRateUI * 1570);
        hei = (long) (m_yRateUI * 30);
        x0 = (long) (m_xRateUI * 175);
        wid = (long) (m_xRateUI * 1031);

        paint.setColor(Color.argb(220, 97, 171, 0));
        // The ratio lf/hf uses a 0..5 scale, so lf 2 and hf 1 give 2 and a marker 40 percent along
        // the bar.
        dNorm = 5.0;
        xBar = (wid*stress_l)/dNorm + x0;
        scaledRect = new RectF((float)xBar ,(float)y, (float)(xBar + (wid*(stress_r-stress_l))/dNorm), (float)(y+hei));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(scaledRect, paint);

        paint.setColor(Color.argb(220, 255, 0, 2));
        xMark = x0 + ((m_pRsltRef.lf/m_pRsltRef.hf)* wid/dNorm);
        scaledRect = new RectF((float)(xMark - m_xRateUI * 5), (float)y,
                (float)xMark + m_xRateUI * 5, (float)(y+hei));
        canvas.drawRect(scaledRect, paint);
        // text
        paint.setColor(Color.BLACK);
        paint.setTextSize(m_yRateUI *  15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        strMsg = String.format("%.1f", stress_l);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = xBar + m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", stress_r);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + (wid * stress_r)/dNorm-textSize.width()-m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", (m_pRsltRef.lf/m_pRsltRef.hf));
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 +((m_pRsltRef.lf/m_pRsltRef.hf)/dNorm* wid)-textSize.width()/2;
        strRect = new RectF((float)xText, (float)(y+hei), (float)(xText+textSize.width()), (float)(y+hei+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);


        // mean HR
        std_l = DlgMenu.g_time_stdr[age][0][0];
        std_r = DlgMenu.g_time_stdr[age][0][1];
        y = (long) (m_yRateUI * 1675);
        hei = (long) (m_yRateUI * 30);
        x0 = (long) (m_xRateUI * 175);
        wid = (long) (m_xRateUI * 1031);

        paint.setColor(Color.argb(220, 97, 171, 0));
        // Mean HR is offset by 40 on a 100-wide scale, so 40 maps to x0 and 140 to the bar end; 72
        // lands at 175 + 32 * 10.31, about 504.9, with a ratio of 1.
        dNorm = 100.0;
        xBar = ((std_l-40.0)*wid)/dNorm + x0;
        scaledRect = new RectF((float)xBar ,(float)y, (float)(xBar + ((std_r-std_l)*wid)/dNorm), (float)(y+hei));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(scaledRect, paint);

        paint.setColor(Color.argb(220, 255, 0, 2));
        xMark = x0 +((m_pRsltRef.meanHR-40.0)* wid/dNorm);
        scaledRect = new RectF((float)(xMark - m_xRateUI * 5), (float)y,
                (float)xMark + m_xRateUI * 5, (float)(y+hei));
        canvas.drawRect(scaledRect, paint);
        // text
        paint.setColor(Color.BLACK);
        paint.setTextSize(m_yRateUI *  15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        strMsg = String.format("%.1f", std_l);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = xBar + m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", std_r);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + (wid * (std_r-40.0))/dNorm-textSize.width()-m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", m_pRsltRef.meanHR);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 +((m_pRsltRef.meanHR-40.0)/dNorm* wid) -textSize.width()/2;
        strRect = new RectF((float)xText, (float)(y+hei), (float)(xText+textSize.width()), (float)(y+hei+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);


        // RR bar
        std_l = DlgMenu.g_time_stdr[age][1][0];
        std_r = DlgMenu.g_time_stdr[age][1][1];
        y = (long) (m_yRateUI * 1780);
        hei = (long) (m_yRateUI * 30);
        x0 = (long) (m_xRateUI * 175);
        wid = (long) (m_xRateUI * 1031);

        paint.setColor(Color.argb(220, 97, 171, 0));
        // stdRR uses 0..150 with no offset, so a value of 50 lands one third of the way along the
        // bar.
        dNorm = 150.0;
        xBar = (wid*std_l)/dNorm + x0;
        scaledRect = new RectF((float)xBar ,(float)y, (float)(xBar + ((std_r-std_l)*wid)/dNorm), (float)(y+hei));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(scaledRect, paint);

        paint.setColor(Color.argb(220, 255, 0, 2));
        xMark = x0 +((m_pRsltRef.stdRR)* wid/dNorm);
        scaledRect = new RectF((float)(xMark - m_xRateUI * 5), (float)y,
                (float)xMark + m_xRateUI * 5, (float)(y+hei));
        canvas.drawRect(scaledRect, paint);
        // text
        paint.setColor(Color.BLACK);
        paint.setTextSize(m_yRateUI *  15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        strMsg = String.format("%.1f", std_l);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = xBar + m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", std_r);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + (wid * std_r)/dNorm-textSize.width()-m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", m_pRsltRef.stdRR);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 +((m_pRsltRef.stdRR)/dNorm* wid) -textSize.width()/2;
        strRect = new RectF((float)xText, (float)(y+hei), (float)(xText+textSize.width()), (float)(y+hei+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        // rms_sd bar
        std_l = DlgMenu.g_time_stdr[age][2][0];
        std_r = DlgMenu.g_time_stdr[age][2][1];
        y = (long) (m_yRateUI * 1882);
        hei = (long) (m_yRateUI * 30);
        x0 = (long) (m_xRateUI * 175);
        wid = (long) (m_xRateUI * 1031);

        paint.setColor(Color.argb(220, 97, 171, 0));
        // rmsSD uses the same 0..150 scale as stdRR, on the last row at y 1882.
        dNorm = 150.0;
        xBar = x0 + (wid*std_l)/dNorm;
        scaledRect = new RectF((float)xBar ,(float)y, (float)(xBar + ((std_r-std_l)*wid)/dNorm), (float)(y+hei));
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(scaledRect, paint);

        paint.setColor(Color.argb(220, 255, 0, 2));
        xMark = ((m_pRsltRef.rmsSD)* wid/dNorm) + x0;
        scaledRect = new RectF((float)(xMark - m_xRateUI * 5), (float)y,
                (float)xMark + m_xRateUI * 5, (float)(y+hei));
        canvas.drawRect(scaledRect, paint);
        // text
        paint.setColor(Color.BLACK);
        paint.setTextSize(m_yRateUI *  15);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        strMsg = String.format("%.1f", std_l);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = xBar + m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", std_r);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + (wid * std_r)/dNorm-textSize.width()-m_xRateUI * 2;
        strRect = new RectF((float)xText, (float)y,
                (float)(xText+textSize.width()), (float)(y+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);

        strMsg = String.format("%.1f", m_pRsltRef.rmsSD);
        textSize = new Rect();
        paint.getTextBounds(strMsg, 0 , strMsg.length(), textSize);
        xText = x0 + wid * (m_pRsltRef.rmsSD/dNorm) -textSize.width()/2;
        strRect = new RectF((float)xText, (float)(y+hei), (float)(xText+textSize.width()), (float)(y+hei+hei));
        canvas.drawText(strMsg, (strRect.left), strRect.top+strRect.height()-((strRect.height()-textSize.height())/2), paint);
    }
}
