/*
 * Shows the current user's stored measurement history as three paged line charts, and opens a
 * detailed report when a plotted point is tapped. On create it scans the app's external "work"
 * folder. Each matching .ppg file goes through the native DlgMenu analysis to get an HRV value and
 * an APG age difference, and each .hrv file gives a stress level; these fill m_hrList, m_apgList
 * and m_stressList. do_ReplacePosition maps the visible window of each list to pixels, stores each
 * y on the entry, rebuilds m_showList and places invisible hit buttons; do_drawData then reads
 * those y values to paint dots, lines and labels into one bitmap. The prev/next buttons shift a
 * window by one entry and rerun both steps in that order, and layout uses a 1280 by 800 design
 * grid scaled by DlgMenu.m_xRateUI and m_yRateUI.
 */
package com.garvozo.ubiomacpa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Every way out of this screen handled here sets result 1 before finishing: the menu button, the
 * exit button, and a report that comes back with result 9.
 */
public class DlgReview extends AppCompatActivity  {

    /**
     * Never changed in this class, so it is always 1 when passed as the "m_success" extra to
     * whichever report a tapped point opens.
     */
    private int m_success = 1;

    /**
     * HRV history with one entry per accepted .ppg file: type 1, value is the native average HRV.
     * Entries stay in the sorted file-name order of the folder listing.
     */
    private LinkedList<CReviewList> m_hrList  = new LinkedList<CReviewList>();
    /**
     * APG history built in the same pass as m_hrList, so both lists always have the same length
     * and the same file at each index. The value is APG age minus exam age, so 0 means the two
     * ages match and the value can be negative.
     */
    private LinkedList<CReviewList> m_apgList = new LinkedList<CReviewList>();
    /**
     * Stress history from .hrv files: type 4, value is the stressLevel reported by the native
     * reference calculation.
     */
    private LinkedList<CReviewList> m_stressList = new LinkedList<CReviewList>();
    /**
     * Copies of only the entries currently on screen, each carrying its pixel centre and hit box.
     * Rebuilt by every do_ReplacePosition and searched by onPointSearch; it holds at most
     * m_showCnt entries per series.
     */
    private LinkedList<CReviewList> m_showList = new LinkedList<CReviewList>();

    /**
     * Both report intents are created once in onCreate and reused for every tap; onPointSearch
     * only adds a flag and an extra before each launch.
     */
    private Intent m_pDlgApgReport;
    private Intent m_pDlgStressReport;
    /**
     * Full path and type of the last tapped point, set in onPointSearch before its file is
     * reloaded.
     */
    private String m_selectFile;
    private int    m_selectType;

    private int    m_bpIndex;

