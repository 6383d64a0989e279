/*
 * Runs one timed APG measurement screen. The Start, Stop, Result and Menu buttons drive the native
 * analysis engine through DlgMenu's JNI methods and three Handler timers. Bytes reported through
 * the DlgMenu callback are queued in m_iqueue while the test is online. A 5 ms data timer drains
 * that queue into DlgMenu.JNIonAdc, and a 10 ms timer redraws the PPG waveform. A 1 s timer
 * redraws the time, rate, BPM, APG, age and type bitmaps, and ends the test once m_nTicks exceeds
 * DlgMenu.LIMIT_APG, saving the record and opening the report when enough peaks were found.
 */
package com.garvozo.ubiomacpa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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

//----------------------------------------------------------------------------
public class DlgApg extends AppCompatActivity implements DlgMenu.cppCallback {
    /**
     * Message codes for TimerHandler: START zeroes m_nTicks and queues the first REPEAT, each
     * REPEAT re-queues itself 1000 ms later, and STOP removes any pending REPEAT.
     */
    private final static int SEC1_TIMER_START = 100;
    private final static int SEC1_TIMER_REPEAT = 101;
    private final static int SEC1_TIMER_STOP = 102;
    /**
     * Message codes for PpgHandler, with the same START/REPEAT/STOP scheme on a 10 ms period.
     */
    private final static int PPG_TIMER_START = 200;
    private final static int PPG_TIMER_REPEAT = 201;
    private final static int PPG_TIMER_STOP = 202;
    /**
     * Message codes for DataHandler, with the same START/REPEAT/STOP scheme on a 5 ms period.
     */
    private final static int DATA_TIMER_START = 300;
    private final static int DATA_TIMER_REPEAT = 301;
    private final static int DATA_TIMER_STOP = 302;
    /**
     * Frame marker bytes copied from DlgMenu, so getBLEdata_protocol can look for the STX,
     * command-R and ETX bytes in the queue.
     */
    private final static byte CMD_STX = DlgMenu.STX;
    private final static byte CMD_ETX = DlgMenu.ETX;
    private final static byte CMD_R = DlgMenu.CMD_R;
    /**
     * Seconds counted by TimerHandler since the last SEC1_TIMER_START; it is compared with
     * DlgMenu.LIMIT_APG to end the test, and onStop sets it back to 0.
     */
    private int m_nTicks=0;
    /**
     * The three handlers are built in onCreate with the no-argument Handler constructor, so they
     * run on that thread's Looper; drawing, queue draining and the automatic stop all happen
     * there.
     */
    TimerHandler sec1Timer = null;
    PpgHandler ppgTimer = null;
    DataHandler dataTimer = null;
    /**
     * Last connection state set by do_connectDisplay; onStart refuses to begin only when it is 0.
     */
    private int m_connect = 0;
    /**
     * Stays 0 until a timed run ends with at least 20 peaks and do_savePcm has run, then becomes
     * 1; onResult passes it to the report as the "m_success" extra.
     */
    private int m_success = 0;
    /**
     * Created with capacity 15000 in do_init, filled by onTransferData and emptied from the head
     * by the data-timer drain.
     */
    private CByteQueue m_iqueue;                                // BLE 수신 큐
    private MediaPlayer startWav, stopWav;                      // 검사 시작/종료 사운드파일
    /**
     * Built on the first Result click and reused on later clicks.
     */
    private Intent m_pDlgApgReport;
    /**
     * These ImageViews serve as drawing surfaces: each display method renders a new bitmap whose
     * size comes from the getMaxWidth/getMaxHeight values that do_position sets.
     */
    private ImageView m_pcbApg, m_pcbPpg;
    private ImageView m_pcbTime, m_pcbRate, m_pcbType, m_pcbBpm;
    private ImageView m_pcbAgeStd, m_pcbAgeGrp, m_pcbAgeJis;
    private TextView m_seTapg, m_seTppg, m_seTppgtip, m_seTtime, m_seTrate, m_seTratetip;
    private TextView m_seTtimetip1,m_seTtype, m_seTgood, m_seTbad, m_seTstd, m_seTgrp, m_seTjisu, m_seTavghr;
    private TextView m_stsName, m_stsConn, m_stsStart, m_stsStop, m_stsResult, m_stsMenu;
    private Button m_btnExit;
    private ImageButton m_btnMenu, m_btnStart, m_btnStop, m_btnResult;
    private ImageView m_imgApg;

    //--------------------------------------------------------------------
    // 2. 이벤트 부모화면에서 BLE data 수신이 오면 cppCallback 통해 넘길때
    // (CByteQueue)m_iqueue 에 누적수신한다. 데이터 타이머에서 꺼낸다.
    @Override
    public void onTransferData(byte[] md, int cnt) {
        // Bytes are queued only while the engine is online, so anything that arrives before Start
        // or after Stop is dropped; the first cnt entries of md are copied in order.
        if (DlgMenu.JNIisOnline()) {
            // 2.1. 큐에 apg 검사데이터를 쌓는다.
            for (int i = 0; i < cnt; i++)
                m_iqueue.add(md[i]);
        }
        Log.i("LOG", "(APG) qCnt = " + m_iqueue.get_count());
    }

    //--------------------------------------------------------------------
    // 1. 이벤트 부모화면에서 BLE connect 이 오면 cppCallback 통해 do_connectDisplay() 호출한다.
    @Override
    public void onTransferStatus(int nType) {
        // Passes the state straight on; the label and m_connect are updated inside
        // do_connectDisplay's UI-thread runnable.
        do_connectDisplay(nType);
    }

