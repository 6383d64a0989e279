/*
 * Main menu screen. It scales a fixed 1280×800 layout to the device, opens the APG, stress,
 * review, user and config screens, and binds to DataService to follow the device connection. The
 * service calls back into this activity through onConnected, onDisconnected and onReceive. Each
 * call updates the status line and passes the status or bytes on to every cppCallback in the
 * static weak map. Public static fields such as m_ui, m_context, hidPort, m_connect, the scale
 * rates and the config values are shared without an instance, and onCreate sets them. Native
 * methods resolve against ubio-lib, which is loaded when the class is initialised.
 */
package com.garvozo.ubiomacpa;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Implements DataService.Callback so the bound service can deliver connect, disconnect and receive
 * events to this activity once onServiceConnected registers it.
 */
public class DlgMenu extends AppCompatActivity implements DataService.Callback {
    //---------------------------------------------------------------------------
    public static final byte STX 			= 0x22;//34;
    public static final byte ETX 			= 0x23;//35;
    public static final byte CMD_R 			= 0x72;//114;
    public static final double LFHF_TIME     = 1.0;// LFHF 시작 시간
    public static final double SYNC_TIME     = 0.25;// SYNC 시작 시간
    public static final int LITTLE_END 		= 0x02;//(상위바이트,하위바이트)->(하위바이트,상위바이트)
    public static final int BIG_END			= 0x01;
    public static final int PCMFREQ			= 200;//펄스파 권장 사용 주파수
    public static final int LIMIT_STRESS	= 150;
    public static final int LIMIT_APG		= 60;

    public static final int SYNC_DATA 		= -1;
    private static final int SCAN_TIMER_START  = 100;
    private static final int SCAN_TIMER_REPEAT = 101;
    private static final int SCAN_TIMER_STOP   = 102;
    //---------------------------------------------------------------------------
    public static int m_beatSound;
    /**
     * m_rptRelativ and m_beatSound keep their defaults unless config.txt supplies them through
     * do_checkConfig. For m_beatSound, 1 plays the beep, 2 plays the beat sound, and any other
     * value plays nothing.
     */
    public static int m_rptRelativ 		= 0;
    public static int m_examAge 		= 0;
    /**
     * Each menu button sets a value from 1 to 5 just before starting its screen. onActivityResult
     * reads it to tell that the user screen (4) was the one that returned.
     */
    public static int m_selMenu			= 0; //선택메뉴
    public static boolean m_bUserOk			= false; //사용자 선택 확인
    public static String m_csFile			= null; //저장파일이름
    public static String m_csExamTime		= null; //검사시간
    public static String m_addr				= null;
    /**
     * Written by the service binding and by onConnected/onDisconnected. do_connectDisplay treats 1
     * as connected and every other value as disconnected.
     */
    public static int m_connect				= 0; //0: 연결해제        1: 연결
    public static int m_uAge				= 0; //사용자나이
    /**
     * Horizontal and vertical scale from the 1280×800 design to real pixels. For example, a
     * 1920-pixel-wide area gives 1920/1280 = 1.5. Both rates are set once from the display in
     * onCreate, then recomputed from the content view after layout.
     */
    public static float m_xRateUI;
    public static float m_yRateUI;
    /**
     * Holds the most recently created DlgMenu. do_playSound casts it to DlgMenu, so it must hold
     * an instance of this activity before sounds are played.
     */
    public static Context m_context 		= null;
    public static double m_hdrBPM			= 0.0;
    public static double m_hdrAGE			= 0.0;
    public static int m_hdrTYPE				= 0;

