/*
 * Runs a timed stress measurement on a full-screen page and draws its live results. Start switches
 * the native analysis online and begins three Handler loops on the main thread. A 5 ms loop drains
 * bytes that DlgMenu pushes into m_iqueue and feeds them to JNIonAdc. A 10 ms loop redraws the
 * pulse waveform, and a 1 s loop redraws the time, rate, bpm, HRV, ANS, age and type panels. After
 * LIMIT_APG ticks it freezes the age and type and writes a .ppg record; after LIMIT_STRESS native
 * seconds it stops, writes a .hrv record and opens the report with m_success set to 1.
 */
package com.garvozo.ubiomacpa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * Implements DlgMenu.cppCallback so that DlgMenu delivers received bytes and connection status
 * here. It is registered in onCreate and unregistered in the onMenu listener.
 */
public class DlgStress extends AppCompatActivity implements DlgMenu.cppCallback{

    /**
     * Each Handler uses one START/REPEAT/STOP triple. START removes any pending REPEAT before
     * posting one, so pressing Start twice never runs two loops. STOP removes the pending REPEAT,
     * which ends that loop.
     */
    private static final int SEC1_TIMER_START = 100;
    private static final int SEC1_TIMER_REPEAT = 101;
    private static final int SEC1_TIMER_STOP = 102;
    private static final int PPG_TIMER_START = 200;
    private static final int PPG_TIMER_REPEAT = 201;
    private static final int PPG_TIMER_STOP = 202;
    private static final int DATA_TIMER_START = 300;
    private static final int DATA_TIMER_REPEAT = 301;
    private static final int DATA_TIMER_STOP = 302;

    /**
     * Counts the 1 s REPEAT messages handled since the last start. SEC1_TIMER_START, onStop and
     * do_reset set it to 0, and it is compared against DlgMenu.LIMIT_APG.
     */
    private int m_nTicks = 0;
    private TimerHandler sec1Timer = null;
    private PpgHandler ppgTimer = null;
    private DataHandler dataTimer = null;

    /**
     * Byte FIFO shared by onTransferData, which appends, and getHIDdata_protocol, which drains. It
     * is created with capacity 15000 in do_init.
     */
    private CByteQueue m_iqueue;
    private ImageView m_imgStress;

    /**
     * Views looked up in onCreate. The m_pcb* ImageViews receive freshly drawn bitmaps on every
     * refresh. The m_sts* and m_seT* TextViews are only sized and placed by do_position.
     */
    private Button m_btnExit;
    private ImageButton m_btnMenu;
    private ImageButton m_btnStart;
    private ImageButton m_btnStop;
    private ImageButton m_btnResult;
    private ImageView m_pcbRate;
    private ImageView m_pcbTime;
    private ImageView m_pcbPpg;
    private ImageView m_pcbHrv;
    private ImageView m_pcbAns;
    private ImageView m_pcbType;
    private ImageView m_pcbBpm;
    private ImageView m_pcbAgeJis;
    private ImageView m_pcbAgeStd;
    private ImageView m_pcbAgeGrp;

    private TextView m_stsConn;
    private TextView m_stsName;
    private TextView m_stsMenu;
    private TextView m_stsStart;
    private TextView m_stsStop;
    private TextView m_stsResult;
    private TextView m_seTstress;
    private TextView m_seTppg;
    private TextView m_seTppgtip;
    private TextView m_seTans;
    private TextView m_seTanstip;
    private TextView m_seThrv;
    private TextView m_seThrvtip;
    private TextView m_seTtype;
    private TextView m_seTgood;
    private TextView m_seTbad;
    private TextView m_seTstd;
    private TextView m_seTgrp;
    private TextView m_seTjisu;
    private TextView m_seTavghr;
    private TextView m_seTtime;
    private TextView m_seTtimetip1;
    private TextView m_seTrate;
    private TextView m_seTratetip;

    /**
     * Created on the first Result click and reused on later clicks.
     */
    private Intent m_pDlgStressReport ;

    /**
     * Stays true until the 1 s loop takes its one-time age/type snapshot. While true, the age
     * panel shows the live native age; afterwards it shows the frozen m_age.
     */
    private boolean m_apgCheck;
    private int m_age;
    private int m_type;

    /**
     * Last connection status seen, where 1 means connected. onStart refuses to begin while it is
     * 0.
     */
    private int m_connect = 0;
    /**
     * Set to 1 only when a timed run reaches LIMIT_STRESS; otherwise 0. It is passed to the report
     * as the "m_success" extra.
     */
    private int m_success = 0;

    /**
     * Start and end sounds, created in onCreate and released in onDestroy.
     */
    private MediaPlayer startWav;
    private MediaPlayer stopWav;

    /**
     * Bytes are queued only while the native side reports online, so anything that arrives before
     * Start or after Stop is dropped. The queue count is logged on every call, including dropped
     * ones.
     */
    @Override
    public void onTransferData(byte[] data, int length) {
        if(DlgMenu.JNIisOnline() == true)
        {
            for(int k = 0 ; k < length; k++){
                m_iqueue.add(data[k]);
            }
        }
        Log.i("LOG","(STRESS) qCnt = "+m_iqueue.get_count());
    }

    /**
     * Logs the status and hands it to do_connectDisplay, which updates the label.
     */
    @Override
    public void onTransferStatus(int status) {
        Log.i("LOG","(STRESS) Connect Status = "+status);
        do_connectDisplay(status);
    }