    //--------------------------------------------------------------------
    private void do_connectDisplay(int nType) {
            // runOnUiThread runs the change at once when already on the UI thread and otherwise
            // posts it there, so both the TextView and m_connect are changed on the thread that
            // reads them in onStart.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_connect = nType;
                    // Only the value 1 shows the connected text in white; every other value shows
                    // the disconnected text in red.
                    if (nType == 1) {
                        m_stsConn.setText(R.string.msgBLEconn);
                        m_stsConn.setTextColor(Color.WHITE);
                    } else {
                        m_stsConn.setText(R.string.msgBLEdiscon);
                        m_stsConn.setTextColor(Color.RED);
                    }
                }
            });
    }

    //--------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 9 from the report screen closes this screen too, by the same path as the
        // Menu button.
        if(resultCode==9) m_btnMenu.performClick();             // 자식화면 분석결과에서 종료시
    }

    //--------------------------------------------------------------------
    private View.OnClickListener onMenu = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (DlgMenu.JNIisOnline()) m_btnStop.performClick();     // Exit during a test stops it first
            // Unregistering before finish stops DlgMenu from delivering further
            // onTransferData/onTransferStatus calls to this finishing activity.
            DlgMenu.unregisterCallback(DlgApg.this);
            // The caller receives result code 1 whenever this screen is left through onMenu.
            setResult(1);
            finish();
        }
    };

    //--------------------------------------------------------------------
    private View.OnClickListener onStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1. Sensor 연결을 확인 후 미연결시 Test 전송방지용 센서연결확인 메세지를 Alert한다.
            if(m_connect==0){
                // Returning here leaves the engine, timers and buttons untouched when no sensor is
                // connected.
                DlgMenu.do_messageBox(getString(R.string.msgSensor),DlgApg.this);
                return;
            }

            // Cleared so that pressing Result after an aborted run still reports failure.
            m_success = 0;
            // 2. APG 분석 Engine 에 clear 하는 JNIinit 을 콜한다.
            DlgMenu.JNIinitHrv();                               // APG 분석엔진 초기화
            // 3. 온라인 상태로 전환한다.
            DlgMenu.JNIsetOnline(true);                        // 온라인여부 : 현재 서비스가 BLE 로 데이터를 받는 중
            // 4. 타이머를 시작한다.
            sec1Timer.sendEmptyMessage(SEC1_TIMER_START);
            // The engine is reset and set online before the timers start, so the first data tick
            // feeds a cleared engine and onTransferData is already queuing bytes.
            ppgTimer.sendEmptyMessage(PPG_TIMER_START);
            dataTimer.sendEmptyMessage(DATA_TIMER_START);

            // 5. 검사가 구동중임을 상태를 표시한다. : 음성파일 start 구동
            startWav.start();

            // The hidPort task runs only between Start and Stop; onStop calls stopTask.
            DlgMenu.hidPort.startTask();

            // During a test only Stop is enabled, which keeps a second Start from re-initialising
            // the engine mid-run and keeps the report closed until the run ends.
            m_btnMenu.setEnabled(false);
            m_btnStart.setEnabled(false);
            m_btnStop.setEnabled(true);
            m_btnResult.setEnabled(false);

            // 5. 검사시작시간 기록
            DlgMenu.m_examTime = Calendar.getInstance();
        }
    };

    //--------------------------------------------------------------------
    private View.OnClickListener onStop = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1. 오프라인 상태로 전환한다.
            DlgMenu.JNIsetOnline(false);

            // 2. 타이머를 중지한다.
            m_nTicks = 0;
            // The STOP messages remove the pending REPEAT messages; bytes still in m_iqueue are
            // neither drained nor cleared here.
            sec1Timer.sendEmptyMessage(SEC1_TIMER_STOP);
            ppgTimer.sendEmptyMessage(PPG_TIMER_STOP);
            dataTimer.sendEmptyMessage(DATA_TIMER_STOP);

            // 3. 검사가 중지임을 상태를 표시한다. : 음성파일 stop 구동
            stopWav.start();

            // Pairs with the startTask call in onStart.
            DlgMenu.hidPort.stopTask();

            // Result becomes enabled whatever the outcome, so a stopped run opens the report with
            // m_success still 0.
            m_btnMenu.setEnabled(true);
            m_btnStart.setEnabled(true);
            m_btnStop.setEnabled(false);
            m_btnResult.setEnabled(true);
        }
    };

    //--------------------------------------------------------------------
    private View.OnClickListener onResult = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 1. 검사결과 탭을 실행한다.
            if (m_pDlgApgReport == null)
                m_pDlgApgReport = new Intent(DlgApg.this, DlgApgReport.class);
            // CLEAR_TOP is set on the reused intent, and request code 0 is used; onActivityResult
            // reacts only to result code 9.
            m_pDlgApgReport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The report reads the outcome of the last run from this extra.
            m_pDlgApgReport.putExtra("m_success",m_success);
            startActivityForResult(m_pDlgApgReport, 0);
        }
    };

    //--------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views, positions them for the screen size, registers with DlgMenu, creates
        // the timers and then initialises the engine and labels.
        super.onCreate(savedInstanceState);

        // Resource 지정하기
        setContentView(R.layout.activity_dlg_apg);

        // Full screen, and the display stays on for the whole timed measurement.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Full-screen background picture; do_position sizes it to 1280x800 design units.
        m_imgApg = findViewById(R.id.m_imgApg);
        m_imgApg.setImageResource(R.drawable.apg);              // IMAGE 지정

        // Every view looked up here is later moved and sized in do_position, which skips any that
        // are null.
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
        m_pcbApg = findViewById(R.id.m_pcbApg);
        m_pcbType = findViewById(R.id.m_pcbType);
        m_pcbBpm = findViewById(R.id.m_pcbBpm);
        m_pcbAgeJis = findViewById(R.id.m_pcbAgeJis);
        m_pcbAgeStd = findViewById(R.id.m_pcbAgeStd);
        m_pcbAgeGrp = findViewById(R.id.m_pcbAgeGrp);

        m_seTapg = findViewById(R.id.m_seTapg);
        m_seTppg = findViewById(R.id.m_seTppg);
        m_seTppgtip = findViewById(R.id.m_seTppgtip);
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

        // Button Click Listener 설정하기
        m_btnExit.setOnClickListener(onMenu);
        // Exit and Menu share one listener, so both stop a running test and close the screen the
        // same way.
        m_btnMenu.setOnClickListener(onMenu);
        m_btnStart.setOnClickListener(onStart);
        m_btnStop.setOnClickListener(onStop);
        m_btnResult.setOnClickListener(onResult);

        // 음성파일 동작 등록
        startWav = MediaPlayer.create(getApplicationContext(),R.raw.start);
        // Both players are released in onDestroy.
        stopWav = MediaPlayer.create(getApplicationContext(),R.raw.end);

        // 여기서 디바이스 사용자의 화면 해상도를 감안한 화면 표시 길이를 재조정한다.
        do_position();
        //----------------------------------------------------------------
        // 1. 자식화면 생성시에는 등록을 완료하고 화면 출력시 최초로 부모화면에 알린다.
        DlgMenu.registerCallback(this);
        // The handlers are created after the callback registration and before do_init, which
        // builds m_iqueue and the native engine object and fills in the name and connection
        // labels.
        sec1Timer=new TimerHandler();
        ppgTimer=new PpgHandler();
        dataTimer=new DataHandler();
        do_init();
    }

    //--------------------------------------------------------------------
    @Override
    protected void onDestroy() {
        // The STOP messages remove pending REPEATs so no timer keeps drawing after destruction;
        // the Menu click then stops an online test and unregisters the callback before the players
        // are released.
        super.onDestroy();
        sec1Timer.sendEmptyMessage(SEC1_TIMER_STOP);
        ppgTimer.sendEmptyMessage(PPG_TIMER_STOP);
        dataTimer.sendEmptyMessage(DATA_TIMER_STOP);
        m_btnMenu.performClick();
        startWav.release();
        stopWav.release();
        Log.i("LOG", "(APG) unregister callback");
    }

    //--------------------------------------------------------------------
    private void do_init() {
        // JNIcreateCHrv runs once per screen creation, while JNIinitHrv runs again on every Start.
        m_iqueue = new CByteQueue(15000);
        DlgMenu.JNIcreateCHrv();

        do_nameDisplay();
        // Seeds the label and m_connect with DlgMenu.m_connect, so the screen shows the current
        // state before any onTransferStatus arrives.
        do_connectDisplay(DlgMenu.m_connect);
        // 측정결과 초기화
        m_success = 0;
    }

    //--------------------------------------------------------------------
    private void getHIDdata_protocol() {
        long qCnt;                                              // 큐 카운트
        byte[] mdata;

        // The count is taken once, so bytes queued while the loop runs are left for the next 5 ms
        // tick.
        qCnt = m_iqueue.get_count();
        // Fewer than 3 bytes wait for the next tick; otherwise every queued byte is passed on,
        // including any tail that is not a multiple of 3 (7 queued bytes go to JNIonAdc as 7).
        if (qCnt < 3) return;                                    // APG = 3byte
        mdata = new byte[(int) qCnt];

        // 3.1. 큐에 쌓여있는 데이터를 전체 분석한다.
        for (int i = 0; i < qCnt; i++) {
            // Removing index 0 each time keeps arrival order in mdata.
            mdata[i] = m_iqueue.del(0);                             // 데이터 1개 읽기
        }
        // The whole batch goes to the native engine in one call, with its length as the count.
        DlgMenu.JNIonAdc(mdata, (int) qCnt);                    // 읽은 데이터 처리
    }

    //--------------------------------------------------------------------
    private void getBLEdata_protocol() {
        // Parses framed data: STX, CMD_R, a length byte len, len*3 payload bytes, then one closing
        // byte, so a frame is 4 + 3*len bytes and at least 7 bytes are needed before parsing
        // starts.
        long qCnt;                                              // 큐 카운트
        byte bData;
        byte[] mdata = new byte[1024];

        int stx, etx;
        int j, len, rst;

        // The loop keeps qCnt in step with each removal, so it tracks the queue size without
        // asking the queue again.
        qCnt = m_iqueue.get_count();
        if (qCnt < 7) return;                                    // 최소필요 큐카운트

        // 3.1. 큐에 쌓여있는 데이터를 전체 분석한다.
        while (qCnt > 0) {

            // Both positions are rescanned on every pass, because each pass removes bytes from the
            // head; a negative value means the marker was not found, as the >= 0 tests below rely
            // on.
            stx = m_iqueue.scanPos(CMD_STX);
            etx = m_iqueue.scanPos(CMD_ETX);

            // 3.1.1. stx 이전은 모두 버린다. stx 이전 데이터가 hr 데이터일 수 있다. !!!

            // 3.1.2. stx, etx 가 모두 존재하고 하나의 데이터길이로 STX~ETX 내에 있을 수 있는지 검토한다.
            if (stx >= 0 && etx >= 0 && m_iqueue.get_at(stx + 1) == CMD_R && m_iqueue.get_at(stx + 2) * 3 <= (qCnt - 4 - stx)) {
                // 3.2. 선행 무관 데이터는 버린다.
                for (int i = 0; i < stx; i++) {
                    // Bytes ahead of STX are removed one by one and logged with their index.
                    bData = m_iqueue.del(0);
                    qCnt--;
                    Log.i("LOG", "(APG)stx pop = " + bData + " index = " + i);
                }
                // After the leading bytes are dropped, the remaining data may be shorter than a
                // minimal frame, so parsing waits for more input.
                if (qCnt < 7)                                   // 최소필요 큐카운트
                    return;

                // 3.3. 첫 글자가 STX 이면 데이터 분석으로 넘어간다.
                if (m_iqueue.get_at(0) == CMD_STX && m_iqueue.get_at(1) == CMD_R) {
                    // Removes the STX and command bytes that the check just above confirmed at the
                    // head.
                    m_iqueue.del(0);                                // DID
                    m_iqueue.del(0);                                // CMD
                    qCnt--;
                    qCnt--;

                    // len is a signed byte, so at most 127; a negative value makes the copy loop
                    // below run zero times.
                    len = m_iqueue.del(0);                          // 데이터의 길이
                    qCnt--;

                    // With len at most 127, at most 381 payload bytes are copied, which fits the
                    // 1024-byte mdata.
                    j = len * 3;                                    // APG = 3byte
                    rst = 0;
                    for (int i = 0; i < j; i++) {
                        mdata[rst++] = m_iqueue.del(0);
                        qCnt--;                                 // 데이터 1개 읽기
                    }
                    // The byte after the payload is removed as the frame end without being
                    // compared with CMD_ETX.
                    m_iqueue.del(0);                                // 1 etx
                    qCnt--;                                       // etx1
                    DlgMenu.JNIonAdc(mdata, rst);                // 읽은 데이터 처리
                    // The next pass rescans for STX/ETX in what remains, so several frames can be
                    // taken in one call.
                    continue;
                } else {
                    // 3.4. stx ~ etx 사이에는 처리대상 데이터가 존재하지 않는다. 버린다.
                    for (int i = 0; i <= etx; i++) {
                        bData = m_iqueue.del(0);
                        qCnt--;
                        Log.i("LOG", "(APG)etx pop = " + bData + " index = " + i);
                    }
                    continue;
                }
            } else if (stx >= 0 && etx >= 0 && m_iqueue.get_at(stx + 1) != CMD_R) {
                // 3.5. stx 첫 byte가 command r 로 시작하지 않는 데이터이므로 삭제한다.
                for (int i = 0; i <= etx; i++) {
                    // etx+1 bytes are removed from the head, and then the method returns, leaving
                    // any later frames for the next call.
                    bData = m_iqueue.del(0);
                    qCnt--;
                    Log.i("LOG", "(APG)no CMD_R pop = " + bData + " index = " + i);
                }
                break;
            } else {
                // 3.6. 처리할 수 있는 데이터가 없다. 분석처리하지 않고 다음 들어올때까지 기다린다.
                Log.i("LOG", "(APG)no STX/ETX remain = " + qCnt);
                // No complete frame is in the queue yet; everything stays queued for the next
                // call.
                break;
            }
        }
    }

    //--------------------------------------------------------------------
    private void do_savePcm() {
        // 1. root 이하 /work 디렉토리 경로를 구한다.
        String path = this.getExternalFilesDir("work").getAbsolutePath();

        // 2. 저장시 dataname 으로 검사시작시간을 넣어 생성한다.
        Calendar calendar = DlgMenu.m_examTime;
        // The file name uses the exam start time stored in onStart; Calendar.MONTH counts from 0,
        // hence the +1.
        String dataname = String.format("%s/%s_%04d%02d%02d_%02d%02d%02d.ppg", path, DlgMenu.m_ui.userName,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        // 2.1. 보고서META 데이터용 파일명, 검사시각 : 표준서식(YYYY/MM/DD HH:MM:SS)
        String csFile = String.format("%s_%04d%02d%02d_%02d%02d%02d.ppg", DlgMenu.m_ui.userName,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        // Human-readable start time for the report metadata, in YYYY/MM/DD HH:MM:SS form.
        String csExamTime = String.format("%04d/%02d/%02d %02d:%02d:%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));

        // 3. 생성한 파일이름을 byte[]에 Save 한다.
        CByteManager byMan = new CByteManager();
        // The native saver takes the full path as bytes.
        byte[] mByte = byMan.StringToNbytes(dataname);
        Log.i("LOG", "(APG) saveData  " + dataname);

        // 3.1. 저장시 참고할 자체검사 결과자료를 별도로 Save 한다.
        byte[] result = new byte[256];
        CUserInfoX myUser = new CUserInfoX();
        myUser.userName=byMan.StringToBytes(DlgMenu.m_ui.userName);
        Log.i("LOG","(APG) Name = "+DlgMenu.byteToHexString(myUser.userName)+"(len)"+myUser.userName.length);
        // The two int fields are written little-endian, while the double fields at 411 and 416 are
        // written big-endian.
        myUser.userAge=byMan.IntToBytes(DlgMenu.m_ui.userAge, DlgMenu.LITTLE_END);
        myUser.userSex=byMan.IntToBytes(DlgMenu.m_ui.userSex, DlgMenu.LITTLE_END);
        myUser.apgAGE=byMan.DoubleToBytes(DlgMenu.JNIgetApgAge(), DlgMenu.BIG_END);

        // The engine's type number becomes a letter counted from 'A', so type 0 gives 'A' and type
        // 6 gives 'G', the range do_typeDisplay accepts.
        myUser.apgTYPE[0] = (byte)('A'+DlgMenu.JNIgetApgType());
        myUser.dummy=byMan.StringToBytes("       ");

        myUser.avgHRV=byMan.DoubleToBytes(DlgMenu.JNIgetAvgHRV(), DlgMenu.BIG_END);
        myUser.userPhone=byMan.StringToBytes(DlgMenu.m_ui.userPhone);
        myUser.dummy2=byMan.StringToBytes("  ");

        // The fixed-size fields are copied with lengths of 4, 8, 1 and 7 bytes, while name and
        // phone are copied at their own length.
        System.arraycopy(myUser.userName,0,result,0,myUser.userName.length);
        System.arraycopy(myUser.userAge,0,result,32,4);
        System.arraycopy(myUser.userSex,0,result,36,4);
        System.arraycopy(myUser.apgAGE,0,result,40,8);
        System.arraycopy(myUser.apgTYPE,0,result,48,1);
        System.arraycopy(myUser.dummy,0,result,49,7);
        System.arraycopy(myUser.avgHRV,0,result,56,8);
        System.arraycopy(myUser.userPhone,0,result,64,myUser.userPhone.length);

        Log.i("LOG","(APG) Data = "+DlgMenu.byteToHexString(result));
        // Hands the path and the record to the native side, which writes the data.
        DlgMenu.JNIsavePcmJava(mByte,result);

        // 3.2. 보고서 작성시 필요한 file 이름을 넘겨받을 수 있도록 전역 설정함.
        DlgMenu.m_csFile = csFile;
        DlgMenu.m_csExamTime = csExamTime;
        DlgMenu.m_examAge = DlgMenu.m_uAge;
    }

    //--------------------------------------------------------------------
    private void do_rateDisplay() {										// 측정 Rate 표시
        double ratio, limit;

        // limit is the engine rate clamped to 0..20; it only chooses the bar colour, red below 4
        // and orange otherwise.
        ratio = DlgMenu.JNIgetRate(true);
        if (ratio > 20.0)
            limit = 20.0;
        else if (ratio < 0.0)
            limit = 0.0;
        else
            limit = ratio;

        // Bitmap size follows the max size set in do_position (307 x 28 design units scaled).
        Bitmap bm = Bitmap.createBitmap(m_pcbRate.getMaxWidth(), m_pcbRate.getMaxHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();

        // 1. 진행률 Bar 를 표시한다.
        if (limit < 4.0)
            paint.setColor(Color.argb(240, 255, 0, 0));
        else
            paint.setColor(Color.argb(240, 255, 114, 0));
        // w is used only to centre the percentage text; the bar drawn below has its own width
        // formula.
        float w = m_pcbRate.getMaxWidth() * (float) ratio / 60;    // 상태바 크기(비율로 결정)
        float h = m_pcbRate.getMaxHeight();
        // The bar spans ratio/60 of the 307-unit scaled width, so a rate of 30 fills half of it;
        // the unclamped ratio is used, and anything drawn past the bitmap edge is clipped by the
        // Canvas.
        RectF r = new RectF(0, 0, 307*DlgMenu.m_xRateUI *(float)ratio / 60,
                m_pcbRate.getMaxHeight());
        canvas.drawRect(r, paint);

        // 2. 상태값을 표시한다.
        paint.setColor(Color.argb(240, 255, 255, 255));
        // The text is 10 px shorter than the bitmap height.
        paint.setTextSize(h - 10);									// 글자크기 픽셀
        paint.setAntiAlias(true);
        // The rate is shown rounded to a whole percent, e.g. 12.6 becomes "13%".
        String s = String.format("%.0f%%", ratio);
        Rect textRect = new Rect();
        paint.getTextBounds(s, 0, s.length(), textRect);
        // Nothing is written at 0%; text wider than the bar starts at x = 0, otherwise it is
        // centred in the bar, and the baseline h - (h - textHeight)/2 centres it vertically (h 28,
        // text 18 gives baseline 23).
        if (ratio > 0.0) {
            if (textRect.width() > w)
                canvas.drawText(s, 0, h - (h - textRect.height()) / 2, paint);
            else
                canvas.drawText(s, (w - textRect.width()) / 2, h - (h - textRect.height()) / 2, paint);
        }


        // XML 로 옮기기
        m_pcbRate.setImageBitmap(bm);
    }

    //--------------------------------------------------------------------
    private void do_nameDisplay() {												// 사용자 이름/종별 표시
        // Shows "name / sex / age" plus a unit string; userSex 1 gives the male label and any
        // other value the female label.
        String s = String.format("%s / %s / %d %s",DlgMenu.m_ui.userName,
                (DlgMenu.m_ui.userSex==1) ? getString(R.string.stsMale) : getString(R.string.stsFemale),
                DlgMenu.m_uAge,getString(R.string.stsSe));
        m_stsName.setText(s);
    }

    //--------------------------------------------------------------------
    private void do_timeDisplay() {												// 진행 시간 표시
        int sec;

        // Elapsed seconds come from the engine, not from m_nTicks; at 0 nothing is drawn and the
        // previous bitmap remains.
        sec = DlgMenu.JNIgetSecs();
        if (sec>0) {
            // 1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
            Bitmap bm = Bitmap.createBitmap(m_pcbTime.getMaxWidth(), m_pcbTime.getMaxHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);                     // 그리기 캔버스 설정
            Paint paint = new Paint();                          // 그리기 제어객체

            // 2. 진행률 Bar 를 표시한다.
            paint.setColor(Color.argb(240, 1, 80, 172));
            // The bar grows in proportion to sec / DlgMenu.LIMIT_APG, and w is used only to centre
            // the text.
            float w = m_pcbTime.getMaxWidth() * sec / DlgMenu.LIMIT_APG;    // 상태바 크기(비율로 결정)
            float h = m_pcbTime.getMaxHeight();
            RectF r = new RectF(0, 0, 307*DlgMenu.m_xRateUI *(float)sec / DlgMenu.LIMIT_APG,
                    m_pcbTime.getMaxHeight());
            canvas.drawRect(r, paint);

            // 3. 상태값을 표시한다.
            paint.setColor(Color.argb(240, 255, 255, 255));
            paint.setTextSize(h - 10);									// 글자크기 픽셀
            paint.setAntiAlias(true);
            // Shown as mm:ss, so 75 seconds reads "01:15".
            String s = String.format("%02d:%02d", sec / 60, sec % 60);
            Rect textRect = new Rect();
            paint.getTextBounds(s, 0, s.length(), textRect);
            // Same placement rule as the rate text: text wider than the bar starts at x = 0,
            // otherwise it is centred in the bar.
            if (textRect.width() > w)
                canvas.drawText(s, 0, h - (h - textRect.height()) / 2, paint);
            else
                canvas.drawText(s, (w - textRect.width()) / 2, h - (h - textRect.height()) / 2, paint);
            m_pcbTime.setImageBitmap(bm);
        }
    }

    //--------------------------------------------------------------------
    private void do_ppgDisplay() {												// PPG wave 표시
        // PPG Length 가 2 이상일 때만 진행한다.
        if (DlgMenu.JNIgetMadcLen() < 2) return;

        // 1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
        CVirPoint vpt = new CVirPoint();
        // The waveform is drawn one sample per pixel column across the bitmap width.
        long w = m_pcbPpg.getMaxWidth();
        long h = m_pcbPpg.getMaxHeight();
        double max = DlgMenu.JNIgetRRMax();
        double min = DlgMenu.JNIgetRRMin();
        // The window height is the engine's max-min span, and samples are drawn after subtracting
        // min, so the lowest value maps to window 0.
        double y = Math.abs(max - min);
        // The viewport is one pixel larger than the bitmap, its vertical extent is negative and
        // its origin is at y = h, the bottom row.
        vpt.set_viewport_ext(w+1, -(h+1));                             // 가로, 세로 길이
        vpt.set_window_ext(w, y);
        vpt.set_viewport_org(0, 0+h);       // 가로, 세로 origin
        vpt.set_window_org(0,0);

        Bitmap bm = Bitmap.createBitmap(m_pcbPpg.getMaxWidth(), m_pcbPpg.getMaxHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);                         // 그리기 캔버스 설정
        Paint paint = new Paint();                              // 그리기 제어객체

        // 2. 현재 표시길이(픽셀)로 한정하여 표시 길이를 제어한다.
        int cx=0;
        paint.setColor(Color.argb(240, 255, 255, 0));
        paint.setStrokeWidth(4);

        int abgn;
        // abgn is the first sample of the current screen-width page; with w 965 and 2500 samples,
        // 2500/965 is 2, so abgn = 2500 - 570 = 1930, and with fewer than w samples it stays 0.
        if(DlgMenu.JNIgetMadcLen()/w>0){
            abgn = (int)(DlgMenu.JNIgetMadcLen()-(DlgMenu.JNIgetMadcLen())%w);
        }else {
            abgn=0;
        }

        long mx, mmx = 0;
        long my, mmy = 0;
        int f = 0;

        // 3. 가로축 데이터 유무에 따라 표시길이를 처리한다.
        // 3.1. 마지막 화면폭 경계(abgn) 이후의 데이터를 먼저 표시한다.
        for (int i = abgn; i < DlgMenu.JNIgetMadcLen(); i++) {
            // The flag f marks the first point, which only sets the pen position; each later
            // sample adds a line from the previous point.
            if (f == 0) {
                mmx = vpt.get_dev_x(cx);
                mmy = vpt.get_dev_y(DlgMenu.JNIgetMadc(i)-min);                        // 원단위 범위를 보정하여 출력한다.
                f = 1;
            } else {
                mx = vpt.get_dev_x(cx);
                my = vpt.get_dev_y(DlgMenu.JNIgetMadc(i)-min);
                canvas.drawLine(mmx,mmy,mx,my,paint);
                mmx=mx;	mmy=my;
            }
            // cx counts pixel columns from the left, so in the example samples 1930..2499 land on
            // x 0..569.
            cx++;
        }

        // 3.3. 화면 나머지 부분은 (DlgMenu.JNIgetMadcLen() - w) 위치부터의 데이터로 이어서 표시한다.
        if(abgn>0) {
            f = 0;
            // The extra increment leaves a one-pixel gap between the newest and the older trace;
            // in the example the older part starts at x 571.
            cx++;
            // The loop stops on the column count, not the sample index: in the example it draws
            // samples 1535..1928 on x 571..964.
            for (int i = (int)(DlgMenu.JNIgetMadcLen()-w); cx < w; i++) {
                if (f == 0) {
                    mmx = vpt.get_dev_x(cx);
                    mmy = vpt.get_dev_y(DlgMenu.JNIgetMadc(i)-min);                        // 원단위 범위를 보정하여 출력한다.
                    f = 1;
                } else {
                    mx = vpt.get_dev_x(cx);
                    my = vpt.get_dev_y(DlgMenu.JNIgetMadc(i)-min);
                    canvas.drawLine(mmx,mmy,mx,my,paint);
                    mmx=mx;	mmy=my;
                }
                cx++;
            }
        }

        // XML 로 옮기기
        m_pcbPpg.setImageBitmap(bm);
    }

    //--------------------------------------------------------------------
    private void do_apgDisplay() {												// APG wave 표시
        // 1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
        CVirPoint vpt = new CVirPoint();
        // Unlike the PPG view, the viewport here matches the bitmap size exactly.
        long w = m_pcbApg.getMaxWidth();
        long h = m_pcbApg.getMaxHeight();
        vpt.set_viewport_ext(w, -h);                             // 가로, 세로 길이
        // A window height of 2 is mapped onto the full bitmap height, with the origin on the
        // middle row.
        vpt.set_window_ext(w, 2);
        vpt.set_viewport_org(0, 0 + (h/2));                                // 가로, 세로 origin
        vpt.set_window_org(0,0);

        Bitmap bm = Bitmap.createBitmap(m_pcbApg.getMaxWidth(), m_pcbApg.getMaxHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);                         // 그리기 캔버스 설정
        Paint paint = new Paint();                              // 그리기 제어객체

        // 3.1. 0점을 기준표시하기 위해 회색으로 좌표축을 그린다.!
        paint.setColor(Color.argb(255, 128, 128, 128));
        paint.setStrokeWidth(3);
        // Grey zero line across the full width.
        canvas.drawLine(vpt.get_dev_x(0), vpt.get_dev_y(0), vpt.get_dev_x(w), vpt.get_dev_y(0), paint);

        // 3.2. 특징점의 진단결과에 따라 포락선을 그린다.
        paint.setColor(Color.argb(255, 255, 210, 0));
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // With at most one summed peak nothing is drawn, and the image keeps its previous bitmap.
        if(DlgMenu.JNIgetSumPeaks()>1){

            // 3.2.1. 기준점은 0으로 그리며 이후 특징점의 따라 막대를 그린다.
            Path apgPath = new Path();
            apgPath.moveTo(vpt.get_dev_x(0), vpt.get_dev_y(0));
            // Ten points at x = j*w/10: point 3 is at height 1, points 4 to 7 take summed peaks 0
            // to 3, and the rest sit on zero, so the last point lies at 9/10 of the width.
            for(int j=0;j<10;j++){
                apgPath.lineTo(vpt.get_dev_x(j*w/10), (j==3)?vpt.get_dev_y(1):(j==4)?vpt.get_dev_y(DlgMenu.JNIgetMsumPeaks(0)):
                        (j==5)?vpt.get_dev_y(DlgMenu.JNIgetMsumPeaks(1)):(j==6)?vpt.get_dev_y(DlgMenu.JNIgetMsumPeaks(2)):
                                (j==7)?vpt.get_dev_y(DlgMenu.JNIgetMsumPeaks(3)):vpt.get_dev_y(0));
            }

            canvas.drawPath(apgPath, paint);
            // XML 로 옮기기
            m_pcbApg.setImageBitmap(bm);
        }
    }

    //--------------------------------------------------------------------
    private void do_bpmDisplay() {												// 측정 BPM 표시
        // 1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
        int val;

        // A BPM of 0 is shown as "--".
        val = DlgMenu.JNIgetBpm();

        Bitmap bm = Bitmap.createBitmap(m_pcbBpm.getMaxWidth(), m_pcbBpm.getMaxHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint();
        float w = m_pcbBpm.getMaxWidth();
        float h = m_pcbBpm.getMaxHeight();

        // 2. 상태값을 표시한다.
        paint.setColor(Color.argb(255, 8, 136, 104));
        paint.setTextSize(h - 10);									// 글자크기 픽셀
        paint.setAntiAlias(true);
        String s;
        if(val==0)
            s = String.format("--");
        else
            s = String.format("%d", val);
        Rect textRect = new Rect();
        paint.getTextBounds(s, 0, s.length(), textRect);
        // The number is centred both ways with the same baseline formula as the other status
        // bitmaps.
        canvas.drawText(s, (w - textRect.width()) / 2, h - (h - textRect.height()) / 2, paint);

        // XML 로 옮기기
        m_pcbBpm.setImageBitmap(bm);
    }

    //--------------------------------------------------------------------
    private void do_ageJisDisplay() {											// Age/지수 표시
        int val;
        float w,h;
        Bitmap bm;
        Canvas canvas;
        Paint paint;

        // 1. 사용자 실제나이의 Percent 를 Age_Std 에 표시한다.
        if (DlgMenu.m_uAge > 0) {
            // 1.1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
            bm = Bitmap.createBitmap(m_pcbAgeStd.getMaxWidth(), m_pcbAgeStd.getMaxHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bm);                            // 그리기 캔버스 설정
            paint = new Paint();                                // 그리기 제어객체

            // 1.2. 나이 비율 바를 표시한다.
            paint.setColor(Color.argb(210, 98, 172, 1));
            // The bar spans age/100 of the width, so an age of 50 fills half; when m_uAge is 0 or
            // less the bitmap is not replaced.
            w = m_pcbAgeStd.getMaxWidth() * DlgMenu.m_uAge / 100;    // 상태바 크기(비율로 결정)
            h = m_pcbAgeStd.getMaxHeight();
            RectF r = new RectF(0, 0, w, h);
            canvas.drawRect(r, paint);

            // XML 로 옮기기
            m_pcbAgeStd.setImageBitmap(bm);
        }

        // 2. 분석결과 Age_Grp 에 APG Age 를 Percent 로 표시한다.
        val = (int) DlgMenu.JNIgetApgAge();
        if (val > 0) {
            // 2.1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
            bm = Bitmap.createBitmap(m_pcbAgeGrp.getMaxWidth(), m_pcbAgeGrp.getMaxHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bm);                            // 그리기 캔버스 설정
            paint = new Paint();                                // 그리기 제어객체

            // 2.2. 나이 비율 바를 표시한다.
            paint.setColor(Color.argb(210, 255, 114, 0));
            w = m_pcbAgeGrp.getMaxWidth() * val / 100;          // 상태바 크기(비율로 결정)
            h = m_pcbAgeGrp.getMaxHeight();
            RectF r = new RectF(0, 0, w, h);
            canvas.drawRect(r, paint);

            // XML 로 옮기기
            m_pcbAgeGrp.setImageBitmap(bm);
        }

        // 3. 나이지수를 표시한다.
        bm = Bitmap.createBitmap(m_pcbAgeJis.getMaxWidth(), m_pcbAgeJis.getMaxHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bm);
        paint = new Paint();
        w = m_pcbAgeJis.getMaxWidth();
        h = m_pcbAgeJis.getMaxHeight();

        // 3.1. APG Age 와 실제나이의 차이를 표시한다.
        paint.setColor(Color.argb(255, 255, 210, 0));
        paint.setTextSize(h - 10);									// 글자크기 픽셀
        paint.setAntiAlias(true);
        String s;
        // Text is blank when the APG age is 0 or above 100; otherwise it shows the signed
        // difference from the real age, e.g. 45 against 50 gives "-5".
        if(val==0 || val>100)
            s = String.format("  ");
        else
            s = String.format("%+d", val - DlgMenu.m_uAge);
        Rect textRect = new Rect();
        paint.getTextBounds(s, 0, s.length(), textRect);
        canvas.drawText(s, (w - textRect.width()) / 2, h - (h - textRect.height()) / 2, paint);
        m_pcbAgeJis.setImageBitmap(bm);
    }

    //--------------------------------------------------------------------
    private void do_typeDisplay() {												// 진단 결과 표시
        int val;
        float w,h,x;
        Bitmap bm;
        Canvas canvas;
        Paint paint;

        // Types outside 0..6 leave the previous bitmap in place.
        val = DlgMenu.JNIgetApgType();
        if (val<0 || val>=7) return;
        // 1. 기본 그리기캔버스 준비 및 그리기제어객체 생산한다.
        bm = Bitmap.createBitmap(m_pcbType.getMaxWidth(), m_pcbType.getMaxHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bm);                            // 그리기 캔버스 설정
        paint = new Paint();                                // 그리기 제어객체

        // 2. 진단 Type 위치의 바탕을 회색으로 표시한다.
        paint.setColor(Color.argb(220, 200, 200, 200));
        w = m_pcbType.getMaxWidth();
        h = m_pcbType.getMaxHeight();

        // The scaled width minus 6 is split into 6 steps; with a width of 288, each step is 47 px,
        // so type 3 starts at x = 141.
        x = val*((w-6)/6);
        // A grey cell 12 x-units wide marks the type position.
        RectF t = new RectF(x,0,x+12*DlgMenu.m_xRateUI,h);
        canvas.drawRect(t, paint);

        // 3. 검사자의 진단 Type 영역을 A~G 중에서 Light ON 색상으로 표시한다.
        paint.setColor(Color.argb(220, 0, 128, 255));
        // The blue fill is inset by 2 x-units on each side, 3 y-units from the top and 6 from the
        // bottom, leaving an 8 x-unit width; with scale 1 and type 3 it covers x 143..151.
        RectF r = new RectF(x+2*DlgMenu.m_xRateUI,3*DlgMenu.m_yRateUI, x+2*DlgMenu.m_xRateUI+12*DlgMenu.m_xRateUI-4*DlgMenu.m_xRateUI, h-6*DlgMenu.m_yRateUI);
        canvas.drawRect(r, paint);

        // XML 로 옮기기
        m_pcbType.setImageBitmap(bm);

    }

    //--------------------------------------------------------------------
    private  void do_position() {
        // Setting for XML Position
        // 위치와 크기에 DlgMenu.m_xRateUI / DlgMenu.m_yRateUI 를 곱해서 화면 해상도에 맞춘다.

        //Image Setting
        if(m_imgApg != null) {
            // The layout is designed on a 1280x800 grid: every position and size is multiplied by
            // the x or y scale, and text sizes in pixels by the x scale only, so with an x scale
            // of 1.5 the Start button sits at x 825.
            m_imgApg.setX(0 * DlgMenu.m_xRateUI);
            m_imgApg.setY(0 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams imgp = m_imgApg.getLayoutParams();
            imgp.width = (int)(1280 * DlgMenu.m_xRateUI);
            imgp.height = (int)(800 * DlgMenu.m_yRateUI);
            m_imgApg.setLayoutParams(imgp);
        }

        //TEXT Setting
        //Connection
        if(m_stsConn != null){
            m_stsConn.setX(25 * DlgMenu.m_xRateUI);
            m_stsConn.setY(0 * DlgMenu.m_yRateUI);
            m_stsConn.setWidth((int)(500 * DlgMenu.m_xRateUI));
            m_stsConn.setHeight((int)(30 * DlgMenu.m_yRateUI));
            m_stsConn.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        //EXIT
        if(m_btnExit != null) {
            m_btnExit.setX(1230 * DlgMenu.m_xRateUI);
            m_btnExit.setY(0 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams exit = m_btnExit.getLayoutParams();
            exit.width = (int)(50 * DlgMenu.m_xRateUI);
            exit.height = (int)(50 * DlgMenu.m_yRateUI);
            m_btnExit.setLayoutParams(exit);
        }

        //Name
        if(m_stsName != null){
            m_stsName.setX(74 * DlgMenu.m_xRateUI);
            m_stsName.setY(65 * DlgMenu.m_yRateUI);
            m_stsName.setWidth((int)(1000 * DlgMenu.m_xRateUI));
            m_stsName.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsName.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        if(m_btnMenu != null) {
            m_btnMenu.setX(450 * DlgMenu.m_xRateUI);
            m_btnMenu.setY(630 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams menu = m_btnMenu.getLayoutParams();
            menu.width = (int)(80 * DlgMenu.m_xRateUI);
            menu.height = (int)(80 * DlgMenu.m_yRateUI);
            m_btnMenu.setLayoutParams(menu);
        }

        //Menu
        if(m_stsMenu != null){
            m_stsMenu.setX(450 * DlgMenu.m_xRateUI);
            m_stsMenu.setY(710 * DlgMenu.m_yRateUI);
            m_stsMenu.setWidth((int)(80 * DlgMenu.m_xRateUI));
            m_stsMenu.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        if(m_btnStart != null) {
            m_btnStart.setX(550 * DlgMenu.m_xRateUI);
            m_btnStart.setY(630 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams start = m_btnStart.getLayoutParams();
            start.width = (int)(80 * DlgMenu.m_xRateUI);
            start.height = (int)(80 * DlgMenu.m_yRateUI);
            m_btnStart.setLayoutParams(start);
        }

        //Start
        if(m_stsStart != null){
            m_stsStart.setX(550 * DlgMenu.m_xRateUI);
            m_stsStart.setY(710 * DlgMenu.m_yRateUI);
            m_stsStart.setWidth((int)(80 * DlgMenu.m_xRateUI));
            m_stsStart.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsStart.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        if(m_btnStop != null) {
            m_btnStop.setX(650 * DlgMenu.m_xRateUI);
            m_btnStop.setY(630 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams stop = m_btnStop.getLayoutParams();
            stop.width = (int)(80 * DlgMenu.m_xRateUI);
            stop.height = (int)(80 * DlgMenu.m_yRateUI);
            m_btnStop.setLayoutParams(stop);
        }

        //Stop
        if(m_stsStop != null){
            m_stsStop.setX(650 * DlgMenu.m_xRateUI);
            m_stsStop.setY(710 * DlgMenu.m_yRateUI);
            m_stsStop.setWidth((int)(80 * DlgMenu.m_xRateUI));
            m_stsStop.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsStop.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        if(m_btnResult != null) {
            m_btnResult.setX(750 * DlgMenu.m_xRateUI);
            m_btnResult.setY(630 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams rst = m_btnResult.getLayoutParams();
            rst.width = (int)(80 * DlgMenu.m_xRateUI);
            rst.height = (int)(80 * DlgMenu.m_yRateUI);
            m_btnResult.setLayoutParams(rst);
        }

        //Result
        if(m_stsResult != null){
            m_stsResult.setX(750 * DlgMenu.m_xRateUI);
            m_stsResult.setY(710 * DlgMenu.m_yRateUI);
            m_stsResult.setWidth((int)(80 * DlgMenu.m_xRateUI));
            m_stsResult.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsResult.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        // The max width and height set for the drawing ImageViews become the bitmap sizes in the
        // display methods, so they must be set before the first timer tick; onCreate calls this
        // before any timer starts.
        if(m_pcbRate != null) {
            m_pcbRate.setX(882 * DlgMenu.m_xRateUI);
            m_pcbRate.setY(526 * DlgMenu.m_yRateUI);
            m_pcbRate.setMaxWidth((int)(307 * DlgMenu.m_xRateUI));
            m_pcbRate.setMaxHeight((int)(28 * DlgMenu.m_yRateUI));
        }

        if(m_pcbTime != null) {
            m_pcbTime.setX(882 * DlgMenu.m_xRateUI);
            m_pcbTime.setY(428 * DlgMenu.m_yRateUI);
            m_pcbTime.setMaxWidth((int)(307 * DlgMenu.m_xRateUI));
            m_pcbTime.setMaxHeight((int)(28 * DlgMenu.m_yRateUI));
        }

        if(m_pcbPpg != null) {
            m_pcbPpg.setX(68 * DlgMenu.m_xRateUI);
            m_pcbPpg.setY(201 * DlgMenu.m_yRateUI);
            m_pcbPpg.setMaxWidth((int)(965 * DlgMenu.m_xRateUI));
            m_pcbPpg.setMaxHeight((int)(109 * DlgMenu.m_yRateUI));
        }

        if(m_pcbApg != null) {
            m_pcbApg.setX(1078 * DlgMenu.m_xRateUI);
            m_pcbApg.setY(199 * DlgMenu.m_yRateUI);
            m_pcbApg.setMaxWidth((int)(116 * DlgMenu.m_xRateUI));
            m_pcbApg.setMaxHeight((int)(109 * DlgMenu.m_yRateUI));
        }

        if(m_pcbType != null) {
            m_pcbType.setX(140 * DlgMenu.m_xRateUI);
            m_pcbType.setY(438 * DlgMenu.m_yRateUI);
            m_pcbType.setMaxWidth((int)(288 * DlgMenu.m_xRateUI));
            m_pcbType.setMaxHeight((int)(26 * DlgMenu.m_yRateUI));
        }

        if(m_pcbBpm != null) {
            m_pcbBpm.setX(690 * DlgMenu.m_xRateUI);
            m_pcbBpm.setY(450 * DlgMenu.m_yRateUI);
            m_pcbBpm.setMaxWidth((int)(150 * DlgMenu.m_xRateUI));
            m_pcbBpm.setMaxHeight((int)(100 * DlgMenu.m_yRateUI));
        }

        if(m_pcbAgeJis != null) {
            m_pcbAgeJis.setX(530 * DlgMenu.m_xRateUI);
            m_pcbAgeJis.setY(450 * DlgMenu.m_yRateUI);
            m_pcbAgeJis.setMaxWidth((int)(150 * DlgMenu.m_xRateUI));
            m_pcbAgeJis.setMaxHeight((int)(100 * DlgMenu.m_yRateUI));
        }

        if(m_pcbAgeStd != null) {
            m_pcbAgeStd.setX(165 * DlgMenu.m_xRateUI);
            m_pcbAgeStd.setY(485 * DlgMenu.m_yRateUI);
            m_pcbAgeStd.setMaxWidth((int)(316 * DlgMenu.m_xRateUI));
            m_pcbAgeStd.setMaxHeight((int)(31 * DlgMenu.m_yRateUI));
        }

        if(m_pcbAgeGrp != null) {
            m_pcbAgeGrp.setX(165 * DlgMenu.m_xRateUI);
            m_pcbAgeGrp.setY(522 * DlgMenu.m_yRateUI);
            m_pcbAgeGrp.setMaxWidth((int)(316 * DlgMenu.m_xRateUI));
            m_pcbAgeGrp.setMaxHeight((int)(31 * DlgMenu.m_yRateUI));
        }

        //Apg
        if(m_seTapg != null){
            m_seTapg.setX(490 * DlgMenu.m_xRateUI);
            m_seTapg.setY(42 * DlgMenu.m_yRateUI);
            m_seTapg.setWidth((int)(320 * DlgMenu.m_xRateUI));
            m_seTapg.setHeight((int)(54 * DlgMenu.m_yRateUI));
            m_seTapg.setTextSize(TypedValue.COMPLEX_UNIT_PX,42 * DlgMenu.m_xRateUI);
        }

        //PPG Rate
        if(m_seTppg != null){
            m_seTppg.setX(68 * DlgMenu.m_xRateUI);
            m_seTppg.setY(172 * DlgMenu.m_yRateUI);
            m_seTppg.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTppg.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTppg.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //PPG Rate Tip
        if(m_seTppgtip != null){
            m_seTppgtip.setX(600 * DlgMenu.m_xRateUI);
            m_seTppgtip.setY(175 * DlgMenu.m_yRateUI);
            m_seTppgtip.setWidth((int)(434 * DlgMenu.m_xRateUI));
            m_seTppgtip.setHeight((int)(26 * DlgMenu.m_yRateUI));
            m_seTppgtip.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        //APG Jindan
        if(m_seTtype != null){
            m_seTtype.setX(75 * DlgMenu.m_xRateUI);
            m_seTtype.setY(400 * DlgMenu.m_yRateUI);
            m_seTtype.setWidth((int)(200 * DlgMenu.m_xRateUI));
            m_seTtype.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTtype.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //APG Good
        if(m_seTgood != null){
            m_seTgood.setX(75 * DlgMenu.m_xRateUI);
            m_seTgood.setY(440 * DlgMenu.m_yRateUI);
            m_seTgood.setWidth((int)(65 * DlgMenu.m_xRateUI));
            m_seTgood.setHeight((int)(26 * DlgMenu.m_yRateUI));
            m_seTgood.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        //APG Bad
        if(m_seTbad != null){
            m_seTbad.setX(430 * DlgMenu.m_xRateUI);
            m_seTbad.setY(440 * DlgMenu.m_yRateUI);
            m_seTbad.setWidth((int)(65 * DlgMenu.m_xRateUI));
            m_seTbad.setHeight((int)(26 * DlgMenu.m_yRateUI));
            m_seTbad.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        //Age STD
        if(m_seTstd != null){
            m_seTstd.setX(75 * DlgMenu.m_xRateUI);
            m_seTstd.setY(486 * DlgMenu.m_yRateUI);
            m_seTstd.setWidth((int)(88 * DlgMenu.m_xRateUI));
            m_seTstd.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTstd.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //Age GRP
        if(m_seTgrp != null){
            m_seTgrp.setX(75 * DlgMenu.m_xRateUI);
            m_seTgrp.setY(524 * DlgMenu.m_yRateUI);
            m_seTgrp.setWidth((int)(88 * DlgMenu.m_xRateUI));
            m_seTgrp.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTgrp.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //Age Jisu
        if(m_seTjisu != null){
            m_seTjisu.setX(485 * DlgMenu.m_xRateUI);
            m_seTjisu.setY(396 * DlgMenu.m_yRateUI);
            m_seTjisu.setWidth((int)(250 * DlgMenu.m_xRateUI));
            m_seTjisu.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTjisu.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //BPM
        if(m_seTavghr != null){
            m_seTavghr.setX(690 * DlgMenu.m_xRateUI);
            m_seTavghr.setY(396 * DlgMenu.m_yRateUI);
            m_seTavghr.setWidth((int)(150 * DlgMenu.m_xRateUI));
            m_seTavghr.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTavghr.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //Time
        if(m_seTtime != null){
            m_seTtime.setX(882 * DlgMenu.m_xRateUI);
            m_seTtime.setY(396 * DlgMenu.m_yRateUI);
            m_seTtime.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTtime.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTtime.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //Time Tip1
        if(m_seTtimetip1 != null){
            m_seTtimetip1.setX(882 * DlgMenu.m_xRateUI);
            m_seTtimetip1.setY(454 * DlgMenu.m_yRateUI);
            m_seTtimetip1.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTtimetip1.setHeight((int)(26 * DlgMenu.m_yRateUI));
            m_seTtimetip1.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }

        //Rate
        if(m_seTrate != null){
            m_seTrate.setX(882 * DlgMenu.m_xRateUI);
            m_seTrate.setY(496 * DlgMenu.m_yRateUI);
            m_seTrate.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTrate.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTrate.setTextSize(TypedValue.COMPLEX_UNIT_PX,20 * DlgMenu.m_xRateUI);
        }

        //Rate Tip
        if(m_seTratetip != null){
            m_seTratetip.setX(882 * DlgMenu.m_xRateUI);
            m_seTratetip.setY(552 * DlgMenu.m_yRateUI);
            m_seTratetip.setWidth((int)(350 * DlgMenu.m_xRateUI));
            m_seTratetip.setHeight((int)(26 * DlgMenu.m_yRateUI));
            m_seTratetip.setTextSize(TypedValue.COMPLEX_UNIT_PX,16 * DlgMenu.m_xRateUI);
        }
    }

    //--------------------------------------------------------------------
    // 2. Sec1Timer EventProc
    //--------------------------------------------------------------------
    private class TimerHandler extends Handler {
        /**
         * One-second tick that redraws the status bitmaps and ends the test when time runs out.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case SEC1_TIMER_START:
                    m_nTicks = 0;
                    // Removing any queued REPEAT first keeps a second START from running two
                    // chains of ticks.
                    removeMessages(SEC1_TIMER_REPEAT);
                    sendEmptyMessage(SEC1_TIMER_REPEAT);
                    break;
                case SEC1_TIMER_REPEAT:
                    m_nTicks++;
                    // The next tick is queued before drawing; when the automatic stop fires below,
                    // the STOP message from onStop is handled first and removes this queued tick.
                    sendEmptyMessageDelayed(SEC1_TIMER_REPEAT, 1000);

                    // 1. 시간정보표시한다.
                    do_timeDisplay();
                    do_rateDisplay();
                    do_bpmDisplay();
                    do_apgDisplay();
                    do_ageJisDisplay();
                    do_typeDisplay();

                    // 2. 제한시간을 검사하여 종료처리한다.
                    if (DlgMenu.JNIisOnline()&&(m_nTicks>DlgMenu.LIMIT_APG)) {						// 1분 검사시 검사종료한다.
                        m_btnStop.performClick();					// 버튼클릭 Event 로 종료처리
                        // 충분한 데이터수집 후 저장 및 결과창 오픈한다.
                        if(DlgMenu.JNIgetSumPeaks()<20){
                            DlgMenu.do_messageBox(getString(R.string.msgRate),DlgApg.this);
                            return;
                        }
                        do_savePcm();								// apg 분석데이터 저장한다.
                        // Set before the Result click, so the report receives 1 in its extra.
                        m_success = 1;										// 1.측정성공
                        m_btnResult.performClick();					// 버튼클릭 Event 로 검사결과 탭이동한다.
                    }
                    break;

                case SEC1_TIMER_STOP:
                    removeMessages(SEC1_TIMER_REPEAT);
                    break;
                default:
                    break;
            }
        }
    };

    //--------------------------------------------------------------------
    // 3. PpgTimer EventProc
    //--------------------------------------------------------------------
    private class PpgHandler extends Handler {
        /**
         * Ten-millisecond tick that redraws only the PPG waveform.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case PPG_TIMER_START:
                    removeMessages(PPG_TIMER_REPEAT);
                    sendEmptyMessage(PPG_TIMER_REPEAT);
                    break;
                case PPG_TIMER_REPEAT:
                    do_ppgDisplay();
                    // The next tick is queued after drawing, so the period is 10 ms plus drawing
                    // time.
                    sendEmptyMessageDelayed(PPG_TIMER_REPEAT, 10);
                    break;

                case PPG_TIMER_STOP:
                    removeMessages(PPG_TIMER_REPEAT);
                    break;
                default:
                    break;
            }
        }
    };

    //--------------------------------------------------------------------
    // 4. DataTimer EventProc
    //--------------------------------------------------------------------
    private class DataHandler extends Handler {
        /**
         * Five-millisecond tick that moves queued bytes into the analysis engine.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case DATA_TIMER_START:
                    removeMessages(DATA_TIMER_REPEAT);
                    sendEmptyMessage(DATA_TIMER_REPEAT);
                    break;
                case DATA_TIMER_REPEAT:
                    // The next drain is queued after the current one, so the spacing is 5 ms plus
                    // the drain time.
                    getHIDdata_protocol();
                    sendEmptyMessageDelayed(DATA_TIMER_REPEAT, 5);
                    break;

                case DATA_TIMER_STOP:
                    removeMessages(DATA_TIMER_REPEAT);
                    break;
                default:
                    break;
            }
        }
    };
}
// end of file