    /**
     * Eight rows of five number pairs; in every pair the first value is the smaller one. The last
     * two rows are identical.
     */
    public static double[][][] g_time_stdr = {{{76.06, 112.04}, {48.05, 117.8}, {23.0, 107.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{64.01, 99.99}, {42.42, 112.17}, {21.0, 96.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{62.52, 98.5}, {36.79, 106.54}, {19.0, 85.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{61.03, 97.01}, {31.16, 100.91}, {16.0, 74.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{59.54, 95.53}, {25.53, 95.28}, {15.0, 65.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{58.06, 94.04}, {19.9, 89.65}, {13.0, 57.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{56.57, 92.55}, {14.26, 84.01}, {11.0, 51.0}, {8.0, 50.0}, {7.5, 15.0}},
            {{56.57, 92.55}, {14.26, 84.01}, {11.0, 51.0}, {8.0, 50.0}, {7.5, 15.0}}};
    /**
     * Same shape as g_time_stdr: eight rows of five pairs, each pair ascending. The last three
     * rows are identical.
     */
    public static double[][][] g_power_stdr = {{{7.97, 9.88}, {7.45, 9.38}, {7.34, 9.4}, {6.19, 9.42}, {0.12, 1.56}},
            {{7.77, 9.68}, {7.25, 9.18}, {7.08, 9.14}, {5.88, 9.11}, {0.15, 1.78}},
            {{7.57, 9.47}, {7.04, 8.98}, {6.24, 8.3}, {4.56, 7.79}, {0.2, 1.99}},
            {{7.36, 9.27}, {6.84, 8.77}, {6.08, 8.14}, {4.19, 7.42}, {0.41, 2.21}},
            {{7.16, 9.07}, {6.64, 8.57}, {5.93, 7.99}, {3.82, 7.05}, {0.63, 2.42}},
            {{6.96, 8.87}, {6.43, 8.37}, {5.77, 7.83}, {3.45, 6.68}, {0.84, 2.64}},
            {{6.96, 8.87}, {6.43, 8.37}, {5.77, 7.83}, {3.45, 6.68}, {0.84, 2.64}},
            {{6.96, 8.87}, {6.43, 8.37}, {5.77, 7.83}, {3.45, 6.68}, {0.84, 2.64}}};

    /**
     * do_init resets this and m_deviceName to empty strings rather than null.
     */
    public String m_deviceAddr = null; //장비MAC주소
    public String m_deviceName = null; //장비이름
    public int m_rptFinger = 0;
    public int m_rptSignalPower = 0; //신호세기
    private boolean m_bFindDevice = false; //장비 검색여부
    /**
     * The layout runnable in onCreate sets this to 0.
     */
    public static int m_cy = 0;
    public static Calendar m_examTime;

    //---------------------------------------------------------------------------
    private ImageView 	m_imgMenu;
    private Button 		m_btnApg;
    private Button 		m_btnStress;
    private Button 		m_btnReview;
    private Button 		m_btnUser;
    private Button 		m_btnConfig;
    private Button 		m_btnExit;
    private TextView 	m_stsConn;
    private TextView 	m_stsName;

    /**
     * Each screen Intent is created on the first click of its button and reused afterwards.
     */
    private Intent		m_pDlgApg;
    private Intent		m_pDlgStress;
    private Intent		m_pDlgReview;
    private Intent		m_pDlgUser;
    private Intent		m_pDlgConfig;

    /**
     * do_init replaces this with a CUserList whose userName is empty. The APG, stress and review
     * buttons refuse to launch while the name is empty.
     */
    public static CUserList m_ui = null;

    /**
     * Set when the service binding completes and cleared in onServiceDisconnected, so it is null
     * before binding and after a disconnect.
     */
    public static DataService hidPort = null;

    /**
     * Both players are created in onCreate and released and nulled in onDestroy.
     * MediaPlayer.create returns null when creation fails.
     */
    private MediaPlayer beepWav;
    private MediaPlayer beatWav;

    private Timer autoTimer;
    private TimerTask timerTask;
    private int m_nTicks = 0;

    //---------------------------------------------------------------------------
    PendingIntent pendingIntent = null;
    //---------------------------------------------------------------------------
    public static WeakHashMap<cppCallback, Object> cppcallbacks;

    //---------------------------------------------------------------------------
    public DlgMenu() {
        // The shared callback map is created lazily by the first DlgMenu constructed.
        // registerCallback, unregisterCallback and the notify methods rely on it existing. Weak
        // keys let a callback drop out once nothing else references it.
        if (cppcallbacks == null) cppcallbacks = new WeakHashMap<cppCallback, Object>();
    }

    //---------------------------------------------------------------------------
    public static void do_playSound() {
        // Picks the player from m_beatSound and skips it if it is null, for example after
        // onDestroy has released it.
        if (m_beatSound == 1) {
            if (((DlgMenu) m_context).beepWav != null) {
                ((DlgMenu) m_context).beepWav.start();
            }
        } else if (m_beatSound == 2) {
            if (((DlgMenu) m_context).beatWav != null) {
                ((DlgMenu) m_context).beatWav.start();
            }
        }
    }

    //---------------------------------------------------------------------------
    public static synchronized void registerCallback(cppCallback cb) {
        // Synchronized on the class, like unregisterCallback and notifyOnTransferData, so
        // registration never overlaps delivering data. A callback already present or a null one is
        // ignored, so registering twice adds only one entry.
        if (cppcallbacks.containsKey(cb) == false)
            if (cb != null) cppcallbacks.put(cb, null);
    }
    //---------------------------------------------------------------------------
    public static synchronized void unregisterCallback(cppCallback cb) {
        // Removes the callback only if present; a null or unknown callback leaves the map
        // unchanged.
        if (cppcallbacks.containsKey(cb) == true)
            if (cb != null) cppcallbacks.remove(cb);
    }

    //---------------------------------------------------------------------------
    static {
        // Loads the native library when the class is initialised, before any JNI method below can
        // be called.
        System.loadLibrary("ubio-lib");
    }

    //---------------------------------------------------------------------------
    public static native void JNIsetOnline(boolean toggle);
    /**
     * Native entry points implemented in ubio-lib. Getters that take an index are paired with a
     * length getter, such as JNIgetMhrvLen with JNIgetMhrv, that gives the count to read.
     */
    public static native double JNIgetRate(boolean update);
    public static native int JNIgetSecs();
    public static native int JNIgetBpm();
    public static native void JNIonAdc(byte[] buf, int len);
    public static native double JNIgetSumRates();
    public static native int JNIgetSumPeaks();
    public static native boolean JNIisOnline();
    public static native int JNIgetMhrvLen();
    public static native double JNIgetMhrv(int idx);
    public static native int JNIgetMadcLen();
    public static native double JNIgetMadc(int idx);
    public static native int JNIgetMadcLenStress();
    public static native double JNIgetMadcStress(int idx);

    public static native double JNIgetRRMin();
    public static native double JNIgetAvgHRV();
    public static native double JNIgetRRMax();
    public static native double JNIgetMdisPeaks(int idx);
    public static native double JNIgetMsumPeaks(int idx);

    public static native int JNIgetErasedSyncs();


    /**
     * File paths and headers cross into native code as byte arrays rather than Java strings.
     */
    public static native boolean JNIloadPcmJava(byte[] path);
    public static native boolean JNIloadHrvJava(byte[] path);
    public static native void JNIsavePcmJava(byte[] path, byte[] header);
    public static native void JNIsaveHrvJava(byte[] path, byte[] header);


    public static native double JNIgetLfHf(int index);
    public static native int JNIgetLfHfLen();
    public static native int JNIgetSaveLen();
    public static native double JNIgetSaveData(int idx);
    //--------------------------------------start------------------------------------//
    public static native void JNIinitHrv();
    public static native double JNIgetRelativeStress(double stress,int age,int sex);//구간별 스트레스지수
    public static native void JNIcreateCHrvStress();
    public static native void JNIcreateCHrv();
    public static native CHistoRef JNIgetHistoRef();
    public static native void JNIsetResultRef(int sex,int age);
    public static native CResultRef JNIgetResultRef(); //분석결과
    public static native CAvgBpm JNIgetAvgBpm();
    public static native double JNIgetApgAge();
    public static native int JNIgetApgType();

    //----------------------------------------end------------------------------//

    //---------------------------------------------------------------------------
    public interface cppCallback {
        /**
         * onTransferData receives the raw bytes relayed from the service. onTransferStatus
         * receives the same value stored in m_connect: 1 for connected, 0 for disconnected.
         */
        void onTransferData(byte[] data, int len);
        void onTransferStatus(int status);
    }
    //---------------------------------------------------------------------------
    public void onBackPressed() {
        // Back goes through the exit confirmation instead of closing the menu directly.
        m_btnExit.performClick();
    }
    //---------------------------------------------------------------------------
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, since every screen is launched with requestCode
        // 0. Only 9 does anything, and it refreshes the name line only when the user screen was
        // the one opened.
        switch (resultCode) {
            case 0:
                break;
            case 1:
                break;
            case 9:
                if (m_selMenu == 4) do_nameDisplay();
                break;
        }
    }
    //---------------------------------------------------------------------------
    public static void do_messageBox(String msg, Context owner)
    {
        // Shows a one-button message with an empty title. owner must be a context able to host a
        // dialog, as the activity passed by the callers here is.
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(owner,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        alert_confirm.setTitle("").setMessage(msg);
        // 확인 버튼 설정
        alert_confirm.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 다이얼로그 생성
        AlertDialog alert = alert_confirm.create();
        // 다이얼로그 보여주기
        alert.show();
    }
    //---------------------------------------------------------------------------
    protected void onDestroy() {
        // Unbinds the service and releases both players. Nulling them makes do_playSound skip them
        // afterwards.
        super.onDestroy();
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
            Log.i("LOG","(Menu) onDestroy unbind");
        }
        if (beepWav != null) beepWav.release();
        if (beatWav != null) beatWav.release();
        beepWav = beatWav = null;
    }
    //---------------------------------------------------------------------------
    private View.OnClickListener onExit = new View.OnClickListener() {
        public void onClick(View v) {
            // Yes finishes every activity in this task and then ends the process with System.exit.
            // No only closes the dialog.
            DialogInterface.OnClickListener alertLs = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch(which){
                        case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.finishAffinity(DlgMenu.this);
                            System.exit(0);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            AlertDialog.Builder alertDlg = new AlertDialog.Builder(DlgMenu.this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
            alertDlg.setMessage(getString(R.string.msgExit));
            alertDlg.setPositiveButton("Yes", alertLs).setNegativeButton("No", alertLs);
            alertDlg.show();

        }
    };
    //---------------------------------------------------------------------------
    private View.OnClickListener onApg = new View.OnClickListener() {
        public void onClick(View v) {
            // Measurement needs a selected user, so an empty name shows a prompt and returns
            // without launching.
            if (m_ui.userName.length() <= 0) {
                do_messageBox(getString(R.string.msgSelUser),DlgMenu.this);
                return;
            }
            if (m_pDlgApg == null)
                m_pDlgApg = new Intent(DlgMenu.this,DlgApg.class);
            m_selMenu = 1;
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing DlgApg in the task and clears the
            // activities above it instead of stacking a second copy.
            m_pDlgApg.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(m_pDlgApg,0);
        }
    };
    //---------------------------------------------------------------------------
    private View.OnClickListener onStress = new View.OnClickListener() {
        public void onClick(View v) {
            // Same user check as the APG button.
            if (m_ui.userName.length() <= 0) {
                do_messageBox(getString(R.string.msgSelUser),DlgMenu.this);
                return;
            }
            if (m_pDlgStress == null)
                m_pDlgStress = new Intent(DlgMenu.this,DlgStress.class);
            m_selMenu = 2;
            m_pDlgStress.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(m_pDlgStress,0);
        }
    };
    //---------------------------------------------------------------------------
    private View.OnClickListener onReview = new View.OnClickListener() {
        public void onClick(View v) {
            // Same user check; reviewing also needs a selected user.
            if (m_ui.userName.length() <= 0) {
                do_messageBox(getString(R.string.msgSelUser),DlgMenu.this);
                return;
            }
            if (m_pDlgReview == null)
                m_pDlgReview = new Intent(DlgMenu.this,DlgReview.class);
            m_selMenu = 3;
            m_pDlgReview.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(m_pDlgReview,0);
        }
    };
    //---------------------------------------------------------------------------
    private View.OnClickListener onUser = new View.OnClickListener() {
        public void onClick(View v) {
            // No user check here, since this screen is where the user gets chosen.
            if (m_pDlgUser == null)
                m_pDlgUser = new Intent(DlgMenu.this,DlgUser.class);
            m_selMenu = 4;
            m_pDlgUser.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(m_pDlgUser,0);
        }
    };
    //---------------------------------------------------------------------------
    private View.OnClickListener onConfig = new View.OnClickListener() {
        public void onClick(View v) {
            // Config opens regardless of the user. The values in config.txt are read only in
            // onCreate.
            if (m_pDlgConfig == null)
                m_pDlgConfig = new Intent(DlgMenu.this,DlgConfig.class);
            m_selMenu = 5;
            m_pDlgConfig.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(m_pDlgConfig,0);
        }
    };
    //---------------------------------------------------------------------------
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg_menu);
        Log.i("LOG","(Menu) onCreate ");

        // Set first so the static helpers have this instance from the start of creation.
        m_context = this;

        // Fullscreen with the screen kept on while this activity is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        m_imgMenu = findViewById(R.id.m_imgMenu);m_imgMenu.setImageResource(R.drawable.main);
        m_btnApg = findViewById(R.id.m_btnApg);
        m_btnStress = findViewById(R.id.m_btnStress);
        m_btnReview = findViewById(R.id.m_btnReview);
        m_btnUser = findViewById(R.id.m_btnUser);
        m_btnConfig = findViewById(R.id.m_btnConfig);
        m_btnExit = findViewById(R.id.m_btnExit);
        m_stsConn = findViewById(R.id.m_stsConn);
        m_stsName = findViewById(R.id.m_stsName);

        m_btnApg.setOnClickListener(onApg);
        m_btnStress.setOnClickListener(onStress);
        m_btnReview.setOnClickListener(onReview);
        m_btnUser.setOnClickListener(onUser);
        m_btnConfig.setOnClickListener(onConfig);
        m_btnExit.setOnClickListener(onExit);

        Configuration scfg = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // First estimate of the scale from the whole display. It is replaced once the content view
        // has been laid out.
        m_xRateUI = (float)dm.widthPixels/1280.0f;m_yRateUI = (float)dm.heightPixels/800.0f;
        Log.i("LOG",
                "width = " + dm.widthPixels +
                        " height = " + dm.heightPixels +
                        " w(DP) = " + scfg.screenWidthDp +
                        " h(DP) = " + scfg.screenHeightDp +
                        " m_xRate = " + m_xRateUI +
                        " m_yRate = " + m_yRateUI +
                        " density = " + dm.density +
                        " densityDPI = " + dm.densityDpi);
        // Posted so it runs after the first layout pass, when the content view's bounds are known.
        // The rates are recomputed from the content area and do_position uses them. With a content
        // view at top 0 sized 1920×1200, both rates are 1.5 and the APG button lands at 256×1.5 =
        // 384, 438×1.5 = 657.
        findViewById(R.id.rootView).post(new Runnable() {
            public void run() {
                Rect rect = new Rect();
                Window window = getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rect);
                m_cy = rect.top;
                m_cy = 0;
                Log.i("LOG", "sx = " + window.findViewById(Window.ID_ANDROID_CONTENT).getLeft() + " sy = " + window.findViewById(Window.ID_ANDROID_CONTENT).getTop() + " ex = " + window.findViewById(Window.ID_ANDROID_CONTENT).getRight() + " ey = " + window.findViewById(Window.ID_ANDROID_CONTENT).getBottom());
                int cy = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                int w = window.findViewById(Window.ID_ANDROID_CONTENT).getRight() - window.findViewById(Window.ID_ANDROID_CONTENT).getLeft();
                int h = window.findViewById(Window.ID_ANDROID_CONTENT).getHeight() - window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                m_xRateUI = (float) w / 1280.0f;
                m_yRateUI = (float) h / 800.0f;
                Log.i("LOG","top = " + cy + " statusbar = " + rect.top + " titlebarHeight = " + (cy - rect.top) + " contentWidth = " + w + " contentHeight = " + h);
                do_position();
            }
        });
        // do_init clears the user, device, connection and file state. do_checkConfig then loads
        // the two config values, which do_init does not touch.
        do_init();
        do_checkConfig();

        // 미디어 플레이어 인스턴스 초기화
        beepWav = MediaPlayer.create(getApplicationContext(), R.raw.beep);
        // Created once here and reused for every play.
        beatWav = MediaPlayer.create(getApplicationContext(), R.raw.bbeat);

        // BIND_AUTO_CREATE starts DataService if needed. The binding completes asynchronously, so
        // hidPort stays null until onServiceConnected runs.
        Intent intent = new Intent(this, DataService.class);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Shows the status right after do_init set m_connect to 0. The service binding updates it
        // later if a device is connected.
        do_connectDisplay(m_connect);

    }
    //---------------------------------------------------------------------------
    private void do_nameDisplay() {
        // Builds a line such as "name / male text / 35 suffix text". userSex 1 selects the male
        // string and any other value the female one; the age comes from the static m_uAge.
        String msg = String.format("%s / %s / %d %s",
                m_ui.userName,
                getString(m_ui.userSex == 1?R.string.stsMale:R.string.stsFemale),
                m_uAge,getString(R.string.stsSe));
        m_stsName.setText(msg);
    }
    //---------------------------------------------------------------------------
    private void do_position() {
        // Places each view at its design coordinates times the rates. Buttons and text views are
        // sized with setWidth/setHeight. The image and the review button are sized through
        // LayoutParams. Text sizes are in pixels scaled by the horizontal rate, so the status text
        // at rate 1.5 is 24 px.
        if (m_imgMenu != null) {
            m_imgMenu.setX(0 * m_xRateUI);m_imgMenu.setY(0 * m_yRateUI);ViewGroup.LayoutParams parms = m_imgMenu.getLayoutParams();
            parms.width = (int)(1280 * m_xRateUI);
            parms.height = (int)(800 * m_yRateUI);
            m_imgMenu.setLayoutParams(parms);
        }
        if (m_btnApg != null) {
            m_btnApg.setX(256 * m_xRateUI);m_btnApg.setY(438 * m_yRateUI);
            m_btnApg.setWidth((int)(254 * m_xRateUI));
            m_btnApg.setHeight((int)(169 * m_yRateUI));
        }
        if (m_btnStress != null) {
            m_btnStress.setX(510 * m_xRateUI);m_btnStress.setY(438 * m_yRateUI);
            m_btnStress.setWidth((int)(254 * m_xRateUI));
            m_btnStress.setHeight((int)(169 * m_yRateUI));
        }
        if (m_btnReview != null) {
            m_btnReview.setX(764 * m_xRateUI);m_btnReview.setY(438 * m_yRateUI);ViewGroup.LayoutParams parms = m_btnReview.getLayoutParams();
            parms.width = (int)(254 * m_xRateUI);
            parms.height = (int)(169 * m_yRateUI);
            m_btnReview.setLayoutParams(parms);
        }
        if (m_btnUser != null) {
            m_btnUser.setX(255 * m_xRateUI);m_btnUser.setY(681 * m_yRateUI);
            m_btnUser.setWidth((int)(158 * m_xRateUI));
            m_btnUser.setHeight((int)(70 * m_yRateUI));
        }
        if (m_btnConfig != null) {
            m_btnConfig.setX(1160 * m_xRateUI);m_btnConfig.setY(640 * m_yRateUI);
            m_btnConfig.setWidth((int)(70 * m_xRateUI));
            m_btnConfig.setHeight((int)(110 * m_yRateUI));
        }
        if (m_btnExit != null) {
            m_btnExit.setX(930 * m_xRateUI);m_btnExit.setY(683 * m_yRateUI);
            m_btnExit.setWidth((int)(91 * m_xRateUI));
            m_btnExit.setHeight((int)(68 * m_yRateUI));
        }
        if (m_stsConn != null) {
            m_stsConn.setX(25 * m_xRateUI);m_stsConn.setY(0 * m_yRateUI);
            m_stsConn.setWidth((int)(500 * m_xRateUI));
            m_stsConn.setHeight((int)(30 * m_yRateUI));
            m_stsConn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * m_xRateUI);
        }
        if (m_stsName != null) {
            m_stsName.setX(256 * m_xRateUI);m_stsName.setY(640 * m_yRateUI);
            m_stsName.setWidth((int)(760 * m_xRateUI));
            m_stsName.setHeight((int)(40 * m_yRateUI));
            m_stsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * m_xRateUI);
        }
    }
    //---------------------------------------------------------------------------
    private void do_init() {
        // Starts with an empty user name, so the measurement buttons stay blocked until a user is
        // chosen.
        m_ui = new CUserList();
        m_ui.userName = "";
        m_uAge = 0;

        m_deviceAddr = "";
        m_deviceName = "";
        m_bFindDevice = false;
        m_connect = 0;

        m_csFile = "";
        m_csExamTime = "";
    }
    //---------------------------------------------------------------------------
    private void do_checkConfig() {
        // Reads config.txt from the app's external files directory line by line. A line containing
        // a key anywhere is split on '=' and the second piece is parsed as an int, so
        // "beatSound=2" sets m_beatSound to 2. rptRelativ is tested first, so a line containing
        // both keys sets only m_rptRelativ. Lines without '=' are skipped. If the file is missing,
        // both fields keep their previous values.
        File file = new File(getExternalFilesDir(null),"config.txt");
        // try-with-resources closes the reader on both normal and exceptional exit.
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String tmp;
            while ((tmp = reader.readLine()) != null) {
                if (tmp.indexOf("rptRelativ") >= 0) {
                    String[] s = tmp.split("=");
                    if (s.length > 1) {
                        m_rptRelativ = Integer.parseInt(s[1]);
                    }
                } else if (tmp.indexOf("beatSound") >= 0) {
                    String[] s = tmp.split("=");
                    if (s.length > 1) {
                        m_beatSound = Integer.parseInt(s[1]);
                    }
                }
            }
        }catch (FileNotFoundException e) {
            Log.i("LOG","(Menu) file not found  " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("LOG","(Menu) file exception  " + e.getMessage());
            e.printStackTrace();
        }
    }

    //---------------------------------------------------------------------------
    public static String byteToHexString(byte[] bytes) {
        // Adding 0x100 forces three hex digits and substring(1) keeps the last two, which gives a
        // leading zero. For example, 0x0A becomes 266, then "10a", then "0a", and -1 becomes 511,
        // then "1ff", then "ff". Every byte is followed by a space, including the last.
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            sb.append(" ");

        }
        return sb.toString();
    }
    //---------------------------------------------------------------------------
    public static void do_sendStr(byte[] bytes) {
        // Only logs the bytes in hex with their count; nothing is sent anywhere.
        Log.i("LOG","(Menu) send data = " + byteToHexString(bytes) + "Len:" + bytes.length);
    }

    //---------------------------------------------------------------------------
    // 접속과 해제에서 상태를 업데이트 시켜 준다.
    //---------------------------------------------------------------------------
    private void do_connectDisplay(final int conn) {

        // runOnUiThread runs the update immediately on the UI thread or posts it there from any
        // other thread, so service callbacks can call this safely. Connected shows in white,
        // anything else in red.
        runOnUiThread(new Runnable() {
            public void run() {
                if (conn == 1) {
                    m_stsConn.setText(R.string.msgBLEconn);
                    m_stsConn.setTextColor(Color.WHITE);
                } else {
                    m_stsConn.setText(R.string.msgBLEdiscon);
                    m_stsConn.setTextColor(Color.RED);
                }
            }
        });
    }
    //---------------------------------------------------------------------------
    private static synchronized void notifyOnTransferData(byte[] data, int len) {
        // Iterates the static map under the class lock so no callback is added or removed
        // mid-delivery. Null keys are skipped.
        for (cppCallback cb : cppcallbacks.keySet())
            if (cb != null) cb.onTransferData(data, len);
    }
    //---------------------------------------------------------------------------
    private void notifyOnTransferStatus(int status) {
        // Updates this screen's status line before passing the status to the registered callbacks.
        do_connectDisplay(status);
        for (cppCallback cb : cppcallbacks.keySet())
            if (cb != null) cb.onTransferStatus(status);
    }
    //---------------------------------------------------------------------------
    //---------------------------------------------------------------------------
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // setContext and registerCallback return the service, so one chain stores it and
            // subscribes this activity. A connection that already exists at bind time is shown
            // here, but it is not forwarded to the cppCallbacks.
            hidPort = ((DataService.LocalBinder) service).getService()
                    .setContext(getApplicationContext()).registerCallback(DlgMenu.this);
            if (hidPort.isConnected()) {
                m_connect = 1; do_connectDisplay(m_connect);
            }
            Log.i("LOG","(Menu)HID Bind Service connect");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this when the service is lost. The activity unsubscribes, drops the
            // reference and shows disconnected.
            hidPort.unregisterCallback(DlgMenu.this);
            hidPort = null;
            m_connect = 0;do_connectDisplay(m_connect);
            Log.i("LOG","(Menu)HID Service disconnect");
        }
    };



    @Override
    public void onConnected(Context context) {
        // Records the new state before notifying, so code reading m_connect during the callbacks
        // already sees 1.
        m_connect = 1;
        notifyOnTransferStatus(m_connect);
    }

    @Override
    public void onDisconnected(Context context) {
        // Same order as onConnected, with 0.
        m_connect = 0;
        notifyOnTransferStatus(m_connect);
    }

    @Override
    public void onReceive(Context context, byte[] data, int len) {
        // Received bytes go unchanged to every registered cppCallback.
        notifyOnTransferData(data, len);
    }

    public void PopIt(String Title, String Body){

        // Uses the default dialog theme with a title, unlike do_messageBox; the button only closes
        // the dialog.
        new AlertDialog.Builder(this)
                .setTitle(Title)
                .setMessage(Body)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