    /**
     * Posts through runOnUiThread so the label and m_connect change on the main thread, where
     * onStart reads m_connect. Status 1 shows the connected text in white; any other value shows
     * the disconnected text in red.
     */
    private void do_connectDisplay(final int status){
        DlgStress.this.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                m_connect = status;
                if( status == 1){
                    m_stsConn.setText(R.string.msgBLEconn);
                    m_stsConn.setTextColor(Color.WHITE);
                } else {
                    m_stsConn.setText(R.string.msgBLEdiscon);
                    m_stsConn.setTextColor(Color.RED);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 9 from the launched activity closes this screen too, through the same path
        // as the menu button.
        if(resultCode == 9) // 종료
            m_btnMenu.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they would return
        // null.
        setContentView(R.layout.activity_dlg_stress);
        // The page goes full screen, and the screen is kept on so it does not sleep during a
        // measurement of up to LIMIT_STRESS seconds.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_imgStress = findViewById(R.id.m_imgStress);
        m_imgStress.setImageResource(R.drawable.stress);
        m_stsConn = findViewById(R.id.m_stsConn);
        m_stsName = findViewById(R.id.m_stsName);
        m_btnMenu = findViewById(R.id.m_btnMenu);
        m_btnExit = findViewById(R.id.m_btnExit);
        m_btnStart = findViewById(R.id.m_btnStart);
        m_btnStop = findViewById(R.id.m_btnStop);
        m_btnResult = findViewById(R.id.m_btnResult);
        m_pcbRate = findViewById(R.id.m_pcbRate);
        m_pcbTime = findViewById(R.id.m_pcbTime);
        m_pcbPpg = findViewById(R.id.m_pcbPpg);
        m_pcbHrv = findViewById(R.id.m_pcbHrv);
        m_pcbAns = findViewById(R.id.m_pcbAns);
        m_pcbType = findViewById(R.id.m_pcbType);
        m_pcbBpm = findViewById(R.id.m_pcbBpm);
        m_pcbAgeJis = findViewById(R.id.m_pcbAgeJis);
        m_pcbAgeStd = findViewById(R.id.m_pcbAgeStd);
        m_pcbAgeGrp = findViewById(R.id.m_pcbAgeGrp);
        m_seTstress = findViewById(R.id.m_seTstress);
        m_seTppg = findViewById(R.id.m_seTppg);
        m_seTppgtip = findViewById(R.id.m_seTppgtip);
        m_seTans = findViewById(R.id.m_seTans);
        m_seTanstip = findViewById(R.id.m_seTanstip);
        m_seThrv = findViewById(R.id.m_seThrv);
        m_seThrvtip = findViewById(R.id.m_seThrvtip);
        m_seTtype = findViewById(R.id.m_seTtype);
        m_seTgood = findViewById(R.id.m_seTgood);
        m_seTbad = findViewById(R.id.m_seTbad);
        m_seTstd = findViewById(R.id.m_seTstd);
        m_seTgrp = findViewById(R.id.m_seTgrp);
        m_seTjisu = findViewById(R.id.m_seTjisu);
        m_seTavghr = findViewById(R.id.m_seTavghr);
        m_seTtime = findViewById(R.id.m_seTtime);
        m_seTtimetip1 = findViewById(R.id.m_seTtimetip1);
        m_seTrate = findViewById(R.id.m_seTrate);
        m_seTratetip = findViewById(R.id.m_seTratetip);
        m_stsStart = findViewById(R.id.m_stsStart);
        m_stsStop = findViewById(R.id.m_stsStop);
        m_stsResult = findViewById(R.id.m_stsResult);
        m_stsMenu = findViewById(R.id.m_stsMenu);

        // Exit and Menu share one listener, so both stop a running test before leaving.
        m_btnExit.setOnClickListener(onMenu);
        m_btnMenu.setOnClickListener(onMenu);
        m_btnStart.setOnClickListener(onStart);
        m_btnStop.setOnClickListener(onStop);
        m_btnResult.setOnClickListener(onResult);

        startWav = MediaPlayer.create(getApplicationContext(), R.raw.start);
        stopWav = MediaPlayer.create(getApplicationContext(), R.raw.end);

        // Must run after every view is found. It sets the max widths and heights that the draw
        // methods later read to size their bitmaps.
        do_position();

        // The Handlers are built here on the main thread, so they bind to its Looper and every
        // loop body runs on the UI thread. do_init runs last because it reads the connection state
        // and resets the counters.
        DlgMenu.registerCallback(this);
        sec1Timer = new TimerHandler();
        ppgTimer = new PpgHandler();
        dataTimer = new DataHandler();
        do_init();
    }

    /**
     * Stops all three loops, then clicks Menu so a running test is stopped and the callback is
     * unregistered, and then releases both MediaPlayers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sec1Timer.sendEmptyMessage(SEC1_TIMER_STOP);
        ppgTimer.sendEmptyMessage(PPG_TIMER_STOP);
        dataTimer.sendEmptyMessage(DATA_TIMER_STOP);
        m_btnMenu.performClick();
        startWav.release();
        stopWav.release();
        Log.i("LOG", "(STRESS) unregister callback");
    }

    /**
     * Allocates a fresh 15000-byte queue and creates the native stress object. It then shows the
     * user line, shows the connection state DlgMenu already holds, and clears the run counters.
     */
    private void do_init(){
        m_iqueue = new CByteQueue(15000);
        DlgMenu.JNIcreateCHrvStress();
        do_nameDisplay();
        do_connectDisplay(DlgMenu.m_connect);
        do_reset();
    }

    /**
     * Puts the per-run state back to its defaults: no ticks, live age display, no frozen age or
     * type, and not successful.
     */
    private void do_reset(){
        m_nTicks = 0;
        m_apgCheck = true;
        m_age = 0;
        m_type = 0;
        m_success = 0;
    }

    /**
     * No framing is applied: once at least 3 bytes are queued, it removes every queued byte in
     * FIFO order into one array and passes the whole array to JNIonAdc. For example, with 7 bytes
     * queued, all 7 are removed and sent. With only 2 queued, nothing is removed and they wait for
     * the next 5 ms tick.
     */
    private void getHIDdata_protocol(){
        long qCnt = m_iqueue.get_count();
        if(qCnt < 3) return;
        byte[] data = new byte[(int)qCnt];

        for(int k = 0 ; k < qCnt; k++){
            data[k] = m_iqueue.del(0);
        }
        DlgMenu.JNIonAdc(data, (int)qCnt);
    }

    private void getBLEdata_protocol(){
        long qCnt = m_iqueue.get_count();
        if(qCnt < (3+4)) return;

        byte[] data = new byte[1024];
        int len;

        while(qCnt > 0) {
            // frame: 0x22, 'r' (0x72), count, count*3 data bytes, one trailing byte (0x23)
            int nSTX = m_iqueue.scanPos(DlgMenu.STX);
            int nETX = m_iqueue.scanPos(DlgMenu.ETX);

            if(nSTX >= 0 && nETX >= 0 && m_iqueue.get_at(nSTX+1) == DlgMenu.CMD_R && m_iqueue.get_at(nSTX+2)*3 <= (qCnt-4-nSTX)) {
                for(int k = 0 ; k < nSTX; k++) {
                    byte ch = m_iqueue.del(0);
                    qCnt--;
                    Log.i("LOG", "(STRESS)stx pop = "+ch+" index = "+k);
                }
                if (qCnt < (3+4)) return;

                if(m_iqueue.get_at(0) == DlgMenu.STX && m_iqueue.get_at(1) == DlgMenu.CMD_R) {
                    m_iqueue.del(0);
                    m_iqueue.del(0);
                    len = m_iqueue.del(0);
                    qCnt--; qCnt--; qCnt--;

                    for(int i = 0 ; i < len*3; i++){
                        data[i] = m_iqueue.del(0);
                        qCnt--;
                    }
                    m_iqueue.del(0);
                    qCnt--;

                    DlgMenu.JNIonAdc(data, len*3);
                    continue;
                }
                for(int k = 0 ; k <= nETX; k++) {
                    byte ch = m_iqueue.del(0);
                    qCnt--;
                    Log.i("LOG", "(STRESS)etx pop = "+ch+" index = "+k);
                }
                continue;
            }
            if(nSTX >= 0 && nETX >= 0 && m_iqueue.get_at(nSTX+1) != DlgMenu.CMD_R) {
                for(int k = 0 ; k <= nETX; k++) {
                    byte ch = m_iqueue.del(0);
                    Log.i("LOG", "(STRESS)no CMD_R pop = "+ch+" index = "+k);
                }
            }
            break;
        }
    }

    /**
     * Writes a 256-byte user/result record with native PPG data through JNIsavePcmJava. The path
     * is the app's "work" directory plus <userName>_YYYYMMDD_HHMMSS.ppg, taken from
     * DlgMenu.m_examTime, which onStart stamps.
     */
    private void do_savePcm(){
        String work = getExternalFilesDir("work").getAbsolutePath();
        // Calendar.MONTH counts from 0, hence the +1. A March exam stores 2 and formats as "03".
        String dataname = String.format("%s/%s_%04d%02d%02d_%02d%02d%02d.ppg",
                work, DlgMenu.m_ui.userName,
                DlgMenu.m_examTime.get(Calendar.YEAR), DlgMenu.m_examTime.get(Calendar.MONTH)+1, DlgMenu.m_examTime.get(Calendar.DAY_OF_MONTH),
                DlgMenu.m_examTime.get(Calendar.HOUR_OF_DAY), DlgMenu.m_examTime.get(Calendar.MINUTE), DlgMenu.m_examTime.get(Calendar.SECOND));

        CByteManager byMan = new CByteManager();
        byte[] pFilePath = byMan.StringToNbytes(dataname);
        Log.i("LOG", "(STRESS) saveData  "+dataname);

        byte[] saveRef = new byte[256];

        CUserInfoX cui = new CUserInfoX();

        cui.userName = byMan.StringToBytes(DlgMenu.m_ui.userName);
        Log.i("LOG","(APG) Name = "+DlgMenu.byteToHexString(cui.userName)+"(len)"+cui.userName.length);

        // Age and sex are written as little-endian 4-byte ints, while the two doubles below are
        // written big-endian. Any reader of the file must use the same byte orders.
        cui.userAge = byMan.IntToBytes(DlgMenu.m_ui.userAge, DlgMenu.LITTLE_END);
        cui.userSex = byMan.IntToBytes(DlgMenu.m_ui.userSex, DlgMenu.LITTLE_END);
        cui.apgAGE = byMan.DoubleToBytes(DlgMenu.JNIgetApgAge(), DlgMenu.BIG_END);
        // The native type index becomes a letter: 0 gives 'A', 2 gives 'C'.
        cui.apgTYPE[0] = (byte)('A' + DlgMenu.JNIgetApgType());
        cui.dummy = byMan.StringToBytes("       ");
        cui.avgHRV = byMan.DoubleToBytes(DlgMenu.JNIgetAvgHRV(), DlgMenu.BIG_END);
        cui.userPhone = byMan.StringToBytes(DlgMenu.m_ui.userPhone);
        cui.dummy2= byMan.StringToBytes("  ");

        // Record layout: name at 0x00, age at 0x20, sex at 0x24, age result double at 0x28, type
        // letter at 0x30, 7 spaces at 0x31, average HRV double at 0x38 and phone from 0x40. Bytes
        // not written stay 0.
        System.arraycopy(cui.userName, 0, saveRef, 0x00, cui.userName.length);
        System.arraycopy(cui.userAge, 0, saveRef, 0x20, 4);
        System.arraycopy(cui.userSex, 0, saveRef, 0x24, 4);
        System.arraycopy(cui.apgAGE, 0, saveRef, 0x28, 8);
        System.arraycopy(cui.apgTYPE, 0, saveRef, 0x30, 1);
        System.arraycopy(cui.dummy, 0, saveRef, 0x31, 7);
        System.arraycopy(cui.avgHRV, 0, saveRef, 0x38, 8);
        System.arraycopy(cui.userPhone, 0, saveRef, 0x40, cui.userPhone.length);

        Log.i("LOG","(APG) Data = "+DlgMenu.byteToHexString(saveRef));
        DlgMenu.JNIsavePcmJava(pFilePath, saveRef);
    }

    /**
     * Writes the same 256-byte layout as do_saveHrv's .ppg counterpart, but to a .hrv file. The
     * 0x28 slot holds the stress level and the type slot holds a space. It then publishes the file
     * name, display time and exam age in DlgMenu statics for other screens.
     */
    private void do_saveHrv(){
        String work = getExternalFilesDir("work").getAbsolutePath();
        String dataname = String.format("%s/%s_%04d%02d%02d_%02d%02d%02d.hrv",
                work, DlgMenu.m_ui.userName,
                DlgMenu.m_examTime.get(Calendar.YEAR), DlgMenu.m_examTime.get(Calendar.MONTH)+1, DlgMenu.m_examTime.get(Calendar.DAY_OF_MONTH),
                DlgMenu.m_examTime.get(Calendar.HOUR_OF_DAY), DlgMenu.m_examTime.get(Calendar.MINUTE), DlgMenu.m_examTime.get(Calendar.SECOND));
        // csFile is the bare file name without the directory; csExamTime is the same moment in
        // YYYY/MM/DD HH:MM:SS form.
        String csFile = String.format("%s_%04d%02d%02d_%02d%02d%02d.hrv",
                DlgMenu.m_ui.userName,
                DlgMenu.m_examTime.get(Calendar.YEAR), DlgMenu.m_examTime.get(Calendar.MONTH)+1, DlgMenu.m_examTime.get(Calendar.DAY_OF_MONTH),
                DlgMenu.m_examTime.get(Calendar.HOUR_OF_DAY), DlgMenu.m_examTime.get(Calendar.MINUTE), DlgMenu.m_examTime.get(Calendar.SECOND));
        String csExamTime = String.format("%04d/%02d/%02d %02d:%02d:%02d",
                DlgMenu.m_examTime.get(Calendar.YEAR), DlgMenu.m_examTime.get(Calendar.MONTH)+1, DlgMenu.m_examTime.get(Calendar.DAY_OF_MONTH),
                DlgMenu.m_examTime.get(Calendar.HOUR_OF_DAY), DlgMenu.m_examTime.get(Calendar.MINUTE), DlgMenu.m_examTime.get(Calendar.SECOND));

        CByteManager byMan = new CByteManager();
        byte[] pFilePath = byMan.StringToNbytes(dataname);

        byte[] saveRef = new byte[256];

        CUserInfoX cui = new CUserInfoX();

        cui.userName = byMan.StringToBytes(DlgMenu.m_ui.userName);
        cui.userAge = byMan.IntToBytes(DlgMenu.m_ui.userAge, DlgMenu.LITTLE_END);
        cui.userSex = byMan.IntToBytes(DlgMenu.m_ui.userSex, DlgMenu.LITTLE_END);
        // The result reference is set from sex and age before it is read back, so stressLevel
        // reflects this user.
        DlgMenu.JNIsetResultRef(DlgMenu.m_ui.userSex, DlgMenu.m_uAge);
        CResultRef ref = DlgMenu.JNIgetResultRef();

        cui.apgAGE = byMan.DoubleToBytes(ref.stressLevel, DlgMenu.BIG_END);   // Stress 레벨
        Log.i("LOG","(STRESS) stress = "+ref.stressLevel);
        cui.apgTYPE[0] = ' ';
        cui.dummy = byMan.StringToBytes("       ");
        cui.avgHRV = byMan.DoubleToBytes(DlgMenu.JNIgetAvgHRV(), DlgMenu.BIG_END); // AvgHRV값
        cui.userPhone = byMan.StringToBytes(DlgMenu.m_ui.userPhone);
        cui.dummy2= byMan.StringToBytes("  ");

        System.arraycopy(cui.userName, 0, saveRef, 0x00, cui.userName.length);
        System.arraycopy(cui.userAge, 0, saveRef, 0x20, 4);
        System.arraycopy(cui.userSex, 0, saveRef, 0x24, 4);
        System.arraycopy(cui.apgAGE, 0, saveRef, 0x28, 8);
        System.arraycopy(cui.apgTYPE, 0, saveRef, 0x30, 1);
        System.arraycopy(cui.dummy, 0, saveRef, 0x31, 7);
        System.arraycopy(cui.avgHRV, 0, saveRef, 0x38, 8);
        System.arraycopy(cui.userPhone, 0, saveRef, 0x40, cui.userPhone.length);
        Log.i("LOG","(STR) Data = "+DlgMenu.byteToHexString(saveRef));
        DlgMenu.JNIsaveHrvJava(pFilePath, saveRef);

        DlgMenu.m_csFile = csFile;
        DlgMenu.m_csExamTime = csExamTime;
        DlgMenu.m_examAge = DlgMenu.m_uAge;
    }

    /**
     * Draws the rate bar and its percentage from JNIgetRate(true). The bar width is 307 design
     * pixels times rate/60, so 60 fills the panel. For example, rate 30 gives 153.5 design pixels
     * scaled by m_xRateUI.
     */
    private void do_rateDisplay(){
        int h;
        double rate = DlgMenu.JNIgetRate(true);
        // This clamped copy, limited to 0..20, only chooses the colour: red below 4, orange
        // otherwise.
        double w = rate>20.0?20.0:rate<0.0?0.0:rate;

        Bitmap bm = Bitmap.createBitmap(m_pcbRate.getMaxWidth(), m_pcbRate.getMaxHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        if(w < 4.0){
            paint.setColor(Color.argb(240,255,00,00));
        } else {
            paint.setColor(Color.argb(240,255,114,00));
        }
        // w is reassigned to the bar's width in view pixels, which is used to centre the text.
        w = m_pcbRate.getMaxWidth()*(float)rate/60.0f;
        h = m_pcbRate.getMaxHeight();

        canvas.drawRect(new RectF(0,0,307*DlgMenu.m_xRateUI*(float)rate/60.0f,m_pcbRate.getMaxHeight()),paint);
        paint.setColor(Color.argb(240,255,255,255));
        paint.setTextSize(h-10.0f);
        paint.setAntiAlias(true);

        String str = String.format("%.0f%%", rate);
        Rect bounds = new Rect();
        paint.getTextBounds(str,0,str.length(), bounds);

        // With rate 0 no text is drawn. Text wider than the bar is left-aligned at x=0; otherwise
        // it is centred inside the bar. The baseline h-(h-textHeight)/2 centres it vertically.
        if(rate>0){
            if(bounds.width() > w)
                canvas.drawText(str,0,(float)h-((float)h-(float)bounds.height())/2,paint);
            else
                canvas.drawText(str, ((float)w-(float)bounds.width())/2,(float)h-(((float)h-(float)bounds.height())/2),paint);
        }
        m_pcbRate.setImageBitmap(bm);
    }

    /**
     * Shows name / sex / age. userSex 1 is shown as male and any other value as female.
     */
    private void do_nameDisplay(){
        String str = String.format("%s / %s / %d %s",
                DlgMenu.m_ui.userName, DlgMenu.m_ui.userSex==1?getString(R.string.stsMale):getString(R.string.stsFemale),
                DlgMenu.m_uAge, getString(R.string.stsSe));
        m_stsName.setText(str);
    }

    /**
     * Draws the elapsed-time bar, whose fill is secs/LIMIT_STRESS of 307 design pixels, labelled
     * mm:ss. For example, 125 seconds prints "02:05". Nothing is redrawn while JNIgetSecs is 0 or
     * less.
     */
    private void do_timeDisplay(){
        double w;
        int h;
        int secs = DlgMenu.JNIgetSecs();

        if(secs > 0) {
            Bitmap bm = Bitmap.createBitmap(m_pcbTime.getMaxWidth(), m_pcbTime.getMaxHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            paint.setColor(Color.argb(240,1,80,172));
            w = m_pcbTime.getMaxWidth() * secs / DlgMenu.LIMIT_STRESS;
            h = m_pcbTime.getMaxHeight();

            canvas.drawRect(new RectF(0, 0, 307 * DlgMenu.m_xRateUI * (float) secs / DlgMenu.LIMIT_STRESS, m_pcbTime.getMaxHeight()), paint);
            paint.setColor(Color.argb(240,255,255,255));
            paint.setTextSize(h - 10.0f);
            paint.setAntiAlias(true);

            String str = String.format("%02d:%02d", secs / 60, secs % 60);
            Rect bounds = new Rect();
            paint.getTextBounds(str, 0, str.length(), bounds);

            if (bounds.width() > w)
                canvas.drawText(str, 0, (float) h - ((float) h - (float) bounds.height()) / 2, paint);
            else
                canvas.drawText(str, ((float) w - (float) bounds.width()) / 2, (float) h - (((float) h - (float) bounds.height()) / 2), paint);
            m_pcbTime.setImageBitmap(bm);
        }
    }

    /**
     * Draws the pulse waveform as a sweep: one pixel column per sample, with the newest page
     * starting at the left edge. The drawing is skipped until JNIgetMadcLen reports at least 2
     * samples.
     */
    private void do_ppgDisplay(){
        if(DlgMenu.JNIgetMadcLen() < 2) return;

        int i = 0 , j, k;
        long w = m_pcbPpg.getMaxWidth();
        long h = m_pcbPpg.getMaxHeight();
        double rrmax = DlgMenu.JNIgetRRMax();
        double rrmin = DlgMenu.JNIgetRRMin();
        double rrterm = Math.abs(rrmax-rrmin);
        CVirPoint gvp = new CVirPoint();

        // A negative viewport height with its origin at the bottom flips y, so larger values plot
        // higher. The window spans w samples by rrmax-rrmin, and each sample is offset by rrmin so
        // rrmin sits on the bottom edge.
        gvp.set_viewport_ext(w+1,h*-1-1);
        gvp.set_window_ext(w,rrterm);
        gvp.set_viewport_org(0,h+0);
        gvp.set_window_org(0.0,0.0);

        Bitmap bm = Bitmap.createBitmap(m_pcbPpg.getMaxWidth(), m_pcbPpg.getMaxHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.argb(240,255,255,0));
        paint.setStrokeWidth(4.0f);
        long dx = 0, dy = 0, odx = 0, ody = 0;
        boolean start = false;

        // k is the start of the current page, the largest multiple of w not above the length. With
        // 1500 samples and w=1000, k=1000; with 600 samples, k=0.
        if(DlgMenu.JNIgetMadcLenStress()/w > 0 ) k = (int) (DlgMenu.JNIgetMadcLenStress()-(DlgMenu.JNIgetMadcLenStress()%w));
        else k = 0;

        // Newest page: samples k..len-1 are drawn from column 0, with consecutive points joined.
        // With 1500 samples and w=1000, columns 0..499 show samples 1000..1499.
        for(j=0,i=k; i < DlgMenu.JNIgetMadcLenStress() ; i++, j++) {
            if (start == false) {
                start = true;
                dx = gvp.get_dev_x(j);
                dy = gvp.get_dev_y(DlgMenu.JNIgetMadcStress(i) - rrmin);
            } else {
                odx = dx;
                ody = dy;
                dx = gvp.get_dev_x(j);
                dy = gvp.get_dev_y(DlgMenu.JNIgetMadcStress(i) - rrmin);
                canvas.drawLine(odx, ody, dx, dy, paint);
            }
        }

        // Once a full page exists, the rest of the width shows older samples starting at index
        // len-w. start is reset so this segment is not joined to the newest one. Continuing the
        // example, columns 501..999 show samples 500..998.
        start = false;
        if(k >0) {
            for (j++,i=(int) (DlgMenu.JNIgetMadcLenStress() - w); j < w; i++, j++) {
                if (start == false) {
                    start = true;
                    dx = gvp.get_dev_x(j);
                    dy = gvp.get_dev_y(DlgMenu.JNIgetMadcStress(i) - rrmin);
                } else {
                    odx = dx;
                    ody = dy;
                    dx = gvp.get_dev_x(j);
                    dy = gvp.get_dev_y(DlgMenu.JNIgetMadcStress(i) - rrmin);
                    canvas.drawLine(odx, ody, dx, dy, paint);
                }
            }
        }
        m_pcbPpg.setImageBitmap(bm);
    }

    /**
     * Draws the HRV trace over a window of 600 sync columns by 30..120 units (origin 30, extent
     * 90), with y flipped so larger values go up.
     */
    private void do_hrvDisplay(){
        int i;
        long w = m_pcbHrv.getMaxWidth();
        long h = m_pcbHrv.getMaxHeight();
        CVirPoint gvp = new CVirPoint();

        gvp.set_viewport_ext(w+1,h*-1-1);
        gvp.set_window_ext(600.0,90);
        gvp.set_viewport_org(0,h+0);
        gvp.set_window_org(0.0,30.0);

        Bitmap bm = Bitmap.createBitmap(m_pcbHrv.getMaxWidth(), m_pcbHrv.getMaxHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.argb(255,0x3c,0x3c,0x3c));
        paint.setStrokeWidth(2);

        // The horizontal lines at 30, 60, 90 and 120 are drawn only when 30 units span more than 5
        // pixels, so a short panel does not fill with grid.
        if(Math.abs(gvp.get_dev_y(30.0)-gvp.get_dev_y(60.0)) > 5) {
            for (i = 30; i <= 120; i += 30) {
                canvas.drawLine(gvp.get_dev_x(0.0), gvp.get_dev_y(i), gvp.get_dev_x(600.0), gvp.get_dev_y(i), paint);
            }
        }

        // The vertical grid counts from the number of syncs already erased, so lines stay fixed to
        // sync numbers and scroll with the data. With 250 erased, the first line falls at column
        // 110 (sync 360), and the thick 600 line falls at column 350.
        int stidx = DlgMenu.JNIgetErasedSyncs();
        int edidx = stidx;

        // vertical grid every 120 syncs, heavier every 600
        for (i = 0; i <= 600; i++) {
            if(stidx%120 == 0) {
                if ((stidx % 600) == 0) {
                    paint.setStrokeWidth(4);
                } else {
                    paint.setStrokeWidth(2);
                }

                canvas.drawLine(gvp.get_dev_x(i), gvp.get_dev_y(30.0), gvp.get_dev_x(i), gvp.get_dev_y(120.0), paint);
            }
            stidx++;
        }

        long dx = 0, dy = 0, odx = 0, ody = 0;
        double peak = 0, opeak = 0;
        int mid = 0;
        int len = DlgMenu.JNIgetMhrvLen();
        int idx = DlgMenu.JNIgetErasedSyncs();
        int pos;

        for (pos = 0; pos < len && idx < edidx; pos++) {
            if( DlgMenu.JNIgetMhrv(pos) == DlgMenu.SYNC_DATA) {
                idx++;
            }
        }

        peak = DlgMenu.JNIgetMhrv(pos);

        paint.setColor(Color.argb(255,255,64,255));
        paint.setStrokeWidth(4);
        // x position advances on each -1 sync marker
        for (i = 0; i < 600 && pos < len; pos++) {
            odx = dx;
            ody = dy;
            opeak = peak;
            if( DlgMenu.JNIgetMhrv(pos) >= 0 ) {
                if ((DlgMenu.JNIgetMhrv(pos) < 30) || (Math.abs(DlgMenu.JNIgetMhrv(pos)-opeak) > 30)) {
                    mid = 0;
                } else {
                    if (mid == 0) {
                        mid = 1;
                        dx = gvp.get_dev_x(i);
                        dy = gvp.get_dev_y((long)DlgMenu.JNIgetMhrv(pos));
                    } else {
                        dx = gvp.get_dev_x(i);
                        dy = gvp.get_dev_y((long)DlgMenu.JNIgetMhrv(pos));
                        canvas.drawLine(odx, ody, dx, dy, paint);
                    }
                }
                // peak follows every non-negative entry, including rejected ones, so the jump test
                // always compares with the immediately preceding value.
                peak = DlgMenu.JNIgetMhrv(pos);
            } else {
                if ((DlgMenu.JNIgetMhrv(pos) == DlgMenu.SYNC_DATA)) {
                    i++;
                }
            }
        }
        m_pcbHrv.setImageBitmap(bm);
    }

    /**
     * Draws one bar per column for up to 150 LF/HF values over a 0..100 range, with a reference
     * line at 60. Each column is red from 0 up to the value and blue from the value up to 100, so
     * the colour boundary traces the value.
     */
    private void do_ansDisplay(){
        int i = 0;
        long w = m_pcbAns.getMaxWidth();
        long h = m_pcbAns.getMaxHeight();
        CVirPoint gvp = new CVirPoint();

        gvp.set_viewport_ext(w+1,h*-1-1);
        gvp.set_window_ext(150.0,100);
        gvp.set_viewport_org(0,h+0);
        gvp.set_window_org(0.0,0.0);

        Bitmap bm = Bitmap.createBitmap(m_pcbAns.getMaxWidth(), m_pcbAns.getMaxHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        paint.setColor(Color.argb(255,0x3c,0x3c,0x3c));
        paint.setStrokeWidth(2);
        canvas.drawLine(gvp.get_dev_x(0.0),gvp.get_dev_y(60),gvp.get_dev_x(150.0),
                gvp.get_dev_y(60),paint);

        double temp;
        int idx = 0;
        int len = DlgMenu.JNIgetLfHfLen();
        DlgMenu.JNIgetLfHf(0);

        // Plotting uses indexes 1 onward; column i shows index i+1, and drawing stops at 150
        // columns or at the end of the data.
        for (i = 0, idx = 1; i < 150 && idx < len; i++, idx++ ) {
            temp = DlgMenu.JNIgetLfHf(idx);
            paint.setColor(Color.argb(200,120,0,0));
            canvas.drawLine(gvp.get_dev_x(i),gvp.get_dev_y(temp),gvp.get_dev_x(i),gvp.get_dev_y(0.0),paint);
            paint.setColor(Color.argb(200,0,74,160));
            canvas.drawLine(gvp.get_dev_x(i),gvp.get_dev_y(temp),gvp.get_dev_x(i),gvp.get_dev_y(100.0),paint);
        }
        m_pcbAns.setImageBitmap(bm);
    }

    /**
     * Draws the heart rate as large centred text, with "--" while the native bpm is 0. The
     * baseline h-(h-textHeight)/2 centres it vertically; for example, h=100 with a 60-pixel-tall
     * glyph gives a baseline of 80.
     */
    private void do_bpmDisplay(){
        int bpm = DlgMenu.JNIgetBpm();
        Bitmap bm = Bitmap.createBitmap(m_pcbBpm.getMaxWidth(), m_pcbBpm.getMaxHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();

        float w = m_pcbBpm.getMaxWidth();
        float h = m_pcbBpm.getMaxHeight();

        paint.setColor(Color.argb(255,0x08,0x88,0x68));
        paint.setTextSize(h-10.0f);
        paint.setAntiAlias(true);

        String str;
        if(bpm == 0) str = String.format("--");
        else  str = String.format("%d", bpm);
        Rect bounds = new Rect();
        paint.getTextBounds(str,0,str.length(), bounds);
        canvas.drawText(str,((float)w-(float)bounds.width())/2,(float)h-(((float)h-(float)bounds.height())/2),paint);
        m_pcbBpm.setImageBitmap(bm);
    }

    /**
     * Fills three panels. The first bar is the entered age, at m_uAge/100 of its width. The second
     * bar is the measured age, also out of 100. The text panel shows the signed difference,
     * measured minus entered.
     */
    private void do_ageJisDisplay(){
        int age = 0;

        if(DlgMenu.m_uAge > 0) {
            Bitmap bm = Bitmap.createBitmap(m_pcbAgeStd.getMaxWidth(), m_pcbAgeStd.getMaxHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            paint.setColor(Color.argb(210, 98, 172, 1));
            float w = m_pcbAgeStd.getMaxWidth() * DlgMenu.m_uAge / 100;
            float h = m_pcbAgeStd.getMaxHeight();

            canvas.drawRect(new RectF(0, 0, w, h), paint);
            m_pcbAgeStd.setImageBitmap(bm);
        }

        // Before the snapshot the measured age follows the native value each second; after it, the
        // frozen m_age is shown.
        if(m_apgCheck) {
            age = (int) DlgMenu.JNIgetApgAge();
        } else {
            age = m_age;
        }

        if(age > 0) {
            Bitmap bm = Bitmap.createBitmap(m_pcbAgeGrp.getMaxWidth(), m_pcbAgeGrp.getMaxHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            paint.setColor(Color.argb(210, 255, 114, 0));
            float w = m_pcbAgeGrp.getMaxWidth() * age / 100;
            float h = m_pcbAgeGrp.getMaxHeight();

            canvas.drawRect(new RectF(0, 0, w, h), paint);
            m_pcbAgeGrp.setImageBitmap(bm);
        }

        Bitmap bm = Bitmap.createBitmap(m_pcbAgeJis.getMaxWidth(), m_pcbAgeJis.getMaxHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();

        float w = m_pcbAgeJis.getMaxWidth();
        float h = m_pcbAgeJis.getMaxHeight();

        paint.setColor(Color.argb(255,0xff,0xd2,00));
        paint.setTextSize(h-10.0f);
        paint.setAntiAlias(true);

        String str;
        // Entered age 40 with measured 47 prints "+7"; measured 35 prints "-5". A measured age of
        // 0 or above 100 shows blanks.
        if(age!=0 && age <= 100) str = String.format("%+d", age-DlgMenu.m_uAge);
        else  str = String.format("  ");

        Rect bounds = new Rect();
        paint.getTextBounds(str,0,str.length(), bounds);
        canvas.drawText(str,((float)w-(float)bounds.width())/2,(float)h-(((float)h-(float)bounds.height())/2),paint);
        m_pcbAgeJis.setImageBitmap(bm);
    }

    /**
     * Marks the native type, 0..6, on a scale split into six steps of (w-6)/6. Any other value
     * leaves the previous bitmap. For example, w=288 and type 3 put the marker at 3*47=141.
     */
    private void do_typeDisplay(){
        int type = DlgMenu.JNIgetApgType();

        if(type >= 0 && type < 7) {
            Bitmap bm = Bitmap.createBitmap(m_pcbType.getMaxWidth(), m_pcbType.getMaxHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            Paint paint = new Paint();
            paint.setColor(Color.argb(220,200,200,200));

            float w = m_pcbType.getMaxWidth();
            float h = m_pcbType.getMaxHeight();
            float spos, epos;

            // The marker is 12 design pixels wide in grey. A blue inner bar is inset 2 on each
            // side, leaving it 8 wide, and sits 3 from the top and 6 from the bottom, all scaled
            // by m_xRateUI/m_yRateUI.
            spos = type*((w-6.0f)/6.0f);
            epos = 12*DlgMenu.m_xRateUI+spos;
            canvas.drawRect(new RectF(spos, 0.0f, epos, h), paint);

            paint.setColor(Color.argb(220,0,128,255));
            canvas.drawRect(new RectF(spos+2*DlgMenu.m_xRateUI, 3*DlgMenu.m_yRateUI,
                    spos+(2*DlgMenu.m_xRateUI+(12*DlgMenu.m_xRateUI-4*DlgMenu.m_xRateUI)), h-6*DlgMenu.m_yRateUI), paint);
            m_pcbType.setImageBitmap(bm);
        }
    }

    /**
     * Places each view at the design coordinates in its trailing x y w h comment, on a 1280x800
     * grid, times m_xRateUI/m_yRateUI. Buttons are sized through LayoutParams. Labels use
     * setWidth/setHeight with a pixel text size scaled by the x ratio only. Any view absent from
     * the layout is skipped by its null check.
     */
    private void do_position(){
        if(m_imgStress != null){   // 0 0
            m_imgStress.setX(0*DlgMenu.m_xRateUI);
            m_imgStress.setY(0*DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams params = m_imgStress.getLayoutParams();
            params.width = (int)(1280*DlgMenu.m_xRateUI);
            params.height = (int)(800*DlgMenu.m_yRateUI);
            m_imgStress.setLayoutParams(params);
        }
        if(m_stsConn != null){  // 25 0 500 30
            m_stsConn.setX(25*DlgMenu.m_xRateUI);
            m_stsConn.setY(0*DlgMenu.m_yRateUI);
            m_stsConn.setWidth((int)(500*DlgMenu.m_xRateUI));
            m_stsConn.setHeight((int)(30*DlgMenu.m_yRateUI));
            m_stsConn.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_btnExit != null){  // 1230 0 50 50
            m_btnExit.setX(1230* DlgMenu.m_xRateUI);
            m_btnExit.setY(0* DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams params =  m_btnExit.getLayoutParams();
            params.width = (int)(50* DlgMenu.m_xRateUI);
            params.height = (int)(50*DlgMenu.m_yRateUI);
            m_btnExit.setLayoutParams(params);
        }
        if(m_stsName != null){  // 74 65 400 40
            m_stsName.setX(74*DlgMenu.m_xRateUI);
            m_stsName.setY(65*DlgMenu.m_yRateUI);
            m_stsName.setWidth((int)(400*DlgMenu.m_xRateUI));
            m_stsName.setHeight((int)(40*DlgMenu.m_yRateUI));
            m_stsName.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_btnMenu != null){  // 450 630 80 80
            m_btnMenu.setX(450*DlgMenu.m_xRateUI);
            m_btnMenu.setY(630*DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams params = m_btnMenu.getLayoutParams();
            params.width = (int)(80*DlgMenu.m_xRateUI);
            params.height = (int)(80*DlgMenu.m_yRateUI);
            m_btnMenu.setLayoutParams(params);
        }
        if(m_stsMenu != null){  // 450 710 80 40
            m_stsMenu.setX(450*DlgMenu.m_xRateUI);
            m_stsMenu.setY(710*DlgMenu.m_yRateUI);
            m_stsMenu.setWidth((int)(80*DlgMenu.m_xRateUI));
            m_stsMenu.setHeight((int)(40*DlgMenu.m_yRateUI));
            m_stsMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_btnStart != null){  // 550 630 80 80
            m_btnStart.setX(550*DlgMenu.m_xRateUI);
            m_btnStart.setY(630*DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams params = m_btnStart.getLayoutParams();
            params.width = (int)(80*DlgMenu.m_xRateUI);
            params.height = (int)(80*DlgMenu.m_yRateUI);
            m_btnStart.setLayoutParams(params);
        }
        if(m_stsStart != null){  // 550 710 80 40
            m_stsStart.setX(550*DlgMenu.m_xRateUI);
            m_stsStart.setY(710*DlgMenu.m_yRateUI);
            m_stsStart.setWidth((int)(80*DlgMenu.m_xRateUI));
            m_stsStart.setHeight((int)(40*DlgMenu.m_yRateUI));
            m_stsStart.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_btnStop != null){  // 650 630 80 80
            m_btnStop.setX(650*DlgMenu.m_xRateUI);
            m_btnStop.setY(630*DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams params = m_btnStop.getLayoutParams();
            params.width = (int)(80*DlgMenu.m_xRateUI);
            params.height = (int)(80*DlgMenu.m_yRateUI);
            m_btnStop.setLayoutParams(params);
        }
        if(m_stsStop != null){  // 650 710 80 40
            m_stsStop.setX(650*DlgMenu.m_xRateUI);
            m_stsStop.setY(710*DlgMenu.m_yRateUI);
            m_stsStop.setWidth((int)(80*DlgMenu.m_xRateUI));
            m_stsStop.setHeight((int)(40*DlgMenu.m_yRateUI));
            m_stsStop.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_btnResult != null){  // 750 630 80 80
            m_btnResult.setX(750*DlgMenu.m_xRateUI);
            m_btnResult.setY(630*DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams params = m_btnResult.getLayoutParams();
            params.width = (int)(80*DlgMenu.m_xRateUI);
            params.height = (int)(80*DlgMenu.m_yRateUI);
            m_btnResult.setLayoutParams(params);
        }
        if(m_stsResult != null){  // 750 710 80 40
            m_stsResult.setX(750*DlgMenu.m_xRateUI);
            m_stsResult.setY(710*DlgMenu.m_yRateUI);
            m_stsResult.setWidth((int)(80*DlgMenu.m_xRateUI));
            m_stsResult.setHeight((int)(40*DlgMenu.m_yRateUI));
            m_stsResult.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        // The bitmap panels get only max sizes here. The draw methods build bitmaps from
        // getMaxWidth/getMaxHeight, so these values set the drawing resolution.
        if(m_pcbRate != null){  // 882 526 307 28
            m_pcbRate.setX(882*DlgMenu.m_xRateUI);
            m_pcbRate.setY(526*DlgMenu.m_yRateUI);
            m_pcbRate.setMaxWidth((int)(307 *DlgMenu.m_xRateUI));
            m_pcbRate.setMaxHeight((int)(28 *DlgMenu.m_yRateUI));
        }
        if(m_pcbTime != null){  // 882 428 307 28
            m_pcbTime.setX(882*DlgMenu.m_xRateUI);
            m_pcbTime.setY(428*DlgMenu.m_yRateUI);
            m_pcbTime.setMaxWidth((int)(307 *DlgMenu.m_xRateUI));
            m_pcbTime.setMaxHeight((int)(28 *DlgMenu.m_yRateUI));
        }
        if(m_pcbPpg != null){  // 74 127 1124 109
            m_pcbPpg.setX(74*DlgMenu.m_xRateUI);
            m_pcbPpg.setY(127*DlgMenu.m_yRateUI);
            m_pcbPpg.setMaxWidth((int)(1124 *DlgMenu.m_xRateUI));
            m_pcbPpg.setMaxHeight((int)(109 *DlgMenu.m_yRateUI));
        }
        if(m_pcbHrv != null){  // 671 271 526 109
            m_pcbHrv.setX(671*DlgMenu.m_xRateUI);
            m_pcbHrv.setY(271*DlgMenu.m_yRateUI);
            m_pcbHrv.setMaxWidth((int)(526 *DlgMenu.m_xRateUI));
            m_pcbHrv.setMaxHeight((int)(109 *DlgMenu.m_yRateUI));
        }
        if(m_pcbAns != null){  // 74 271 530 109
            m_pcbAns.setX(74*DlgMenu.m_xRateUI);
            m_pcbAns.setY(271*DlgMenu.m_yRateUI);
            m_pcbAns.setMaxWidth((int)(530 *DlgMenu.m_xRateUI));
            m_pcbAns.setMaxHeight((int)(109 *DlgMenu.m_yRateUI));
        }
        if(m_pcbType != null){  // 140 438 288 26
            m_pcbType.setX(140*DlgMenu.m_xRateUI);
            m_pcbType.setY(438*DlgMenu.m_yRateUI);
            m_pcbType.setMaxWidth((int)(288 *DlgMenu.m_xRateUI));
            m_pcbType.setMaxHeight((int)(26 *DlgMenu.m_yRateUI));
        }
        if(m_pcbBpm != null){  // 690 450 150 100
            m_pcbBpm.setX(690*DlgMenu.m_xRateUI);
            m_pcbBpm.setY(450*DlgMenu.m_yRateUI);
            m_pcbBpm.setMaxWidth((int)(150 *DlgMenu.m_xRateUI));
            m_pcbBpm.setMaxHeight((int)(100 *DlgMenu.m_yRateUI));
        }
        if(m_pcbAgeJis != null){  // 530 450 150 100
            m_pcbAgeJis.setX(530*DlgMenu.m_xRateUI);
            m_pcbAgeJis.setY(450*DlgMenu.m_yRateUI);
            m_pcbAgeJis.setMaxWidth((int)(150 *DlgMenu.m_xRateUI));
            m_pcbAgeJis.setMaxHeight((int)(100 *DlgMenu.m_yRateUI));
        }
        if(m_pcbAgeStd != null){  // 165 485 316 31
            m_pcbAgeStd.setX(165*DlgMenu.m_xRateUI);
            m_pcbAgeStd.setY(485*DlgMenu.m_yRateUI);
            m_pcbAgeStd.setMaxWidth((int)(316 *DlgMenu.m_xRateUI));
            m_pcbAgeStd.setMaxHeight((int)(31 *DlgMenu.m_yRateUI));
        }
        if(m_pcbAgeGrp != null){  // 165 522 316 31
            m_pcbAgeGrp.setX(165*DlgMenu.m_xRateUI);
            m_pcbAgeGrp.setY(522*DlgMenu.m_yRateUI);
            m_pcbAgeGrp.setMaxWidth((int)(316 *DlgMenu.m_xRateUI));
            m_pcbAgeGrp.setMaxHeight((int)(31 *DlgMenu.m_yRateUI));
        }
        if(m_seTstress != null){   // 490 42 320 54
            m_seTstress.setX(490*DlgMenu.m_xRateUI);
            m_seTstress.setY(42*DlgMenu.m_yRateUI);
            m_seTstress.setWidth((int)(320*DlgMenu.m_xRateUI));
            m_seTstress.setHeight((int)(54*DlgMenu.m_yRateUI));
            m_seTstress.setTextSize(TypedValue.COMPLEX_UNIT_PX,42*DlgMenu.m_xRateUI);
        }
        if(m_seTppg != null){   // 74 97 300 28
            m_seTppg.setX(74*DlgMenu.m_xRateUI);
            m_seTppg.setY(97*DlgMenu.m_yRateUI);
            m_seTppg.setWidth((int)(300*DlgMenu.m_xRateUI));
            m_seTppg.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTppg.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTppgtip != null){   // 600 100 598 26
            m_seTppgtip.setX(600*DlgMenu.m_xRateUI);
            m_seTppgtip.setY(100*DlgMenu.m_yRateUI);
            m_seTppgtip.setWidth((int)(598*DlgMenu.m_xRateUI));
            m_seTppgtip.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seTppgtip.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_seTans != null){   // 74 241 100 28
            m_seTans.setX(74*DlgMenu.m_xRateUI);
            m_seTans.setY(241*DlgMenu.m_yRateUI);
            m_seTans.setWidth((int)(100*DlgMenu.m_xRateUI));
            m_seTans.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTans.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTanstip != null){   // 174 244 430 26
            m_seTanstip.setX(174*DlgMenu.m_xRateUI);
            m_seTanstip.setY(244*DlgMenu.m_yRateUI);
            m_seTanstip.setWidth((int)(430*DlgMenu.m_xRateUI));
            m_seTanstip.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seTanstip.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_seThrv != null){   // 671 241 150 28
            m_seThrv.setX(671*DlgMenu.m_xRateUI);
            m_seThrv.setY(241*DlgMenu.m_yRateUI);
            m_seThrv.setWidth((int)(150*DlgMenu.m_xRateUI));
            m_seThrv.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seThrv.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seThrvtip != null){   // 830 244 367 26
            m_seThrvtip.setX(830*DlgMenu.m_xRateUI);
            m_seThrvtip.setY(244*DlgMenu.m_yRateUI);
            m_seThrvtip.setWidth((int)(367*DlgMenu.m_xRateUI));
            m_seThrvtip.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seThrvtip.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_seTtype != null){   // 75 400 200 28
            m_seTtype.setX(75*DlgMenu.m_xRateUI);
            m_seTtype.setY(400*DlgMenu.m_yRateUI);
            m_seTtype.setWidth((int)(200*DlgMenu.m_xRateUI));
            m_seTtype.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTtype.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTgood != null){   // 75 440 65 26
            m_seTgood.setX(75*DlgMenu.m_xRateUI);
            m_seTgood.setY(440*DlgMenu.m_yRateUI);
            m_seTgood.setWidth((int)(65*DlgMenu.m_xRateUI));
            m_seTgood.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seTgood.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_seTbad != null){   // 430 440 65 26
            m_seTbad.setX(430*DlgMenu.m_xRateUI);
            m_seTbad.setY(440*DlgMenu.m_yRateUI);
            m_seTbad.setWidth((int)(65*DlgMenu.m_xRateUI));
            m_seTbad.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seTbad.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_seTstd != null){   // 75 486 88 28
            m_seTstd.setX(75*DlgMenu.m_xRateUI);
            m_seTstd.setY(486*DlgMenu.m_yRateUI);
            m_seTstd.setWidth((int)(88*DlgMenu.m_xRateUI));
            m_seTstd.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTstd.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTgrp != null){   // 75 524 88 28
            m_seTgrp.setX(75*DlgMenu.m_xRateUI);
            m_seTgrp.setY(524*DlgMenu.m_yRateUI);
            m_seTgrp.setWidth((int)(88*DlgMenu.m_xRateUI));
            m_seTgrp.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTgrp.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTjisu != null){   // 485 396 250 28
            m_seTjisu.setX(485*DlgMenu.m_xRateUI);
            m_seTjisu.setY(396*DlgMenu.m_yRateUI);
            m_seTjisu.setWidth((int)(250*DlgMenu.m_xRateUI));
            m_seTjisu.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTjisu.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTavghr != null){   // 690 396 150 28
            m_seTavghr.setX(690*DlgMenu.m_xRateUI);
            m_seTavghr.setY(396*DlgMenu.m_yRateUI);
            m_seTavghr.setWidth((int)(150*DlgMenu.m_xRateUI));
            m_seTavghr.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTavghr.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTtime != null){   // 882 396 300 28
            m_seTtime.setX(882*DlgMenu.m_xRateUI);
            m_seTtime.setY(396*DlgMenu.m_yRateUI);
            m_seTtime.setWidth((int)(300*DlgMenu.m_xRateUI));
            m_seTtime.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTtime.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTtimetip1 != null){   // 882 454 300 26
            m_seTtimetip1.setX(882*DlgMenu.m_xRateUI);
            m_seTtimetip1.setY(454*DlgMenu.m_yRateUI);
            m_seTtimetip1.setWidth((int)(300*DlgMenu.m_xRateUI));
            m_seTtimetip1.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seTtimetip1.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
        if(m_seTrate != null){   // 882 496 300 28
            m_seTrate.setX(882*DlgMenu.m_xRateUI);
            m_seTrate.setY(496*DlgMenu.m_yRateUI);
            m_seTrate.setWidth((int)(300*DlgMenu.m_xRateUI));
            m_seTrate.setHeight((int)(28*DlgMenu.m_yRateUI));
            m_seTrate.setTextSize(TypedValue.COMPLEX_UNIT_PX,20*DlgMenu.m_xRateUI);
        }
        if(m_seTratetip != null){   // 882 552 350 26
            m_seTratetip.setX(882*DlgMenu.m_xRateUI);
            m_seTratetip.setY(552*DlgMenu.m_yRateUI);
            m_seTratetip.setWidth((int)(350*DlgMenu.m_xRateUI));
            m_seTratetip.setHeight((int)(26*DlgMenu.m_yRateUI));
            m_seTratetip.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*DlgMenu.m_xRateUI);
        }
    }

    /**
     * Leaves with result code 1 after unregistering the callback, so DlgMenu stops delivering
     * bytes and status here.
     */
    private View.OnClickListener onMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (DlgMenu.JNIisOnline()) m_btnStop.performClick();     // Exit during a test stops it first
            DlgMenu.unregisterCallback(DlgStress.this);
            setResult(1);
            finish();
        }
    };

    /**
     * Starts a run only with a sensor connected. The native state is initialised and set online
     * before the loops start, so onTransferData begins queuing at once. The menu, start and result
     * buttons stay disabled until Stop.
     */
    private View.OnClickListener onStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(m_connect == 0) {
                DlgMenu.do_messageBox(getString(R.string.msgSensor),DlgStress.this);
                return;
            }

            DlgMenu.JNIinitHrv();
            DlgMenu.JNIsetOnline(true);
            sec1Timer.sendEmptyMessage(SEC1_TIMER_START);
            ppgTimer.sendEmptyMessage(PPG_TIMER_START);
            dataTimer.sendEmptyMessage(DATA_TIMER_START);
            startWav.start();
            DlgMenu.hidPort.startTask();
            m_btnMenu.setEnabled(false);
            m_btnStart.setEnabled(false);
            m_btnStop.setEnabled(true);
            m_btnResult.setEnabled(false);
            // Runs in the same main-thread click as the sends above, so the START messages are
            // handled after it returns. The exam time stamped here names the .ppg and .hrv files
            // of this run.
            do_reset();
            DlgMenu.m_examTime = Calendar.getInstance();
        }
    };

    /**
     * Going offline first makes onTransferData drop new bytes. The loops are then removed, so
     * bytes still queued stay unprocessed, and Menu, Start and Result become available again.
     */
    private View.OnClickListener onStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DlgMenu.JNIsetOnline(false);
            m_nTicks = 0;
            sec1Timer.sendEmptyMessage(SEC1_TIMER_STOP);
            ppgTimer.sendEmptyMessage(PPG_TIMER_STOP);
            dataTimer.sendEmptyMessage(DATA_TIMER_STOP);
            stopWav.start();
            DlgMenu.hidPort.stopTask();
            m_btnMenu.setEnabled(true);
            m_btnStart.setEnabled(true);
            m_btnStop.setEnabled(false);
            m_btnResult.setEnabled(true);
        }
    };

    /**
     * Opens the report with CLEAR_TOP, passing whether the last run completed. Request code 0 is
     * used, and onActivityResult reacts to result code 9.
     */
    private View.OnClickListener onResult = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (m_pDlgStressReport == null) {
                m_pDlgStressReport = new Intent(DlgStress.this, DlgStressReport.class);
            }
            m_pDlgStressReport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            m_pDlgStressReport.putExtra("m_success", m_success);
            startActivityForResult(m_pDlgStressReport, 0);
        }
    };

    /**
     * The 1 s loop schedules its next tick before drawing, so the early return below still keeps
     * the loop running.
     */
    private class TimerHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case SEC1_TIMER_START:
                    m_nTicks = 0;
                    removeMessages(SEC1_TIMER_REPEAT);
                    sendEmptyMessage(SEC1_TIMER_REPEAT);
                    break;
                case SEC1_TIMER_REPEAT:
                    m_nTicks++;
                    sendEmptyMessageDelayed(SEC1_TIMER_REPEAT,1000);
                    do_timeDisplay();
                    do_rateDisplay();
                    do_bpmDisplay();
                    do_hrvDisplay();
                    do_ansDisplay();
                    do_ageJisDisplay();
                    do_typeDisplay();
                    // The snapshot happens once: m_apgCheck is cleared before the checks. If fewer
                    // than 20 peaks were found, a warning is shown, the .ppg save and the
                    // completion check are skipped for this tick only, and the run goes on.
                    if( (m_nTicks > DlgMenu.LIMIT_APG) && m_apgCheck){
                        m_apgCheck = false;
                        m_age = (int)DlgMenu.JNIgetApgAge();
                        m_type = DlgMenu.JNIgetApgType();
                        if(DlgMenu.JNIgetSumPeaks() < 20){
                            DlgMenu.do_messageBox(getString(R.string.msgRate),DlgStress.this);
                            return;
                        }
                        do_savePcm();
                    }
                    // Stop is clicked first, which also sets the native side offline, so this
                    // branch cannot fire again on later ticks. The .hrv record is then written,
                    // and the report opens with m_success set to 1.
                    if( (DlgMenu.JNIisOnline() == true)&& (DlgMenu.JNIgetSecs() > DlgMenu.LIMIT_STRESS)) {
                        m_btnStop.performClick();
                        do_saveHrv();
                        m_success = 1;
                        m_btnResult.performClick();
                    }
                    break;
                case SEC1_TIMER_STOP:
                    removeMessages(SEC1_TIMER_REPEAT);
                    break;
            }
        }
    }

    /**
     * The 10 ms loop only redraws the waveform; it never touches the queue.
     */
    private class PpgHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case PPG_TIMER_START:
                    removeMessages(PPG_TIMER_REPEAT);
                    sendEmptyMessage(PPG_TIMER_REPEAT);
                    break;
                case PPG_TIMER_REPEAT:
                    do_ppgDisplay();
                    sendEmptyMessageDelayed(PPG_TIMER_REPEAT,10);
                    break;
                case PPG_TIMER_STOP:
                    removeMessages(PPG_TIMER_REPEAT);
                    break;
            }
        }
    }

    /**
     * The 5 ms loop drains whatever is queued into the native analysis. Stopping it leaves any
     * unread bytes in m_iqueue.
     */
    private class DataHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case DATA_TIMER_START:
                    removeMessages(DATA_TIMER_REPEAT);
                    sendEmptyMessage(DATA_TIMER_REPEAT);
                    break;
                case DATA_TIMER_REPEAT:
                    getHIDdata_protocol();
                    sendEmptyMessageDelayed(DATA_TIMER_REPEAT,5);
                    break;
                case DATA_TIMER_STOP:
                    removeMessages(DATA_TIMER_REPEAT);
                    break;
            }
        }
    }
}
