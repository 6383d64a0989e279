/*
 * Renders a one-screen report of a measurement into a bitmap, shows it in an image view, and lets
 * the user save it or leave the screen. onCreate first scales a 1280-unit-wide design grid to the
 * display and places the buttons. It then gathers the user's earlier records from the app's "work"
 * folder into m_pList. Last, do_drawData paints the background image and the user line, and adds
 * the result panels when the launching intent passed m_success of 1. All values come from static
 * fields and native getters on DlgMenu, and every drawing helper converts design units to pixels
 * through the shared m_xRateUI and m_yRateUI factors. The finished bitmap is written to a cache
 * JPEG at once, and to the DCIM folder when Share is pressed.
 */
package com.garvozo.ubiomacpa;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Full-screen activity whose result code (9 for Menu, 1 for Exit) tells the caller which button
 * closed it.
 */
public class DlgApgReport extends AppCompatActivity {
    private TextView m_stsMenu, m_stsExit, m_stsShare, m_stsRotate;
    private ImageButton m_btnMenu, m_btnExit, m_btnShare, m_btnRotate;
    private ImageView m_imgApgReport, m_pcb;
    private Bitmap m_bitmap;
    /**
     * Earlier records of the current user, filled in file-name order by do_findHistory and read by
     * do_historyDisplay.
     */
    private LinkedList<CHeaderInfo> m_pList = new LinkedList<CHeaderInfo>();
    /**
     * Pixels per design unit on each axis, set once in onCreate and used by every placement and
     * drawing call; a 2560x1600 landscape screen gives 2.0 on both axes.
     */
    private float m_xRateUI = 0.0f, m_yRateUI = 0.0f;
    /**
     * Copied from the launching intent; only the value 1 makes do_drawData draw the result panels,
     * so a missing extra (default 0) gives the bare form with just the user line.
     */
    private int m_success = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg_apg_report);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        m_success = getIntent().getIntExtra("m_success", 0);
        // The design grid is always 1280 units wide, while the height divisor is 800 in landscape
        // and 2040 in portrait; a 1080x2040 portrait screen gives 0.84375 across and 1.0 down.
        Configuration config = getResources().getConfiguration();			// portrait, landscape
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
            m_xRateUI = (float)(displayMetrics.widthPixels)/1280;
            m_yRateUI = (float)(displayMetrics.heightPixels)/800;
        }else{
            m_xRateUI = (float)(displayMetrics.widthPixels)/1280;
            m_yRateUI = (float)(displayMetrics.heightPixels)/2040;
        }
        m_btnMenu = findViewById(R.id.m_btnMenu);
        m_btnExit = findViewById(R.id.m_btnExit);
        m_btnShare = findViewById(R.id.m_btnShare);
        m_btnRotate = findViewById(R.id.m_btnRotate);
        m_imgApgReport = findViewById(R.id.m_imgApgReport);
        m_pcb = findViewById(R.id.m_pcb);
        m_stsMenu = findViewById(R.id.m_stsMenu);
        m_stsExit = findViewById(R.id.m_stsExit);
        m_stsShare = findViewById(R.id.m_stsShare);
        m_stsRotate = findViewById(R.id.m_stsRotate);

        m_btnMenu.setOnClickListener(onMenu);
        m_btnExit.setOnClickListener(onExit);
        m_btnShare.setOnClickListener(onShare);
        m_btnRotate.setOnClickListener(onRotate);
        // Order matters: do_position sets m_pcb's max size, which do_drawData then uses as the
        // bitmap size, and do_findHistory must fill m_pList before do_historyDisplay reads it.
        do_position();
        do_findHistory();
        do_drawData();
    }

    /**
     * Places each view at fixed design coordinates scaled by the rate factors, skipping any view
     * that was not found. The two report views cover the full 1280x2040 grid, and the four buttons
     * sit in a row at y 50 with their captions 60 units lower.
     */
    private void do_position(){
        if (m_imgApgReport != null){
            m_imgApgReport.setX(0*m_xRateUI);
            m_imgApgReport.setY(0*m_yRateUI);
            ViewGroup.LayoutParams p = m_imgApgReport.getLayoutParams();
            p.width = (int)(1280*m_xRateUI);
            p.height = (int)(2040*m_yRateUI);
            m_imgApgReport.setLayoutParams(p);
        }
        if (m_pcb != null){
            m_pcb.setX(0*m_xRateUI);
            m_pcb.setY(0*m_yRateUI);
            // These max sizes double as the report bitmap's pixel size in do_drawData, e.g.
            // 1280x2040 pixels on a screen where both rates are 1.0.
            m_pcb.setMaxWidth((int)(1280*m_xRateUI));
            m_pcb.setMaxHeight((int)(2040*m_yRateUI));
        }
        if (m_btnShare != null){
            m_btnShare.setX(890*m_xRateUI);
            m_btnShare.setY(50*m_yRateUI);
            ViewGroup.LayoutParams p1 = m_btnShare.getLayoutParams();
            p1.width = (int)(60*m_xRateUI);
            p1.height = (int)(100*m_yRateUI);
            m_btnShare.setLayoutParams(p1);
        }
        if (m_stsShare != null){
            m_stsShare.setX(880*m_xRateUI);
            m_stsShare.setY(110*m_yRateUI);
            m_stsShare.setWidth((int)(80*m_xRateUI));
            m_stsShare.setHeight((int)(40*m_yRateUI));
            // Caption text size is given in raw pixels and follows the horizontal rate, so 20
            // units become 20 px at rate 1.0 and 40 px at rate 2.0.
            m_stsShare.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20*m_xRateUI);
        }
        if (m_btnMenu != null){
            m_btnMenu.setX(1010*m_xRateUI);
            m_btnMenu.setY(50*m_yRateUI);
            ViewGroup.LayoutParams p = m_btnMenu.getLayoutParams();
            p.width = (int)(60*m_xRateUI);
            p.height = (int)(100*m_yRateUI);
            m_btnMenu.setLayoutParams(p);
        }
        if (m_stsMenu != null){
            m_stsMenu.setX(1000*m_xRateUI);
            m_stsMenu.setY(110*m_yRateUI);
            m_stsMenu.setWidth((int)(80*m_xRateUI));
            m_stsMenu.setHeight((int) (40*m_yRateUI));
            m_stsMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20*m_xRateUI);
        }
        if (m_btnExit != null){
            m_btnExit.setX(1130*m_xRateUI);
            m_btnExit.setY(50*m_yRateUI);
            ViewGroup.LayoutParams p1 = m_btnExit.getLayoutParams();
            p1.width = (int)(60*m_xRateUI);
            p1.height = (int)(100*m_yRateUI);
            m_btnExit.setLayoutParams(p1);
        }
        if (m_stsExit != null) {
            m_stsExit.setX(1110*m_xRateUI);
            m_stsExit.setY(110*m_yRateUI);
            m_stsExit.setWidth((int) (100*m_xRateUI));
            m_stsExit.setHeight((int) (40*m_yRateUI));
            m_stsExit.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20*m_xRateUI);
        }
        if (m_btnRotate != null){
            m_btnRotate.setX(50*m_xRateUI);
            m_btnRotate.setY(50*m_yRateUI);
            ViewGroup.LayoutParams p1 = m_btnRotate.getLayoutParams();
            p1.width = (int)(60*m_xRateUI);
            p1.height = (int)(100*m_yRateUI);
            m_btnRotate.setLayoutParams(p1);
        }
        if (m_stsRotate != null){
            m_stsRotate.setX(40*m_xRateUI);
            m_stsRotate.setY(110*m_yRateUI);
            m_stsRotate.setWidth((int)(80*m_xRateUI));
            m_stsRotate.setHeight((int)(40*m_yRateUI));
            m_stsRotate.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20*m_xRateUI);
        }
    }

    /**
     * Builds the report bitmap in layers: the apgrpt drawable is stretched over the whole bitmap
     * as background, then text and panels go on top, then the bitmap is shown in m_pcb and saved
     * as temp.jpg.
     */
    private void do_drawData(){
        m_bitmap = Bitmap.createBitmap(m_pcb.getMaxWidth(), m_pcb.getMaxHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(m_bitmap);
        Paint p = new Paint();
        // If the drawable or its bitmap is null, the background stays transparent and drawing
        // continues on the empty bitmap.
        BitmapDrawable dr = (BitmapDrawable)getResources().getDrawable(R.drawable.apgrpt, null);
        if (dr != null) {
            Bitmap bmp = dr.getBitmap();
            if (bmp != null) {
                Rect rc = new Rect(0, 0, m_pcb.getMaxWidth(), m_pcb.getMaxHeight());
                c.drawBitmap(bmp, null, rc, null);
            }
        }
        // Only the left and top of rcName are used, and the top serves as the text baseline.
        RectF rcName = new RectF(80*m_xRateUI, 30*m_yRateUI, 580*m_xRateUI, 70*m_yRateUI);
        p.setColor(Color.BLACK);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(30*m_yRateUI);
        p.setAntiAlias(true);
        // The user line (name / sex / age with the stsSe suffix) is drawn only when
        // DlgMenu.m_bUserOk is set; userSex 1 selects the male string and any other value the
        // female one.
        if (DlgMenu.m_bUserOk)
            c.drawText(String.format("%s / %s / %d %s", DlgMenu.m_ui.userName, (DlgMenu.m_ui.userSex==1)? getString(R.string.stsMale):getString(R.string.stsFemale), DlgMenu.m_uAge, getString(R.string.stsSe)), rcName.left, rcName.top, p);

        // For a successful run the exam time is drawn top right, and each panel helper then draws
        // onto the same canvas in turn, reading its values from DlgMenu.
        if (m_success==1){
            String msg = String.format("%s", DlgMenu.m_csExamTime);
            p.setTypeface(Typeface.DEFAULT_BOLD);
            RectF rcResult;
            rcResult = new RectF(960*m_xRateUI,30*m_yRateUI,1260*m_xRateUI,70*m_yRateUI);
            c.drawText(msg, rcResult.left, rcResult.top, p);

            do_rateDisplay(c);
            do_ageJisDisplay(c);
            do_typeDisplay(c);
            do_bpmDisplay(c);
            do_apgDisplay(c);
            do_historyDisplay(c);
        }

        m_pcb.setImageBitmap(m_bitmap);
        // The cache file name is fixed, so each render overwrites the previous temp.jpg.
        do_saveCache(m_bitmap, "temp");
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named fileName.jpg in the app's external files
     * folder; failures are only logged, so the caller gets no sign of them.
     */
    private void do_saveCache(Bitmap bmp, String fileName){
        File path = new File(getExternalFilesDir(null), fileName + ".jpg");
        try {
            path.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
            fileOut.close();
        } catch (FileNotFoundException e) {
            Log.i("LOG", "(APGR)FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            Log.i("LOG", "(APGR)IOException : " + e.getMessage());
        }
    }

    /**
     * Saves the bitmap as fileName.jpg in the public DCIM folder, asks the media scanner to index
     * it, and reports the outcome with a toast. A false result from compress is turned into an
     * IOException, so it reaches the same failure toast and log as a file error.
     */
    private void do_saveGallery(Bitmap bmp, String fileName) {
        File path = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), fileName + ".jpg"
        );
        try {
            path.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(path);
            boolean saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
            fileOut.close();
            if (!saved) throw new IOException("JPEG not written");
            // let the media scanner pick up the new image
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(path)));
            Toast.makeText(this, String.format("%s(%s)", getString(R.string.msgImgSave), fileName), Toast.LENGTH_SHORT).show();
            Log.i("LOG", "(APGR) saveGalleryFile = " + path);
        } catch (FileNotFoundException e) {
            Toast.makeText(this, getString(R.string.msgImgFail), Toast.LENGTH_SHORT).show();
            Log.i("LOG", "(APGR)FileNotFoundException : " + e.getMessage());
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.msgImgFail), Toast.LENGTH_SHORT).show();
            Log.i("LOG", "(APGR)IOException : " + e.getMessage());
        }
    }

    /**
     * Draws DlgMenu.JNIgetSumRates as a whole percentage centred in a 100x35-unit box, e.g. 87.4
     * prints as 87%.
     */
    private void do_rateDisplay(Canvas c){
        Paint p = new Paint();
        RectF rcRate = new RectF(1135*m_xRateUI, 240*m_yRateUI , 1235*m_xRateUI, 275*m_yRateUI);
        p.setColor(Color.BLACK);
        p.setTypeface(Typeface.DEFAULT_BOLD);
        p.setTextSize(30 * m_yRateUI);
        p.setAntiAlias(true);
        double dRates = DlgMenu.JNIgetSumRates();
        int iSign = (dRates<0) ? -1 : (dRates==0)? 0 : 1;
        String msg = String.format("%.0f%%", dRates);
        Rect rcSize = new Rect();
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        // Centring: half the spare width goes to the left, and the baseline sits half the spare
        // height above the box bottom; a 35-pixel box with a 25-pixel glyph height puts the
        // baseline at top+30.
        float w = (float)(rcRate.width()-rcSize.width())/2;
        float h = (float)(rcRate.height()-rcSize.height())/2;
        c.drawText(msg, rcRate.left+w, rcRate.top+rcRate.height()-h, p);
    }

    /**
     * Always draws the exam-age bar. When the native age result is positive it also draws the age
     * gap as text, the result bar, and a marker circle in one of three columns.
     */
    private void do_ageJisDisplay(Canvas c){
        Paint p = new Paint();
        double dResult = DlgMenu.JNIgetApgAge();
        // apgAge backgound
        p.setColor(Color.argb(220, 97, 171, 0));
        // Exam-age bar length uses integer arithmetic: age 45 gives 45*672/100 = 302 units, so the
        // bar runs from 553 to 855.
        RectF rcAge = new RectF(553*m_xRateUI, 760*m_yRateUI, (553+(DlgMenu.m_examAge*672/100))*m_xRateUI, 790*m_yRateUI);
        c.drawRect(rcAge, p);
        if (dResult > 0) {
            // apgAge
            String msg;
            if (dResult == 0.0 || dResult > 100)
                msg = String.format("%s", " ");
            else
                msg = String.format("%+.0f", dResult-DlgMenu.m_examAge);
            RectF rcGap = new RectF(254 *m_xRateUI, 738*m_yRateUI, 388*m_xRateUI, 898*m_yRateUI);
            p.setColor(Color.argb(255, 159, 64, 85));
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(70 * m_yRateUI);
            p.setAntiAlias(true);
            Rect rcSize = new Rect();
            p.getTextBounds(msg, 0, msg.length(), rcSize);
            float w = (float)(rcGap.width()-rcSize.width())/2;
            float h = (float)(rcGap.height()-rcSize.height())/2;
            c.drawText(msg, rcGap.left+w, rcGap.top+rcGap.height()-h, p);
            // apgAge bar
            p.setColor(Color.argb(220, 255, 144, 0));
            // The result bar uses 670 units per 100 in floating point, so a result of 50 gives a
            // bar 335 units long starting at 553.
            RectF a = new RectF(553*m_xRateUI, 809*m_yRateUI, (float)((553+(dResult*670/100))*m_xRateUI), 839*m_yRateUI);
            c.drawRect(a, p);
            // circle
            RectF rcApg = a;
            double dDeltaAge = (dResult - DlgMenu.m_examAge);
            // The age gap picks the marker column: up to 5 goes to x 401.5, above 5 up to 20 to
            // 536.5, and above 20 to 674.5; a gap of 7.3 lands in the middle column.
            if (dDeltaAge <= 5)
                rcApg = new RectF(401.5f*m_xRateUI, 389*m_yRateUI, 401.5f*m_xRateUI+ 30*m_xRateUI, 389*m_yRateUI+ 30*m_yRateUI);
            else if (dDeltaAge > 5 && dDeltaAge <= 20)
                rcApg = new RectF(536.5f*m_xRateUI, 389*m_yRateUI, 536.5f*m_xRateUI+ 30*m_xRateUI, 389*m_yRateUI+ 30*m_yRateUI);
            else if (dDeltaAge > 20)
                rcApg = new RectF(674.5f*m_xRateUI, 389*m_yRateUI, 674.5f*m_xRateUI+ 30*m_xRateUI, 389*m_yRateUI+ 30*m_yRateUI);
            p.setColor(Color.argb(255, 235, 176, 74));
            c.drawArc(rcApg, 0, 360, true, p);
        }
    }

    /**
     * Draws the native type index three ways: a marker circle, a letter, and a thick frame around
     * one of seven boxes. Nothing is drawn for a negative index.
     */
    private void do_typeDisplay(Canvas c){
        Paint p = new Paint();
        RectF rcType = new RectF();
        int iResult = DlgMenu.JNIgetApgType();
        if (iResult >= 0) {
            // Indexes 0-1, 2-3 and 4-6 share the three marker columns at x 401.5, 536.5 and 674.5,
            // the same columns the age marker uses one row higher.
            switch (iResult) {
                case 0:
                case 1:
                    rcType = new RectF(401.5f * m_xRateUI, 530 * m_yRateUI, 401.5f * m_xRateUI + 30 * m_xRateUI, 530 * m_yRateUI + 30 * m_yRateUI);
                    break;
                case 2:
                case 3:
                    rcType = new RectF(536.5f * m_xRateUI, 530 * m_yRateUI, 536.5f * m_xRateUI + 30 * m_xRateUI, 530 * m_yRateUI + 30 * m_yRateUI);
                    break;
                case 4:
                case 5:
                case 6:
                    rcType = new RectF(674.5f * m_xRateUI, 530 * m_yRateUI, 674.5f * m_xRateUI + 30 * m_xRateUI, 530 * m_yRateUI + 30 * m_yRateUI);
                    break;
            }
            p.setColor(Color.argb(255, 235, 176, 74));
            c.drawArc(rcType, 0, 360, true, p);

            // The index maps to a letter by offset from 'A', so 2 prints C; do_findHistory stores
            // the type letter the same way.
            String msg = String.format("%c", (byte) ('A'+iResult));
            RectF rcGap = new RectF(254 *m_xRateUI, 900*m_yRateUI, 388*m_xRateUI, 1086*m_yRateUI);
            p.setColor(Color.argb(255, 159, 64, 85));
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(70 * m_yRateUI);
            p.setAntiAlias(true);
            Rect rcSize = new Rect();
            p.getTextBounds(msg, 0, msg.length(), rcSize);
            float w = (float)(rcGap.width()-rcSize.width())/2;
            float h = (float)(rcGap.height()-rcSize.height())/2;
            c.drawText(msg, rcGap.left+w, rcGap.top+rcGap.height()-h, p);
            // Seven boxes, each 118 units wide and starting at x 400, one per index; index 2
            // frames the box from 636 to 754.
            int iPos[][] = {{400,916,118,120}, {518,916,118,120}, {636,916,118,120}, {754,916,118,120},
                    {872,916,118,120}, {990,916,118,120}, {1108,916,118,120}};
            p.setColor(Color.argb(255, 154, 20, 45));
            p.setStrokeWidth(12);
            p.setStyle(Paint.Style.STROKE);
            RectF rc = new RectF(iPos[iResult][0]*m_xRateUI, iPos[iResult][1]*m_yRateUI,
                    (iPos[iResult][0]+iPos[iResult][2])*m_xRateUI, (iPos[iResult][1]+iPos[iResult][3])*m_yRateUI);
            c.drawRect(rc, p);
        }
    }

    /**
     * Draws the average HRV value and two bars on a scale where 40 sits at x 559 and each unit
     * spans 6.67 design units. Nothing is drawn unless the native average is positive.
     */
    private void do_bpmDisplay(Canvas c){
        Paint p = new Paint();
        CAvgBpm ab = DlgMenu.JNIgetAvgBpm();
        if (ab.avgHRV > 0) {
            String msg = String.format("%.0f", ab.avgHRV);
            RectF rcGap = new RectF(254 *m_xRateUI, 1087*m_yRateUI, 388*m_xRateUI, 1253*m_yRateUI);
            p.setColor(Color.argb(255, 159, 64, 85));
            p.setTypeface(Typeface.DEFAULT);
            p.setTextSize(70 * m_yRateUI);
            p.setAntiAlias(true);
            Rect rcSize = new Rect();
            p.getTextBounds(msg, 0, msg.length(), rcSize);
            float w = (float)(rcGap.width()-rcSize.width())/2;
            float h = (float)(rcGap.height()-rcSize.height())/2;
            c.drawText(msg, rcGap.left+w, rcGap.top+rcGap.height()-h, p);
            // avgHRV backgound
            int iAge = (DlgMenu.m_examAge/10)-1;
            iAge = (iAge<0) ? 0 : (iAge>5) ? 5 : iAge;
            double dMin = DlgMenu.g_time_stdr[iAge][0][0];
            double dMax = DlgMenu.g_time_stdr[iAge][0][1];
            p.setColor(Color.argb(220, 97, 171, 0));
            // The reference band runs from dMin to dMax on that scale; dMin 60 starts at
            // 559+20*6.67 = 692.4 units.
            RectF a = new RectF((559+(float)((dMin-40)*667/100))*m_xRateUI, 1120*m_yRateUI, (float)((559+((dMin-40)*667/100))+((dMax-dMin)*667/100))*m_xRateUI, 1150*m_yRateUI);
            c.drawRect(a, p);
            // avgHRV
            p.setColor(Color.argb(220, 255, 144, 0));
            // The measured band spans the native minHRV to maxHRV on the same scale as the
            // reference band, one row lower, so the two line up by position.
            RectF b = new RectF((559+(float)((ab.minHRV-40)*667/100))*m_xRateUI, 1172*m_yRateUI, (559+(float)((ab.minHRV-40)*667/100))*m_xRateUI + (float)((ab.maxHRV - ab.minHRV)*667/100)*m_xRateUI, 1202*m_yRateUI);
            c.drawRect(b, p);
        }
    }

    /**
     * Draws a small waveform chart in a 259x242-unit area at (965, 1366), then eight right-aligned
     * lines of peak differences and ratios read from DlgMenu over the same area.
     */
    private void do_apgDisplay(Canvas c){
        Paint p = new Paint();
        RectF rc = new RectF();

        Rect rcSize = new Rect();
        CVirPoint vp = new CVirPoint();
        long w = (long)(259*m_xRateUI);
        long h = (long)(242*m_yRateUI);
        long x = (long)(965*m_xRateUI);
        long y = (long)(1366*m_yRateUI);
        double x1 = 0;
        double y1 = 0.0;
        float fPosY;

        // vp holds the window and viewport extents and origins, with the viewport origin at the
        // vertical middle of the area; every graph point goes through its get_dev_x and get_dev_y
        // before drawing.
        vp.set_viewport_ext(w, -h);
        vp.set_window_ext(w, 2);
        vp.set_viewport_org(x, y+h/2);
        vp.set_window_org(x1, y1);
        p.setColor(Color.argb(255, 128, 128, 128));
        p.setStrokeWidth(3);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        // Grey zero line across the full chart width, drawn even when there are too few peaks for
        // the curve.
        c.drawLine(vp.get_dev_x(x1), vp.get_dev_y(y1), vp.get_dev_x(x1+w), vp.get_dev_y(y1), p);
        // The curve and its letter labels need more than one summed peak.
        if (DlgMenu.JNIgetSumPeaks() > 1) {
            p.setColor(Color.argb(255, 0, 53, 87));
            p.setTypeface(Typeface.DEFAULT_BOLD);
            p.setTextSize(15*m_yRateUI);
            p.setStyle(Paint.Style.FILL);
            Path path = new Path();
            // graph
            path.moveTo(vp.get_dev_x(x1), vp.get_dev_y(y1));
            // Ten points at x = w*j/10, using integer division on the long width. Points 3 to 7
            // take heights 1 and the four native peak sums and are labelled a to e; all other
            // points stay at 0.
            for (int j = 0; j < 10; j++) {
                x1 = w * j / 10;
                long devY;
                if (j == 3) {
                    devY = vp.get_dev_y(1);
                    String a = String.format("%s", "a");
                    // Each label box sits w/15 left of its point, is w/20 wide and h/10 tall, and
                    // starts at the point's device y.
                    RectF rca = new RectF(vp.get_dev_x(x1) - w / 15, devY, vp.get_dev_x(x1) - w / 15 + w / 20, devY + h / 10);
                    p.getTextBounds(a, 0, a.length(), rcSize);
                    float d1 = (float) (rca.width() - rcSize.width()) / 2;
                    float d2 = (float) (rca.height() - rcSize.height()) / 2;
                    c.drawText(a, rca.left + d1, rca.top + rca.height() - d2, p);
                } else if (j == 4) {
                    devY = vp.get_dev_y(DlgMenu.JNIgetMsumPeaks(0));
                    String a = String.format("%s", "b");
                    RectF rca = new RectF(vp.get_dev_x(x1)-w/15, devY, vp.get_dev_x(x1)-w/15+w/20, devY+h/10);
                    p.getTextBounds(a, 0, a.length(), rcSize);
                    float d1 = (float)(rca.width()-rcSize.width())/2;
                    float d2 = (float)(rca.height()-rcSize.height())/2;
                    c.drawText(a, rca.left+d1, rca.top+rca.height()-d2, p);
                } else if (j == 5) {
                    devY = vp.get_dev_y(DlgMenu.JNIgetMsumPeaks(1));
                    String a = String.format("%s", "c");
                    RectF rca = new RectF(vp.get_dev_x(x1)-w/15, devY, vp.get_dev_x(x1)-w/15+w/20, devY+h/10);
                    p.getTextBounds(a, 0, a.length(), rcSize);
                    float d1 = (float)(rca.width()-rcSize.width())/2;
                    float d2 = (float)(rca.height()-rcSize.height())/2;
                    c.drawText(a, rca.left+d1, rca.top+rca.height()-d2, p);
                } else if (j == 6) {
                    devY = vp.get_dev_y(DlgMenu.JNIgetMsumPeaks(2));
                    String a = String.format("%s", "d");
                    RectF rca = new RectF(vp.get_dev_x(x1)-w/15, devY, vp.get_dev_x(x1)-w/15+w/20, devY+h/10);
                    p.getTextBounds(a, 0, a.length(), rcSize);
                    float d1 = (float)(rca.width()-rcSize.width())/2;
                    float d2 = (float)(rca.height()-rcSize.height())/2;
                    c.drawText(a, rca.left+d1, rca.top+rca.height()-d2, p);
                } else if (j == 7) {
                    devY = vp.get_dev_y(DlgMenu.JNIgetMsumPeaks(3));
                    String a = String.format("%s", "e");
                    RectF rca = new RectF(vp.get_dev_x(x1)-w/15, devY, vp.get_dev_x(x1)-w/15+w/20, devY+h/10);
                    p.getTextBounds(a, 0, a.length(), rcSize);
                    float d1 = (float)(rca.width()-rcSize.width())/2;
                    float d2 = (float)(rca.height()-rcSize.height())/2;
                    c.drawText(a, rca.left+d1, rca.top+rca.height()-d2, p);
                } else
                    devY = vp.get_dev_y(0);

                path.lineTo(vp.get_dev_x(x1), devY);
            }
            // The path is drawn in stroke style, switched from the fill style the labels used.
            p.setStyle(Paint.Style.STROKE);
            p.setStrokeWidth(10);
            c.drawPath(path, p);
        }
        p.setColor(Color.BLACK);
        p.setTextSize(15*m_yRateUI);
        p.setTypeface(Typeface.DEFAULT);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        // Right-aligned text: x is the box's right edge minus the text width, and each row is h/10
        // tall starting at the chart's top.
        String msg = String.format("a-b : %+.02f ", DlgMenu.JNIgetMdisPeaks(0));
        rc = new RectF(x, y+h/10*0, x+w, y+h/10*1);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        msg = String.format("a-c : %+.02f ", DlgMenu.JNIgetMdisPeaks(1));
        rc = new RectF(x, y+h/10*1, x+w, y+h/10*2);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        msg = String.format("a-d : %+.02f ", DlgMenu.JNIgetMdisPeaks(2));
        rc = new RectF(x, y+h/10*2, x+w, y+h/10*3);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        msg = String.format("a-e : %+.02f ", DlgMenu.JNIgetMdisPeaks(3));
        rc = new RectF(x, y+h/10*3, x+w, y+h/10*4);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        // The ratio rows start at 6.5 row heights, leaving a gap of 2.5 rows after the fourth
        // difference row.
        msg = String.format("b/a : %+.02f ", DlgMenu.JNIgetMsumPeaks(0));
        rc = new RectF(x, y+h/10*6.5f, x+w, y+h/10*7.5f);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        msg = String.format("c/a : %+.02f ", DlgMenu.JNIgetMsumPeaks(1));
        rc = new RectF(x, y+h/10*7.5f, x+w, y+h/10*8.5f);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        msg = String.format("d/a : %+.02f ", DlgMenu.JNIgetMsumPeaks(2));
        rc = new RectF(x, y+h/10*8.5f, x+w, y+h/10*9.5f);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

        msg = String.format("e/a : %+.02f ", DlgMenu.JNIgetMsumPeaks(3));
        rc = new RectF(x, y+h/10*9.5f, x+w, y+h/10*10.5f);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        fPosY = (float)(rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.right-rcSize.width(), rc.top+rc.height()-fPosY, p);

    }

    /**
     * Draws up to the last five records of m_pList as numbered rows, then the row count and the
     * average gap between result age and exam age.
     */
    private void do_historyDisplay(Canvas c){
        Paint p = new Paint();
        p.setTextSize(25*m_yRateUI);
        p.setTypeface(Typeface.DEFAULT);
        RectF rc = new RectF();
        Rect rcSize = new Rect();

        CHeaderInfo ui = new CHeaderInfo();
        int iMaxSize = 5;	// only the last iMaxSize entries are shown
        int iMax = m_pList.size();
        int iLine=0;
        int iMaxLine=iMax;
        int iCntAge=0;	    // number of rows drawn
        double sumApgAge= 0;

        // iMaxLine counts down the surplus. With 8 records, the first three passes only decrement
        // it (8 to 5), and the records at indexes 3 to 7 become rows 1 to 5. iLine advances on
        // every pass, so it always equals i.
        for (int i=0 ; i<iMax ; i++){
            if (iMaxLine > iMaxSize)
                iMaxLine--;
            else {
                ui = m_pList.get(iLine);
                String msg = String.format("%d", ++iCntAge);
                // Rows are 43 units tall from y 1402, so row 3 spans 1488 to 1531.
                rc = new RectF(53 * m_xRateUI, (1402 + 43 * (iCntAge - 1)) * m_yRateUI, 122 * m_xRateUI, (1402 + 43 * iCntAge) * m_yRateUI);
                p.getTextBounds(msg, 0, msg.length(), rcSize);
                float w = (rc.width() - rcSize.width()) / 2;
                float h = (rc.height() - rcSize.height()) / 2;
                c.drawText(msg, rc.left + w, rc.top + rc.height() - h, p);

                msg = String.format("%s", ui.csExamTime);
                rc = new RectF(124 * m_xRateUI, (1402 + 43 * (iCntAge - 1)) * m_yRateUI, 491 * m_xRateUI, (1402 + 43 * iCntAge) * m_yRateUI);
                p.getTextBounds(msg, 0, msg.length(), rcSize);
                w = (rc.width() - rcSize.width()) / 2;
                h = (rc.height() - rcSize.height()) / 2;
                c.drawText(msg, rc.left + w, rc.top + rc.height() - h, p);

                // apgType already holds a letter byte set in do_findHistory, so %c prints it
                // directly.
                msg = String.format("%c", ui.apgType);
                rc = new RectF(495 * m_xRateUI, (1402 + 43 * (iCntAge - 1)) * m_yRateUI, 725 * m_xRateUI, (1402 + 43 * iCntAge) * m_yRateUI);
                p.getTextBounds(msg, 0, msg.length(), rcSize);
                w = (rc.width() - rcSize.width()) / 2;
                h = (rc.height() - rcSize.height()) / 2;
                c.drawText(msg, rc.left + w, rc.top + rc.height() - h, p);

                msg = String.format("%+.0f", ui.apgAge - ui.examAge);
                rc = new RectF(727 * m_xRateUI, (1402 + 43 * (iCntAge - 1)) * m_yRateUI, 937 * m_xRateUI, (1402 + 43 * iCntAge) * m_yRateUI);
                p.getTextBounds(msg, 0, msg.length(), rcSize);
                w = (rc.width() - rcSize.width()) / 2;
                h = (rc.height() - rcSize.height()) / 2;
                c.drawText(msg, rc.left + w, rc.top + rc.height() - h, p);
                sumApgAge += (ui.apgAge - ui.examAge);
            }
            iLine++;
        }

        String msg = String.format("%d", iCntAge);
        rc = new RectF(440*m_xRateUI, 1320* m_yRateUI, 490*m_xRateUI, 1352*m_yRateUI);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        float w = (rc.width()-rcSize.width())/2;
        float h = (rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.left+w, rc.top+rc.height()-h, p);

        // The average covers drawn rows only; with no rows a blank is drawn in place of a division
        // by zero.
        if (iCntAge > 0) msg = String.format("%+.0f", sumApgAge/iCntAge);
        else msg = String.format("%s", " ");
        rc = new RectF(790*m_xRateUI, 1320* m_yRateUI, 950*m_xRateUI, 1352*m_yRateUI);
        p.getTextBounds(msg, 0, msg.length(), rcSize);
        w = (rc.width()-rcSize.width())/2;
        h = (rc.height()-rcSize.height())/2;
        c.drawText(msg, rc.left+w, rc.top+rc.height()-h, p);
    }

    /**
     * Scans the app's "work" folder in name order for .ppg files of the current user. It keeps
     * those whose header matches the user's sex, age and phone, runs each through the native
     * loader to fill in result age, type letter and average HRV, and appends it to m_pList.
     */
    private void do_findHistory(){
        String RootDir = this.getExternalFilesDir("work").getAbsolutePath();
        File path = new File(this.getExternalFilesDir("work").getAbsolutePath());
        File[] files = path.listFiles();
        // Sorting Files gives name order, so the scan stops at DlgMenu.m_csFile once it is
        // reached.
        Arrays.sort(files);
        CHeaderInfo hui = new CHeaderInfo();
        CFileInfo info = new CFileInfo();
        m_pList.clear();

        for (int i = 0; i < files.length; i++) {
            String file = files[i].getName();
            // The name is split on the last '.' for the type and on the first '_' for the user
            // name; a name like name_x.ppg gives ppg and name.
            String type = file.substring(file.lastIndexOf(".") + 1);
            String uid = file.substring(0, file.indexOf("_"));
            if (type.equals("ppg") && uid.equals(DlgMenu.m_ui.userName)) {
                hui = info.do_LoadHeader(RootDir+"/"+file);
                if (hui.userSex == DlgMenu.m_ui.userSex){
                    if (hui.userAge == DlgMenu.m_ui.userAge) {
                        if (hui.userPhone.equals(DlgMenu.m_ui.userPhone)) {
                            // The native side is reset and fed this file's bytes before its
                            // results are copied into hui.
                            DlgMenu.JNIinitHrv();
                            byte[] bytes = new CByteManager().StringToNbytes(RootDir+"/"+file);
                            DlgMenu.JNIloadPcmJava(bytes);
                            hui.apgAge = DlgMenu.JNIgetApgAge();
                            hui.apgType = (byte)('A'+DlgMenu.JNIgetApgType());
                            hui.avgHRV = DlgMenu.JNIgetAvgBpm().avgHRV;
                            m_pList.add(hui);
                            // The break comes after the add, so a matching current exam file ends
                            // up as the last entry of m_pList.
                            if (file.equals(DlgMenu.m_csFile)) {
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Requests the orientation opposite to the current one.
     */
    private View.OnClickListener onRotate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Configuration config = getResources().getConfiguration();			// portrait, landscape
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    private View.OnClickListener onMenu = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // Result 9 tells the caller Menu was chosen, while Exit returns 1.
            setResult(9);
            finish();
        }
    };

    private View.OnClickListener onExit = new View.OnClickListener() {
        @Override public void onClick(View v) {
            setResult(1);
            finish();
        }
    };

    private View.OnClickListener onShare = new View.OnClickListener() {
        // Saves the bitmap last rendered by do_drawData, named after the current exam file.
        @Override public void onClick(View v) {
            // save the rendered report to the gallery
            do_saveGallery(m_bitmap, DlgMenu.m_csFile);
        }
    };
}