    /**
     * m_stressIndex, m_hrIndex and m_apgIndex below are the first list index shown in each chart.
     * They range from 0 to size - m_showCnt when a list is longer than one page, and stay 0
     * otherwise.
     */
    private int    m_stressIndex;
    private int    m_hrIndex;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 9)  {
            m_btnMenu.performClick();
        }
    }


    /**
     * Entries per page per chart. It is set to 10 both in onCreate and in do_reset, and m_btnPoint
     * must have room for m_showCnt*3 buttons.
     */
    private int m_showCnt;
    /**
     * Sized for 3 series times a 10-entry page. The creation loop in onCreate and the cap in
     * do_ReplacePosition both use m_showCnt*3, which must not exceed 30.
     */
    private Button[] m_btnPoint = new Button[30];
    /**
     * Dot radius in design pixels, scaled by the UI rates when drawn. Only do_reset sets it to 20,
     * so it is 0 until that runs.
     */
    private int m_rad;
    private int m_apgIndex;

    private Button m_btnApgPrev;
    private Button m_btnApgNext;
    private Button m_btnStressPrev;
    private Button m_btnStressNext;
    private Button m_btnHrPrev;
    private Button m_btnHrNext;
    private TextView m_stsName;
    private ImageButton m_btnMenu;
    private Button m_btnExit;
    private TextView m_stsApgCnt;
    private TextView m_stsStressCnt;
    private TextView m_stsHrCnt;
    private ImageView m_pcb;
    private ImageView m_imgReview;
    private TextView m_seTreview;
    private TextView m_seTrvapg;
    private TextView m_seTrvapgtip;
    private TextView m_seTrvstress;
    private TextView m_seTrvhrv;
    private TextView m_stsMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState)     {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg_review);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ConstraintLayout reviewView = findViewById(R.id.reviewView);

        m_imgReview = findViewById(R.id.m_imgReview);
        m_imgReview.setImageResource(R.drawable.review);

        m_stsName    = findViewById(R.id.m_stsName);
        m_btnMenu    = findViewById(R.id.m_btnMenu);
        m_btnExit    = findViewById(R.id.m_btnExit);
        m_stsApgCnt    = findViewById(R.id.m_stsApgCnt);
        m_stsStressCnt = findViewById(R.id.m_stsStressCnt);
        m_stsHrCnt     = findViewById(R.id.m_stsHrCnt);
        m_btnApgPrev   = findViewById(R.id.m_btnApgPrev);
        m_btnApgNext   = findViewById(R.id.m_btnApgNext);
        m_btnStressPrev   = findViewById(R.id.m_btnStressPrev);
        m_btnStressNext   = findViewById(R.id.m_btnStressNext);
        m_btnHrPrev       = findViewById(R.id.m_btnHrPrev);
        m_btnHrNext       = findViewById(R.id.m_btnHrNext);
        m_pcb  = findViewById(R.id.m_pcb);

        m_btnMenu.setOnClickListener(onMenu);
        m_btnExit.setOnClickListener(onExit);

        m_seTreview    = findViewById(R.id.m_seTreview);
        m_seTrvapg    = findViewById(R.id.m_seTrvapg);
        m_seTrvapgtip    = findViewById(R.id.m_seTrvapgtip);
        m_seTrvstress    = findViewById(R.id.m_seTrvstress);
        m_seTrvhrv    = findViewById(R.id.m_seTrvhrv);
        m_stsMenu  = findViewById(R.id.m_stsMenu);

        m_btnApgPrev.setOnClickListener(onApgPrev);
        m_btnApgNext.setOnClickListener(onApgNext);
        m_btnStressPrev.setOnClickListener(onStressPrev);
        m_btnStressNext.setOnClickListener(onStressNext);
        m_btnHrPrev.setOnClickListener(onHrPrev);
        m_btnHrNext.setOnClickListener(onHrNext);

        // Runs the native create step ahead of every other DlgMenu native call this activity
        // makes.
        do_init();

        // Set here as well as in do_reset because the button loop below runs before do_reset and
        // needs the page size.
        m_showCnt = 10;

        // Creates 3 * 10 = 30 transparent buttons, one per possible visible point across the three
        // charts. Each starts GONE, and do_ReplacePosition shows and places the ones in use.
        for(int i=0; i<m_showCnt*3; i++) {
            m_btnPoint[i] = new Button(this);
            m_btnPoint[i].setOnClickListener(onPointSearch);
            m_btnPoint[i].setVisibility(View.GONE);
            m_btnPoint[i].setBackgroundColor(Color.TRANSPARENT);
            reviewView.addView(m_btnPoint[i]);
        }

        m_pDlgApgReport = new Intent(DlgReview.this, DlgApgReport.class);
        m_pDlgStressReport = new Intent(DlgReview.this, DlgStressReport.class);

        // Must come before do_drawData, which sizes its bitmap from the max width and height set
        // on m_pcb here.
        do_position();

        // The separate count labels stay hidden; the counts appear instead in the chart titles set
        // by do_LoadSourceHistory.
        m_stsHrCnt.setVisibility(View.GONE);
        m_stsStressCnt.setVisibility(View.GONE);
        m_stsApgCnt.setVisibility(View.GONE);

        // do_reset zeroes the indices; the lines after the load overwrite them. It also supplies
        // the m_rad that layout and drawing need.
        do_reset();
        do_nameDisplay();

        do_LoadSourceHistory();

        // Start each chart on its last page. With 23 entries and m_showCnt 10 the index is 23 - 10
        // = 13, which shows entries 13 to 22; with 10 or fewer entries it is 0.
        m_apgIndex    = (m_apgList.size() > m_showCnt) ? m_apgList.size() - m_showCnt : 0;
        m_stressIndex = (m_stressList.size() > m_showCnt) ? m_stressList.size() - m_showCnt : 0;
        m_hrIndex     = (m_hrList.size() > m_showCnt) ? m_hrList.size() - m_showCnt : 0;

        // do_ReplacePosition must run first because do_drawData takes each dot's y from the
        // entries it updates.
        do_ReplacePosition();
        do_drawData();
    }

    /**
     * Called once, from onCreate, before do_LoadSourceHistory starts analysing files.
     */
    private void do_init()     {
        DlgMenu.JNIcreateCHrv();
    }


    /**
     * Puts paging back at the first entry and restores the default page size and dot radius;
     * onCreate then recomputes the three indices after loading.
     */
    private void do_reset()  {
        m_hrIndex    = 0;
        m_apgIndex   = 0;
        m_stressIndex = 0;
        m_showCnt    = 10;
        m_rad        = 20;
    }

    /**
     * Any userSex other than 1 gets the female label. The age shown is DlgMenu.m_uAge, not the
     * m_ui.userAge that do_LoadSourceHistory compares against file headers.
     */
    private void do_nameDisplay()    {

        String csInfo = null;

        // XX님, {남, 여}, %d세
        csInfo = String.format("%s / %s / %d %s", DlgMenu.m_ui.userName, (DlgMenu.m_ui.userSex ==  1) ? getString(R.string.stsMale) : getString(R.string.stsFemale), DlgMenu.m_uAge, getString(R.string.stsSe));
        m_stsName.setText(csInfo);

    }

    /**
     * Makes two passes over the same sorted listing: the first turns .ppg files into paired HR and
     * APG entries, the second turns .hrv files into stress entries. A file counts only when its
     * name up to the first underscore equals the user name and its header's sex, age and phone
     * match DlgMenu.m_ui. Each accepted file is run as JNIinitHrv, then a load, then the getters,
     * and the getters are read before the next file is loaded.
     */
    private void do_LoadSourceHistory()    {

        File csPath;
        File[] csItems;
        CHeaderInfo hInfo = new CHeaderInfo();
        CFileInfo   fInfo = new CFileInfo();
        CReviewList hrData = null;
        CReviewList apgData = null;
        CReviewList stressData = null;

        // Clearing all four lists first means a repeat call rebuilds the history from disk instead
        // of appending to it.
        m_hrList.clear();
        m_apgList.clear();
        m_stressList.clear();
        m_showList.clear();

        // csPath is only used to build full file paths; the listing itself comes from a second
        // getExternalFilesDir call on the same folder.
        csPath = new File(getExternalFilesDir("work").getAbsolutePath());
        csItems = new File(getExternalFilesDir("work").getAbsolutePath()).listFiles();
        // File compares by pathname, so the entries, and the cnt numbers they receive, follow
        // file-name order; the charts plot files left to right in that order.
        Arrays.sort(csItems);

        int hrsCount = 0;
        int apgCount = 0;

        for(int i = 0; i<csItems.length; i++) {
            String fItem = csItems[i].getName();
            // Takes the text after the last dot. A name with no dot yields the whole name, which
            // then fails the extension test.
            String fExt = fItem.substring(fItem.lastIndexOf(".") + 1);
            // Every name in the folder must contain an underscore: without one, indexOf returns -1
            // and substring(0, -1) throws StringIndexOutOfBoundsException.
            String fName1 = fItem.substring(0, fItem.indexOf("_"));
            if(fExt.equals("ppg")==true && fName1.equals(DlgMenu.m_ui.userName)) {
                hInfo = fInfo.do_LoadHeader(csPath.toString() + "/" + fItem);
                // A matching name prefix is not enough on its own; the sex, age and phone stored
                // in the file header must also equal the current user's.
                if (hInfo.userSex==DlgMenu.m_ui.userSex && hInfo.userAge==DlgMenu.m_ui.userAge && hInfo.userPhone.equals(DlgMenu.m_ui.userPhone))                   {
                    DlgMenu.JNIinitHrv();
                    CByteManager byteManager = new CByteManager();
                    String cs = csPath.toString() + "/" + fItem;
                    // The full path is passed to the native loader as bytes produced by
                    // CByteManager.StringToNbytes.
                    DlgMenu.JNIloadPcmJava(byteManager.StringToNbytes(cs));

                    hInfo.apgAge = DlgMenu.JNIgetApgAge();
                    // Adding 'A' turns the native type index into a letter, so 0 becomes 'A' and 1
                    // becomes 'B'. The letter is only logged and is not stored in either list.
                    hInfo.apgType = (byte) (DlgMenu.JNIgetApgType() + 'A');
                    hInfo.avgHRV = DlgMenu.JNIgetAvgBpm().avgHRV;

                    Log.i("LOG", "(Rev) (age)="+hInfo.apgAge+"(type)"+(int)hInfo.apgType+"(hrv)"+hInfo.avgHRV);

                    // hrsCount and apgCount always rise together, so both titles show the same
                    // number, and each entry's cnt is its 1-based position in its list.
                    hrsCount++;

                    hrData = new CReviewList();

                    hrData.csDateTime = hInfo.csExamTime;
                    hrData.type       = 1;
                    hrData.cnt        = hrsCount;
                    hrData.value      = hInfo.avgHRV;
                    hrData.csText     = "";
                    hrData.fName      = fItem;
                    hrData.examAge    = hInfo.examAge;

                    m_hrList.add(hrData);

                    apgCount++;

                    apgData = new CReviewList();

                    apgData.csDateTime = hInfo.csExamTime;
                    apgData.type       = 2;
                    apgData.cnt        = apgCount;
                    // Relative APG age: apgAge 45 with examAge 40 gives 5, which is plotted above
                    // the APG chart's zero line; 38 against 40 gives -2, below it.
                    apgData.value      = hInfo.apgAge - hInfo.examAge;
                    apgData.csText     = "";
                    apgData.fName      = fItem;
                    apgData.examAge    = hInfo.examAge;

                    m_apgList.add(apgData);

                }
            }
        }

        // Each title reads "<label> (<count> <unit>)" and counts only the files that passed the
        // name and header checks.
        String title = String.format("%s (%d %s)", getString(R.string.seTrvhrv), hrsCount, getString(R.string.stsGun));
        m_seTrvhrv.setText(title);
        title = String.format("%s (%d %s)", getString(R.string.seTrvapg), apgCount, getString(R.string.stsGun));
        m_seTrvapg.setText(title);

        int stressCount = 0;

        for(int i = 0; i<csItems.length; i++) {
            String fItem = csItems[i].getName();
            String fExt = fItem.substring(fItem.lastIndexOf(".") + 1);
            String fName1 = fItem.substring(0, fItem.indexOf("_"));
            // fName2 only feeds the log line below, but computing it needs a dot in every name in
            // the folder, or substring(0, -1) throws.
            String fName2 = fItem.substring(0, fItem.indexOf("."));
            if(fExt.equals("hrv")==true && fName1.equals(DlgMenu.m_ui.userName)) {
                hInfo = fInfo.do_LoadHeader(csPath.toString() + "/" + fItem);
                Log.i("LOG", "(Rev) csData = "+fName2+"__"+hInfo.userSex+"__"+hInfo.userAge+"__"+hInfo.userPhone);

                if (hInfo.userSex==DlgMenu.m_ui.userSex && hInfo.userAge==DlgMenu.m_ui.userAge && hInfo.userPhone.equals(DlgMenu.m_ui.userPhone))                   {
                    DlgMenu.JNIinitHrv();
                    CByteManager byteManager = new CByteManager();
                    String cs = csPath.toString() + "/" + fItem;
                    DlgMenu.JNIloadHrvJava(byteManager.StringToNbytes(cs));
                    // The reference uses the current user's sex and this file's exam age. It is
                    // set after the load and before JNIgetResultRef is read.
                    DlgMenu.JNIsetResultRef(DlgMenu.m_ui.userSex, hInfo.examAge);

                    // hInfo.apgAge is reused here only to hold the stress level until it is copied
                    // into stressData.value.
                    hInfo.apgAge = DlgMenu.JNIgetResultRef().stressLevel;

                    stressCount++;

                    stressData = new CReviewList();

                    stressData.csDateTime = hInfo.csExamTime;
                    stressData.type       = 4;
                    stressData.cnt        = stressCount;
                    stressData.value      = hInfo.apgAge;
                    stressData.csText     = "";
                    stressData.fName      = fItem;
                    stressData.examAge    = hInfo.examAge;

                    m_stressList.add(stressData);
                }
            }
        }

        title = String.format("%s (%d %s)", getString(R.string.seTrvstress), stressCount, getString(R.string.stsGun));
        m_seTrvstress.setText(title);

    }


    /**
     * Recomputes every visible point's pixel position from the current indices and writes x and y
     * into the source entries, which do_drawData reads. It rebuilds m_showList with copies that
     * carry a hit box and places one hit button per copy. The series are laid out HR, then APG,
     * then stress, sharing one button counter, so HR points take the first button slots. It ends
     * by showing each prev/next button only where entries lie beyond the current page on that
     * side.
     */
    private void do_ReplacePosition() {
        m_showList.clear();

        CVirPoint virPt;
        long      vLeft;
        long      vTop;
        long      vWidth;
        long      vHeight;


        CReviewList rData1 = null;
        CReviewList rData2 = null;

        int cntHrs = 0;
        int cntApg = 0;
        int cntBtn = 0;

        if(m_hrList.size() > 0) {
            virPt = new CVirPoint();

            // The HR band spans design y 514 to 640. The viewport origin is its bottom edge and
            // the viewport height is negative, against a window height of 110 value units.
            vLeft   = (long) (72  * DlgMenu.m_xRateUI);
            vTop    = (long) (514 * DlgMenu.m_yRateUI);
            vWidth  = (long) (1137 * DlgMenu.m_xRateUI);
            vHeight = (long) (126 * DlgMenu.m_yRateUI);

            virPt.set_viewport_ext(vWidth + 1, -(vHeight + 1));
            virPt.set_window_ext(vWidth, 110);
            virPt.set_viewport_org(vLeft, vTop + vHeight);
            virPt.set_window_org(0, 0);

            // With m_xRateUI = 1, vWidth is 1137 and incX is 113. The k-th shown entry gets window
            // x 113*k for k from 1 to 10, so the first point sits one step in from the left edge
            // and the tenth at 1130.
            int incX = (int) (vWidth / m_showCnt);

            cntHrs = 0;

            // Skips entries before m_hrIndex and stops after m_showCnt more, so at most one page
            // is laid out.
            for(int i=0; i<m_hrList.size(); i++) {
                rData1 = m_hrList.get(i);

                if(i >= m_hrIndex) {
                    if(cntHrs >= m_showCnt) break;
                    cntHrs++;

                    // Written back onto the list entry itself, not just the copy, because
                    // do_drawData takes y from these entries.
                    rData1.x = (int)virPt.get_dev_x(incX*cntHrs);
                    rData1.y = (int)virPt.get_dev_y(rData1.value);

                    rData2 = new CReviewList();

                    rData2.csDateTime   = rData1.csDateTime;
                    rData2.type         = rData1.type;
                    rData2.cnt          = rData1.cnt;
                    rData2.value        = rData1.value;
                    rData2.csText       = rData1.csText;
                    rData2.x            = rData1.x;
                    rData2.y            = rData1.y;


                    // The hit box reaches two dot radii each way from the centre: with m_rad 20
                    // and rate 1, a point at x 300 gets sx 260 and ex 340. Both axes scale by
                    // m_xRateUI.
                    rData2.sx           = (int)((rData2.x - (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.sy           = (int)((rData2.y - (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.ex           = (int)((rData2.x + (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.ey           = (int)((rData2.y + (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.fName        = rData1.fName;
                    rData2.examAge      = rData1.examAge;


                    m_showList.add(rData2);

                    // cntBtn is shared by all three series and capped at m_showCnt*3, the number
                    // of buttons made in onCreate.
                    if(cntBtn < m_showCnt*3) {
                        // The button's top-left is set exactly to (sx, sy); onPointSearch relies
                        // on this to find the entry again from the tapped view's position.
                        m_btnPoint[cntBtn].setX(rData2.sx);
                        m_btnPoint[cntBtn].setY(rData2.sy);
                        ViewGroup.LayoutParams lp = m_btnPoint[cntBtn].getLayoutParams();
                        // 4 * m_rad matches the sx-to-ex span, 80 pixels at scale 1.
                        lp.width  = (int) (4 * m_rad * DlgMenu.m_xRateUI);
                        lp.height = (int) (4 * m_rad * DlgMenu.m_xRateUI);
                        m_btnPoint[cntBtn].setLayoutParams(lp);
                        m_btnPoint[cntBtn].setVisibility(View.VISIBLE);
                        cntBtn++;
                    }
                }
            }

        }


        if(m_apgList.size() > 0) {
            virPt = new CVirPoint();

            vLeft   = (long) (72  * DlgMenu.m_xRateUI);
            vTop    = (long) (157 * DlgMenu.m_yRateUI);
            vWidth  = (long) (1137 * DlgMenu.m_xRateUI);
            vHeight = (long) (126 * DlgMenu.m_yRateUI);

            // Unlike the other bands, the origin sits at the band's vertical middle (vTop +
            // vHeight/2) and the window height is 100, so the zero line for the signed APG
            // difference is mid-band.
            virPt.set_viewport_ext(vWidth, -vHeight);
            virPt.set_window_ext(vWidth, 100);
            virPt.set_viewport_org(vLeft, vTop + vHeight/2);
            virPt.set_window_org(0, 0);

            int incX = (int) (vWidth / m_showCnt);

            cntApg = 0;

            for(int i=0; i<m_apgList.size(); i++) {
                rData1 = m_apgList.get(i);

                if(i >= m_apgIndex) {
                    if(cntApg >= m_showCnt) break;
                    cntApg++;

                    rData1.x = (int)virPt.get_dev_x(incX*cntApg);
                    rData1.y = (int)virPt.get_dev_y(rData1.value);

                    rData2 = new CReviewList();

                    rData2.csDateTime   = rData1.csDateTime;
                    rData2.type         = rData1.type;
                    rData2.cnt          = rData1.cnt;
                    rData2.value        = rData1.value;
                    rData2.csText       = rData1.csText;
                    rData2.x            = rData1.x;
                    rData2.y            = rData1.y;


                    rData2.sx           = (int)((rData2.x - (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.sy           = (int)((rData2.y - (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.ex           = (int)((rData2.x + (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.ey           = (int)((rData2.y + (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.fName        = rData1.fName;
                    rData2.examAge      = rData1.examAge;


                    m_showList.add(rData2);

                    if(cntBtn < m_showCnt*3) {
                        m_btnPoint[cntBtn].setX(rData2.sx);
                        m_btnPoint[cntBtn].setY(rData2.sy);
                        ViewGroup.LayoutParams lp = m_btnPoint[cntBtn].getLayoutParams();
                        lp.width  = (int) (4 * m_rad * DlgMenu.m_xRateUI);
                        lp.height = (int) (4 * m_rad * DlgMenu.m_xRateUI);
                        m_btnPoint[cntBtn].setLayoutParams(lp);
                        m_btnPoint[cntBtn].setVisibility(View.VISIBLE);
                        cntBtn++;
                    }
                }
            }

        }

        if(m_stressList.size() > 0) {
            virPt = new CVirPoint();

            vLeft   = (long) (72  * DlgMenu.m_xRateUI);
            vTop    = (long) (335 * DlgMenu.m_yRateUI);
            vWidth  = (long) (1137 * DlgMenu.m_xRateUI);
            vHeight = (long) (126 * DlgMenu.m_yRateUI);

            virPt.set_viewport_ext(vWidth + 1, -(vHeight + 1));
            virPt.set_window_ext(vWidth, 100);
            virPt.set_viewport_org(vLeft, vTop + vHeight);
            virPt.set_window_org(0, 0);

            int incX = (int) (vWidth / m_showCnt);

            // cntHrs is reused as the stress counter and reset to 0 so this series starts its own
            // page count.
            cntHrs = 0;

            for(int i=0; i<m_stressList.size(); i++) {
                rData1 = m_stressList.get(i);

                if(i >= m_stressIndex) {
                    if(cntHrs >= m_showCnt) break;
                    cntHrs++;

                    rData1.x = (int)virPt.get_dev_x(incX*cntHrs);
                    rData1.y = (int)virPt.get_dev_y(rData1.value);

                    rData2 = new CReviewList();

                    rData2.csDateTime   = rData1.csDateTime;
                    rData2.type         = rData1.type;
                    rData2.cnt          = rData1.cnt;
                    rData2.value        = rData1.value;
                    rData2.csText       = rData1.csText;
                    rData2.x            = rData1.x;
                    rData2.y            = rData1.y;


                    rData2.sx           = (int)((rData2.x - (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.sy           = (int)((rData2.y - (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.ex           = (int)((rData2.x + (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.ey           = (int)((rData2.y + (m_rad*2) * DlgMenu.m_xRateUI));
                    rData2.fName        = rData1.fName;
                    rData2.examAge      = rData1.examAge;


                    m_showList.add(rData2);

                    if(cntBtn < m_showCnt*3) {
                        m_btnPoint[cntBtn].setX(rData2.sx);
                        m_btnPoint[cntBtn].setY(rData2.sy);
                        ViewGroup.LayoutParams lp = m_btnPoint[cntBtn].getLayoutParams();
                        lp.width  = (int) (4 * m_rad * DlgMenu.m_xRateUI);
                        lp.height = (int) (4 * m_rad * DlgMenu.m_xRateUI);
                        m_btnPoint[cntBtn].setLayoutParams(lp);
                        m_btnPoint[cntBtn].setVisibility(View.VISIBLE);
                        cntBtn++;
                    }
                }
            }

        }

        // Prev shows only when earlier entries exist, and next only when entries remain past the
        // page. For 23 entries at index 13, 13 + 10 = 23 is not below 23, so next is hidden.
        if(m_apgIndex > 0) m_btnApgPrev.setVisibility(View.VISIBLE);
        else m_btnApgPrev.setVisibility(View.GONE);
        if((m_apgIndex+m_showCnt) < m_apgList.size()) m_btnApgNext.setVisibility(View.VISIBLE);
        else m_btnApgNext.setVisibility(View.GONE);
        if(m_hrIndex > 0) m_btnHrPrev.setVisibility(View.VISIBLE);
        else m_btnHrPrev.setVisibility(View.GONE);
        if((m_hrIndex+m_showCnt) < m_hrList.size()) m_btnHrNext.setVisibility(View.VISIBLE);
        else m_btnHrNext.setVisibility(View.GONE);
        if(m_stressIndex > 0) m_btnStressPrev.setVisibility(View.VISIBLE);
        else m_btnStressPrev.setVisibility(View.GONE);
        if((m_stressIndex+m_showCnt) < m_stressList.size()) m_btnStressNext.setVisibility(View.VISIBLE);
        else m_btnStressNext.setVisibility(View.GONE);


    }

    /**
     * Paints all three charts into a fresh ARGB bitmap and sets it on m_pcb, replacing the
     * previous image. x positions are recomputed here with each chart's own mapping, but every y
     * is read from the entry, so do_ReplacePosition must already have run for the current indices.
     * Each chart takes two passes over the same visible entries: dots and connecting lines first,
     * then white value labels.
     */
    private void do_drawData()        {

        Bitmap  bitmap;
        Canvas  canvas;
        Paint   paint;
        RectF   rect   = new RectF();
        Rect    bounds = new Rect();

        // Relies on do_position having set m_pcb's max size, which makes the bitmap 1280 by 800
        // design pixels scaled by the UI rates.
        bitmap = Bitmap.createBitmap(m_pcb.getMaxWidth(), m_pcb.getMaxHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        paint  = new Paint();

        CVirPoint virPt;
        int       vLeft;
        int       vTop;
        int       vWidth;
        int       vHeight;

        CReviewList rData1 = null;


        // flag stays 0 until the first visible point, so that point gets no incoming line; each
        // later point is joined back to the previous (s_x, s_y).
        int  flag=0;
        int  x, y, s_x, s_y;

        if(m_apgList.size() > 0) {
            virPt = new CVirPoint();

            vLeft   = (int) (72  * DlgMenu.m_xRateUI);
            vTop    = (int) (157 * DlgMenu.m_yRateUI);
            vWidth  = (int) (1137 * DlgMenu.m_xRateUI);
            vHeight = (int) (126 * DlgMenu.m_yRateUI);

            virPt.set_viewport_ext(vWidth, -vHeight);
            virPt.set_window_ext(vWidth, 100);
            virPt.set_viewport_org(vLeft, vTop + vHeight/2);
            virPt.set_window_org(0, 0);

            paint.setColor(Color.argb(200, 80, 80, 80));
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // zero baseline of the APG chart
            canvas.drawLine(virPt.get_dev_x(0), virPt.get_dev_y(0), virPt.get_dev_x(vWidth), virPt.get_dev_y(0), paint);

            int incX = (int) (vWidth / m_showCnt);

            int cnt = 0;

            x = 0; y = 0;
            flag = 0;

            for(int i=0; i<m_apgList.size(); i++) {
                rData1 = m_apgList.get(i);

                if(i >= m_apgIndex) {
                    // cnt > m_showCnt - 1 is the same page cap as cnt >= m_showCnt in
                    // do_ReplacePosition, so the entries drawn are the same ones that were placed.
                    if((cnt) > (m_showCnt - 1)) break;
                    cnt++;

                    s_x = x; s_y = y;

                    x = (int)virPt.get_dev_x(incX*cnt);
                    y = rData1.y;

                    paint.setStyle(Paint.Style.FILL);
                    // The dot rectangle extends m_rad each way, scaled per axis; a 360-degree
                    // drawArc with useCenter and FILL paints a full disc.
                    rect = new RectF(x - m_rad * DlgMenu.m_xRateUI, y - m_rad * DlgMenu.m_yRateUI, x + m_rad * DlgMenu.m_xRateUI, y + m_rad * DlgMenu.m_yRateUI);
                    paint.setColor(Color.argb(255, 233, 19, 9));
                    canvas.drawArc(rect, 0, 360, true, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.argb(255, 233, 19, 9));
                    paint.setStrokeWidth(5);
                    // The first dot only sets flag. From the second dot on, a line is drawn from
                    // the previous centre after the dot, so it lies over both dots.
                    if(flag==0) flag = 1;
                    else canvas.drawLine(s_x, s_y, x, y, paint);

                }

            }

            // Labels are drawn in a separate pass so they sit on top of every dot and line of this
            // chart.
            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTextSize(20 * DlgMenu.m_yRateUI);
            paint.setStyle(Paint.Style.FILL);

            cnt = 0;

            for(int i=0; i<m_apgList.size(); i++) {
                rData1 = m_apgList.get(i);

                if(i >= m_apgIndex) {
                    if((cnt) > (m_showCnt - 1)) break;
                    cnt++;

                    x = (int)virPt.get_dev_x(incX*cnt);
                    y = rData1.y;

                    rect = new RectF(x - m_rad * DlgMenu.m_xRateUI, y - m_rad * DlgMenu.m_yRateUI, x + m_rad * DlgMenu.m_xRateUI, y + m_rad * DlgMenu.m_yRateUI);
                    // %.0f rounds the value to a whole number; for example 4.6 prints as "5".
                    String s1 = String.format("%.0f", rData1.value);
                    bounds = new Rect();
                    paint.getTextBounds(s1, 0, s1.length(), bounds);
                    // Centres the text horizontally in the dot's box and puts the baseline (box
                    // height - text height)/2 above the box bottom. With a 40-pixel box and
                    // 14-pixel text, the baseline is 13 pixels above the bottom, which is 7 below
                    // the centre.
                    canvas.drawText(s1, rect.left + (rect.width() - bounds.width()) / 2, (rect.top + rect.height()) - ((rect.height() - bounds.height()) / 2), paint);

                }

            }

        }

        if(m_stressList.size() > 0) {
            virPt = new CVirPoint();

            vLeft   = (int) (72  * DlgMenu.m_xRateUI);
            vTop    = (int) (514 * DlgMenu.m_yRateUI);
            vWidth  = (int) (1137 * DlgMenu.m_xRateUI);
            vHeight = (int) (126 * DlgMenu.m_yRateUI);

            // Only this mapper's x conversion is used below; the dots' y values come from the
            // entries, which do_ReplacePosition placed in its stress band starting at design y
            // 335.
            virPt.set_viewport_ext(vWidth, -vHeight);
            virPt.set_window_ext(vWidth, 120);
            virPt.set_viewport_org(vLeft, vTop + vHeight);
            virPt.set_window_org(0, 0);

            int incX = (int) (vWidth / m_showCnt);

            int cnt = 0;

            x = 0; y = 0;
            flag = 0;

            for(int i=0; i<m_stressList.size(); i++) {
                rData1 = m_stressList.get(i);

                if(i >= m_stressIndex) {
                    if((cnt) > (m_showCnt - 1)) break;
                    cnt++;

                    s_x = x; s_y = y;

                    x = (int)virPt.get_dev_x(incX*cnt);
                    y = rData1.y;

                    paint.setStyle(Paint.Style.FILL);
                    rect = new RectF(x - m_rad * DlgMenu.m_xRateUI, y - m_rad * DlgMenu.m_yRateUI, x + m_rad * DlgMenu.m_xRateUI, y + m_rad * DlgMenu.m_yRateUI);
                    paint.setColor(Color.argb(255, 8, 97, 153));
                    canvas.drawArc(rect, 0, 360, true, paint);

                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.argb(255, 8, 97, 153));
                    paint.setStrokeWidth(5);
                    if(flag==0) flag = 1;
                    else canvas.drawLine(s_x, s_y, x, y, paint);

                }

            }

            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTextSize(20 * DlgMenu.m_yRateUI);
            paint.setStyle(Paint.Style.FILL);

            cnt = 0;

            for(int i=0; i<m_stressList.size(); i++) {
                rData1 = m_stressList.get(i);

                if(i >= m_stressIndex) {
                    if((cnt) > (m_showCnt - 1)) break;
                    cnt++;

                    x = (int)virPt.get_dev_x(incX*cnt);
                    y = rData1.y;

                    rect = new RectF(x - m_rad * DlgMenu.m_xRateUI, y - m_rad * DlgMenu.m_yRateUI, x + m_rad * DlgMenu.m_xRateUI, y + m_rad * DlgMenu.m_yRateUI);
                    String s1 = String.format("%.0f", rData1.value);
                    bounds = new Rect();
                    paint.getTextBounds(s1, 0, s1.length(), bounds);
                    canvas.drawText(s1, rect.left + (rect.width() - bounds.width()) / 2, (rect.top + rect.height()) - ((rect.height() - bounds.height()) / 2), paint);

                }

            }

        }

        if(m_hrList.size() > 0) {
            virPt = new CVirPoint();

            vLeft   = (int) (72  * DlgMenu.m_xRateUI);
            vTop    = (int) (335 * DlgMenu.m_yRateUI);
            vWidth  = (int) (1137 * DlgMenu.m_xRateUI);
            vHeight = (int) (126 * DlgMenu.m_yRateUI);

            // Only get_dev_x is used in this section; y comes from the entries, which
            // do_ReplacePosition placed in its HR band starting at design y 514.
            virPt.set_viewport_ext(vWidth, -vHeight);
            virPt.set_window_ext(vWidth, 140);
            virPt.set_viewport_org(vLeft, vTop + vHeight);
            virPt.set_window_org(0, 0);

            int incX = (int) (vWidth / m_showCnt);

            int cnt = 0;

            x = 0; y = 0;
            flag = 0;

            for(int i=0; i<m_hrList.size(); i++) {
                rData1 = m_hrList.get(i);

                if(i >= m_hrIndex) {
                    if((cnt) > (m_showCnt - 1)) break;
                    cnt++;

                    s_x = x; s_y = y;

                    x = (int)virPt.get_dev_x(incX*cnt);
                    y = rData1.y;

                    paint.setStyle(Paint.Style.FILL);
                    rect = new RectF(x - m_rad * DlgMenu.m_xRateUI, y - m_rad * DlgMenu.m_yRateUI, x + m_rad * DlgMenu.m_xRateUI, y + m_rad * DlgMenu.m_yRateUI);
                    paint.setColor(Color.argb(255, 105, 146, 24));
                    canvas.drawArc(rect, 0, 360, true, paint);

                    // Stroke width is not set in this section, so HR lines use whatever width the
                    // shared Paint already has: 5 if the APG or stress chart drew, otherwise the
                    // Paint default.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(Color.argb(255, 105, 146, 24));
                    if(flag==0) flag = 1;
                    else canvas.drawLine(s_x, s_y, x, y, paint);

                }

            }

            paint.setColor(Color.argb(255, 255, 255, 255));
            paint.setTextSize(20 * DlgMenu.m_yRateUI);
            paint.setStyle(Paint.Style.FILL);

            cnt = 0;

            for(int i=0; i<m_hrList.size(); i++) {
                rData1 = m_hrList.get(i);

                if(i >= m_hrIndex) {
                    if((cnt) > (m_showCnt - 1)) break;
                    cnt++;

                    x = (int)virPt.get_dev_x(incX*cnt);
                    y = rData1.y;

                    rect = new RectF(x - m_rad * DlgMenu.m_xRateUI, y - m_rad * DlgMenu.m_yRateUI, x + m_rad * DlgMenu.m_xRateUI, y + m_rad * DlgMenu.m_yRateUI);
                    String s1 = String.format("%.0f", rData1.value);
                    bounds = new Rect();
                    paint.getTextBounds(s1, 0, s1.length(), bounds);
                    canvas.drawText(s1, rect.left + (rect.width() - bounds.width()) / 2, (rect.top + rect.height()) - ((rect.height() - bounds.height()) / 2), paint);

                }

            }

        }

        // Each call allocates a new full-screen bitmap and swaps it in.
        m_pcb.setImageBitmap(bitmap);


    }

    /**
     * Moves the APG page one entry toward the start, then recomputes positions and redraws every
     * chart.
     */
    private View.OnClickListener onApgPrev = new View.OnClickListener() {

        public void onClick(View v) {

            if(m_apgList.size() <= 0) return;
            if(m_apgIndex <= 0) return;

            if(m_apgList.size() > m_showCnt) {
                m_apgIndex--;

                do_ReplacePosition();
                do_drawData();
            }

        }
    };

    /**
     * Moves the APG page one entry toward the end while at least one entry lies past it; lists of
     * one page or less never scroll.
     */
    private View.OnClickListener onApgNext = new View.OnClickListener() {

        public void onClick(View v) {

            if(m_apgList.size() <= 0) return;
            if(m_apgList.size() <= m_showCnt) return;

            if((m_apgIndex+m_showCnt) < m_apgList.size()) {
                m_apgIndex++;

                do_ReplacePosition();
                do_drawData();
            }
        }
    };
    /**
     * Same stepping as the APG prev handler, applied to m_stressIndex.
     */
    private View.OnClickListener onStressPrev = new View.OnClickListener() {

        public void onClick(View v) {

            if(m_stressList.size() <= 0) return;
            if(m_stressIndex <= 0) return;

            if(m_stressList.size() > m_showCnt) {
                m_stressIndex--;

                do_ReplacePosition();
                do_drawData();
            }

        }
    };

    /**
     * Same stepping as the APG next handler, applied to m_stressIndex and m_stressList.
     */
    private View.OnClickListener onStressNext = new View.OnClickListener() {

        public void onClick(View v) {

            if(m_stressList.size() <= 0) return;
            if(m_stressList.size() <= m_showCnt) return;

            if((m_stressIndex+m_showCnt) < m_stressList.size()) {
                m_stressIndex++;

                do_ReplacePosition();
                do_drawData();
            }
        }
    };

    /**
     * Same stepping as the APG prev handler, applied to m_hrIndex.
     */
    private View.OnClickListener onHrPrev = new View.OnClickListener() {

        public void onClick(View v) {

            if(m_hrList.size() <= 0) return;
            if(m_hrIndex <= 0) return;

            if(m_hrList.size() > m_showCnt) {
                m_hrIndex--;

                do_ReplacePosition();
                do_drawData();
            }

        }
    };

    private View.OnClickListener onHrNext = new View.OnClickListener() {

        public void onClick(View v) {

            if(m_hrList.size() <= 0) return;
            if(m_hrList.size() <= m_showCnt) return;

            // m_apgList always has the same length as m_hrList, because do_LoadSourceHistory adds
            // to both for each accepted .ppg file, so this bound equals the HR list's.
            if((m_hrIndex+m_showCnt) < m_apgList.size()) {
                m_hrIndex++;

                do_ReplacePosition();
                do_drawData();
            }

        }
    };

    private View.OnClickListener onMenu = new View.OnClickListener()    {
        // Sets result 1 and closes. onActivityResult also reaches this handler through
        // performClick when a report returns 9.
        @Override public void onClick(View view)    {

            setResult(1);

            finish();
        }
    };

    private View.OnClickListener onExit = new View.OnClickListener()    {
        // Same outcome as the menu button: result 1, then finish.
        @Override public void onClick(View view)    {

            setResult(1);

            finish();
        }
    };

    /**
     * Finds the shown entry a hit button belongs to by matching the button's position with the
     * entry's (sx, sy). It then reloads that entry's file into the native analysis and publishes
     * the file name, exam time and exam age through DlgMenu's static fields. It sets m_selMenu to
     * 6 for HR or APG and 7 for stress, and starts the matching report. m_showList is searched HR,
     * then APG, then stress, and the first match wins; with no match nothing happens.
     */
    private View.OnClickListener onPointSearch = new View.OnClickListener() {

        public void onClick(View v) {

            CReviewList  pData = null;

            // Positions were set from ints in do_ReplacePosition, so truncating getX and getY
            // gives back the same sx and sy for comparison.
            int ix = (int)v.getX();
            int iy = (int)v.getY();

            // the tapped hit button sits at the top-left corner of its point
            for(int i=0; i<m_showList.size(); i++) {
                pData = m_showList.get(i);
                if(ix==pData.sx && iy==pData.sy) {
                    String csPath = getExternalFilesDir("work").getAbsolutePath();
                    m_selectFile = csPath + "/" + pData.fName;
                    m_selectType = pData.type;
                    // HR and APG entries come from the same .ppg file, so both reload it as PCM
                    // and open the APG report.
                    if(pData.type==1 || pData.type==2) {
                        DlgMenu.JNIinitHrv();

                        CByteManager byteManager = new CByteManager();
                        String cs = m_selectFile;
                        DlgMenu.JNIloadPcmJava(byteManager.StringToNbytes(cs));

                        DlgMenu.m_csFile = pData.fName;
                        DlgMenu.m_csExamTime = pData.csDateTime;
                        DlgMenu.m_examAge = pData.examAge;

                        DlgMenu.m_selMenu = 6;
                        // CLEAR_TOP is set on the reused intent before each launch, and request
                        // code 0 routes the result to onActivityResult.
                        m_pDlgApgReport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        m_pDlgApgReport.putExtra("m_success", m_success);
                        startActivityForResult(m_pDlgApgReport, 0);
                        return;
                    } else if(pData.type==4) {
                        DlgMenu.JNIinitHrv();

                        CByteManager byteManager = new CByteManager();
                        String cs = m_selectFile;
                        DlgMenu.JNIloadHrvJava(byteManager.StringToNbytes(cs));

                        // Same reference setup as during loading, using the current user's sex and
                        // this entry's exam age, so the stress report sees matching results.
                        DlgMenu.JNIsetResultRef(DlgMenu.m_ui.userSex, pData.examAge);

                        DlgMenu.m_csFile = pData.fName;
                        DlgMenu.m_csExamTime = pData.csDateTime;
                        DlgMenu.m_examAge = pData.examAge;

                        DlgMenu.m_selMenu = 7;
                        m_pDlgStressReport.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        m_pDlgStressReport.putExtra("m_success", m_success);
                        startActivityForResult(m_pDlgStressReport, 0);
                        return;
                    }
                }
            }
        }
    };


    /**
     * Places every view on a 1280 by 800 design grid, multiplying each design coordinate and size
     * by DlgMenu.m_xRateUI or m_yRateUI. At an x rate of 1.5, for example, the exit button's x of
     * 1230 becomes 1845 pixels. Text sizes are set in raw pixels and scale by the x rate only. The
     * null checks skip any view the layout lacks.
     */
    private void do_position(){

        if(m_imgReview != null) {
            m_imgReview.setX(0 * DlgMenu.m_xRateUI);
            m_imgReview.setY(0 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp3 = m_imgReview.getLayoutParams();
            lp3.width =  (int)(1280 * DlgMenu.m_xRateUI);
            lp3.height = (int)(800 * DlgMenu.m_yRateUI);
            m_imgReview.setLayoutParams(lp3);
        }

        if(m_pcb != null) {
            m_pcb.setX(0 * DlgMenu.m_xRateUI);
            m_pcb.setY(0 * DlgMenu.m_yRateUI);
            // These max sizes become the chart bitmap's dimensions in do_drawData, so the chart
            // overlay covers the same area as the background image.
            m_pcb.setMaxWidth((int) (1280 * DlgMenu.m_xRateUI));
            m_pcb.setMaxHeight((int) (800 * DlgMenu.m_yRateUI));
        }

        if (m_btnExit != null) {
            m_btnExit.setX(1230 * DlgMenu.m_xRateUI);
            m_btnExit.setY(0 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnExit.getLayoutParams();
            lp4.width =  (int)(50 * DlgMenu.m_xRateUI);
            lp4.height = (int)(50 * DlgMenu.m_yRateUI);
            m_btnExit.setLayoutParams(lp4);
        }

        if (m_btnMenu != null) {
            m_btnMenu.setX(600 * DlgMenu.m_xRateUI);
            m_btnMenu.setY(664 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnMenu.getLayoutParams();
            lp4.width =  (int)(80 * DlgMenu.m_xRateUI);
            lp4.height = (int)(80 * DlgMenu.m_yRateUI);
            m_btnMenu.setLayoutParams(lp4);
        }

        if (m_stsMenu != null) {
            m_stsMenu.setX(600 * DlgMenu.m_xRateUI);
            m_stsMenu.setY(744 * DlgMenu.m_yRateUI);
            m_stsMenu.setWidth((int)(80 * DlgMenu.m_xRateUI));
            m_stsMenu.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * DlgMenu.m_xRateUI);
        }

        if (m_stsName != null) {
            m_stsName.setX(74 * DlgMenu.m_xRateUI);
            m_stsName.setY(65 * DlgMenu.m_yRateUI);
            m_stsName.setWidth((int)(1000 * DlgMenu.m_xRateUI));
            m_stsName.setHeight((int)(40 * DlgMenu.m_yRateUI));
            m_stsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * DlgMenu.m_xRateUI);
        }

        if (m_stsApgCnt != null) {
            m_stsApgCnt.setX(188 * DlgMenu.m_xRateUI);
            m_stsApgCnt.setY(130 * DlgMenu.m_yRateUI);
            m_stsApgCnt.setWidth((int)(150 * DlgMenu.m_xRateUI));
            m_stsApgCnt.setHeight((int)(26 * DlgMenu.m_yRateUI));
        }

        if (m_stsStressCnt != null) {
            m_stsStressCnt.setX(210 * DlgMenu.m_xRateUI);
            m_stsStressCnt.setY(310 * DlgMenu.m_yRateUI);
            m_stsStressCnt.setWidth((int)(150 * DlgMenu.m_xRateUI));
            m_stsStressCnt.setHeight((int)(26 * DlgMenu.m_yRateUI));
        }

        if (m_stsHrCnt != null) {
            m_stsHrCnt.setX(210 * DlgMenu.m_xRateUI);
            m_stsHrCnt.setY(488 * DlgMenu.m_yRateUI);
            m_stsHrCnt.setWidth((int)(150 * DlgMenu.m_xRateUI));
            m_stsHrCnt.setHeight((int)(26 * DlgMenu.m_yRateUI));
        }

        // The prev/next buttons sit directly under each band laid out by do_ReplacePosition: APG
        // ends at 157 + 126 = 283, stress at 335 + 126 = 461, and HR at 514 + 126 = 640.
        if (m_btnApgPrev != null) {
            m_btnApgPrev.setX(72 * DlgMenu.m_xRateUI);
            m_btnApgPrev.setY(283 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnApgPrev.getLayoutParams();
            lp4.width =  (int)(100 * DlgMenu.m_xRateUI);
            lp4.height = (int)(40 * DlgMenu.m_yRateUI);
            m_btnApgPrev.setLayoutParams(lp4);
        }

        if (m_btnApgNext != null) {
            m_btnApgNext.setX(1110 * DlgMenu.m_xRateUI);
            m_btnApgNext.setY(283 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnApgNext.getLayoutParams();
            lp4.width =  (int)(100 * DlgMenu.m_xRateUI);
            lp4.height = (int)(40 * DlgMenu.m_yRateUI);
            m_btnApgNext.setLayoutParams(lp4);
        }

        if (m_btnStressPrev != null) {
            m_btnStressPrev.setX(72 * DlgMenu.m_xRateUI);
            m_btnStressPrev.setY(461 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnStressPrev.getLayoutParams();
            lp4.width =  (int)(100 * DlgMenu.m_xRateUI);
            lp4.height = (int)(40 * DlgMenu.m_yRateUI);
            m_btnStressPrev.setLayoutParams(lp4);
        }

        if (m_btnStressNext != null) {
            m_btnStressNext.setX(1110 * DlgMenu.m_xRateUI);
            m_btnStressNext.setY(461 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnStressNext.getLayoutParams();
            lp4.width =  (int)(100 * DlgMenu.m_xRateUI);
            lp4.height = (int)(40 * DlgMenu.m_yRateUI);
            m_btnStressNext.setLayoutParams(lp4);
        }

        if (m_btnHrPrev != null) {
            m_btnHrPrev.setX(72 * DlgMenu.m_xRateUI);
            m_btnHrPrev.setY(640 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnHrPrev.getLayoutParams();
            lp4.width =  (int)(100 * DlgMenu.m_xRateUI);
            lp4.height = (int)(40 * DlgMenu.m_yRateUI);
            m_btnHrPrev.setLayoutParams(lp4);
        }

        if (m_btnHrNext != null) {
            m_btnHrNext.setX(1110 * DlgMenu.m_xRateUI);
            m_btnHrNext.setY(640 * DlgMenu.m_yRateUI);
            ViewGroup.LayoutParams lp4 = m_btnHrNext.getLayoutParams();
            lp4.width =  (int)(100 * DlgMenu.m_xRateUI);
            lp4.height = (int)(40 * DlgMenu.m_yRateUI);
            m_btnHrNext.setLayoutParams(lp4);
        }

        if (m_seTreview != null) {
            m_seTreview.setX(490 * DlgMenu.m_xRateUI);
            m_seTreview.setY(42 * DlgMenu.m_yRateUI);
            m_seTreview.setWidth((int)(320 * DlgMenu.m_xRateUI));
            m_seTreview.setHeight((int)(54 * DlgMenu.m_yRateUI));
            m_seTreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42 * DlgMenu.m_xRateUI);
        }

        // The chart titles sit just above their bands: APG at 126 for the band at 157, stress at
        // 305 for 335, and HRV at 484 for 514.
        if (m_seTrvapg != null) {
            m_seTrvapg.setX(73 * DlgMenu.m_xRateUI);
            m_seTrvapg.setY(126 * DlgMenu.m_yRateUI);
            m_seTrvapg.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTrvapg.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTrvapg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * DlgMenu.m_xRateUI);
        }

        if (m_seTrvapgtip != null) {
            m_seTrvapgtip.setX(600 * DlgMenu.m_xRateUI);
            m_seTrvapgtip.setY(129 * DlgMenu.m_yRateUI);
            m_seTrvapgtip.setWidth((int)(608 * DlgMenu.m_xRateUI));
            m_seTrvapgtip.setHeight((int)(26 * DlgMenu.m_yRateUI));
            m_seTrvapgtip.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * DlgMenu.m_xRateUI);
        }

        if (m_seTrvstress != null) {
            m_seTrvstress.setX(73 * DlgMenu.m_xRateUI);
            m_seTrvstress.setY(305 * DlgMenu.m_yRateUI);
            m_seTrvstress.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTrvstress.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTrvstress.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * DlgMenu.m_xRateUI);
        }

        if (m_seTrvhrv != null) {
            m_seTrvhrv.setX(73 * DlgMenu.m_xRateUI);
            m_seTrvhrv.setY(484 * DlgMenu.m_yRateUI);
            m_seTrvhrv.setWidth((int)(300 * DlgMenu.m_xRateUI));
            m_seTrvhrv.setHeight((int)(28 * DlgMenu.m_yRateUI));
            m_seTrvhrv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20 * DlgMenu.m_xRateUI);
        }

    }

}
