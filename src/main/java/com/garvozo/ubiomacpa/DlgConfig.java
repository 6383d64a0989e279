/*
 * Shows a full-screen settings screen where the user picks a rptRelativ flag (0 or 1) and a
 * beatSound mode (0, 1 or 2) with radio-style image buttons, and keeps them in config.txt in the
 * app's external files directory. onCreate binds the views and registers with DlgMenu. It then
 * loads the saved values with do_checkConfig before do_initControl highlights the matching
 * buttons. do_position scales a fixed 1280x800 design layout by DlgMenu's UI rates. OK writes the
 * file and copies both values into DlgMenu's static fields, finishing with result 9 on success or
 * 1 on failure. Cancel finishes with 1 and saves nothing.
 */
package com.garvozo.ubiomacpa;

import android.graphics.drawable.Drawable;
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

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Implements DlgMenu.cppCallback so DlgMenu can push status and data while this screen is open;
 * here a status is only logged and data is ignored.
 */
public class DlgConfig extends AppCompatActivity implements DlgMenu.cppCallback{

    /*****************************************
     * private
     *****************************************/
    private ImageView m_imgConfig;
    private Button    m_btnOk;
    private Button    m_btnCancel;
    private TextView  m_stsTitle;
    private TextView  m_stsRelativ;
    private TextView  m_stsBeat;
    private ImageButton m_btnRelativNo;
    private ImageButton m_btnRelativYes;
    private ImageButton m_btnSoundNo;
    private ImageButton m_btnSoundBeat;
    private ImageButton m_btnSoundBeep;
    private TextView    m_stsRelativNo;
    private TextView    m_stsRelativYes;
    private TextView    m_stsSoundNo;
    private TextView    m_stsSoundBeat;
    private TextView    m_stsSoundBeep;
    Drawable     gc50;
    Drawable     gb50;

    /*****************************************
     * private setting
     *****************************************/
    private int rptRelativ;
    /**
     * Buttons set 0 for none, 1 for beep and 2 for beat; any other loaded value is shown as none
     * but saved unchanged.
     */
    private int beatSound;

    @Override
    public void onTransferStatus(int status){
        Log.i("LOG", "(Config) status = " +status );

    }
    @Override
    public void onTransferData(byte[] data, int len) {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DlgMenu.unregisterCallback(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg_config);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        m_imgConfig  = this.findViewById(R.id.m_imgConfig);
        m_imgConfig.setImageResource(R.drawable.config);

        m_btnOk      = this.findViewById(R.id.m_btnOk);
        m_btnCancel  = this.findViewById(R.id.m_btnCancel);
        m_stsTitle   = this.findViewById(R.id.m_stsConfig);
        m_stsRelativ = this.findViewById(R.id.m_stsRelativ);
        m_stsBeat    = this.findViewById(R.id.m_stsBeat);

        m_btnRelativNo  = this.findViewById(R.id.m_btnRelativNo);
        m_btnRelativYes = this.findViewById(R.id.m_btnRelativYes);

        m_btnSoundNo    = this.findViewById(R.id.m_btnSoundNo);
        m_btnSoundBeat  = this.findViewById(R.id.m_btnSoundBeat);
        m_btnSoundBeep  = this.findViewById(R.id.m_btnSoundBeep);

        m_stsRelativNo  = this.findViewById(R.id.m_stsRelativNo);
        m_stsRelativYes = this.findViewById(R.id.m_stsRelativYes);
        m_stsSoundNo    = this.findViewById(R.id.m_stsSoundNo);
        m_stsSoundBeat  = this.findViewById(R.id.m_stsSoundBeat);
        m_stsSoundBeep  = this.findViewById(R.id.m_stsSoundBeep);

        // Registered before any handler runs, so DlgMenu can call in for the whole time the screen
        // is shown.
        DlgMenu.registerCallback(this);

        // do_checkConfig must run before do_initControl, because the highlights are chosen from
        // the values it loads; swapped, the screen would always show the defaults (0, 0).
        do_init();
        do_position();
        do_checkConfig();
        do_initControl();

        m_btnCancel.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            DlgMenu.unregisterCallback(DlgConfig.this);
            // Result 1 is the same code a failed save returns, so the caller treats cancel and
            // save failure alike.
            setResult(1);
            finish();
        }});

        m_btnOk.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            DlgMenu.unregisterCallback(DlgConfig.this);
            // 9 only when the file was written and DlgMenu's statics were updated; 1 otherwise.
            setResult(do_saveConfig() ? 9 : 1);
            finish();
        }});

        m_btnRelativNo.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            // Each group acts like a radio group: the chosen button gets gc50 and every other
            // button in its row gets gb50, matching what do_initControl draws for the same value.
            rptRelativ=0;
            m_btnRelativYes.setImageResource(R.drawable.gb50);
            m_btnRelativNo.setImageResource(R.drawable.gc50);
        }});

        m_btnRelativYes.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            rptRelativ=1;
            m_btnRelativYes.setImageResource(R.drawable.gc50);
            m_btnRelativNo.setImageResource(R.drawable.gb50);
        }});

        // Sound row: No sets 0, Beep sets 1 and Beat sets 2, and each repaints all three buttons
        // so only one looks selected.
        m_btnSoundNo.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            beatSound =0;
            m_btnSoundNo.setImageResource(R.drawable.gc50);
            m_btnSoundBeep.setImageResource(R.drawable.gb50);
            m_btnSoundBeat.setImageResource(R.drawable.gb50);
        }});

        m_btnSoundBeep.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            beatSound=1;
            m_btnSoundNo.setImageResource(R.drawable.gb50);
            m_btnSoundBeep.setImageResource(R.drawable.gc50);
            m_btnSoundBeat.setImageResource(R.drawable.gb50);
        }});

        m_btnSoundBeat.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
            beatSound=2;
            m_btnSoundNo.setImageResource(R.drawable.gb50);
            m_btnSoundBeep.setImageResource(R.drawable.gb50);
            m_btnSoundBeat.setImageResource(R.drawable.gc50);
        }});
    }

    /*****************************************
     * 초기화
     *****************************************/
    private void do_init(){
        // Loaded with a null theme; the click handlers and do_initControl set images by resource
        // id instead.
        gc50=this.getResources().getDrawable(R.drawable.xgc50, null);
        gb50=this.getResources().getDrawable(R.drawable.xgb50, null);
    }

    /*****************************************
     * private control
     *****************************************/
    private void do_initControl(){
        // Mirrors the click handlers so the first frame matches the stored values; for example
        // beatSound 2 lights only Beat.
        if (rptRelativ==1) {
            m_btnRelativYes.setImageResource(R.drawable.gc50);
            m_btnRelativNo.setImageResource(R.drawable.gb50);
        }
        else {
            m_btnRelativYes.setImageResource(R.drawable.gb50);
            m_btnRelativNo.setImageResource(R.drawable.gc50);
        }
        if (beatSound==1) {
            m_btnSoundNo.setImageResource(R.drawable.gb50);
            m_btnSoundBeep.setImageResource(R.drawable.gc50);
            m_btnSoundBeat.setImageResource(R.drawable.gb50);
        }
        else
        if (beatSound==2) {
            m_btnSoundNo.setImageResource(R.drawable.gb50);
            m_btnSoundBeep.setImageResource(R.drawable.gb50);
            m_btnSoundBeat.setImageResource(R.drawable.gc50);
        }
        else{
            m_btnSoundNo.setImageResource(R.drawable.gc50);
            m_btnSoundBeep.setImageResource(R.drawable.gb50);
            m_btnSoundBeat.setImageResource(R.drawable.gb50);
        }
    }
    /*****************************************
     * private config
     *****************************************/
    private void do_checkConfig(){

           String str;
           String[] buf;
           // On first run the file does not exist, so FileReader throws FileNotFoundException, an
           // IOException. It is logged below, and both fields keep their default 0.
           File files = new File(getExternalFilesDir(null),"config.txt");

           try (BufferedReader reader = new BufferedReader(new FileReader(files))) {
                while(true){
                    str = reader.readLine();
                    if (str==null) break;
                    // The key is matched anywhere in the line, not only at its start.
                    if (str.indexOf("rptRelativ")>=0) {
                        // The saved form "rptRelativ =1" splits into "rptRelativ " and "1", and
                        // parseInt gives 1. The part after '=' must be a bare integer.
                        buf=str.split("=");
                        // A line with no '=', or nothing after it, gives a single element (split
                        // drops trailing empty strings), so the current value is kept.
                        if (buf.length>1) rptRelativ=Integer.parseInt(buf[1]);
                        // Skips the beatSound test, so a line containing both keys only sets
                        // rptRelativ.
                        continue;
                    }
                    if (str.indexOf("beatSound")>=0) {
                        buf=str.split("=");
                        if (buf.length>1) beatSound=Integer.parseInt(buf[1]);
                    }
                }
            }catch ( IOException exc ) {
                Log.i("LOG", "(Config) file exception  " + exc.getMessage());
                exc.printStackTrace();
             }
    }
    private boolean do_saveConfig(){
        BufferedWriter writer;
        File files = new File(getExternalFilesDir(null),"config.txt");
        String buff;
        try {
             if( !files.exists() )  files.createNewFile();
             // FileWriter truncates the file, so each save replaces the whole contents with just
             // the two keys written below.
             writer = new BufferedWriter(new FileWriter(files));
             // Produces lines in the form do_checkConfig parses; rptRelativ 1 gives "rptRelativ
             // =1" followed by a newline.
             buff   = String.format("rptRelativ =%d\n",rptRelativ);
             writer.write(buff);
             buff   = String.format("beatSound =%d\n",beatSound);
             writer.write(buff);

             writer.flush();
             writer.close();
             // DlgMenu's statics change only after the write and close succeed; a failed save
             // leaves DlgMenu's values as they were.
             DlgMenu.m_beatSound = beatSound;
             DlgMenu.m_rptRelativ= rptRelativ;
             return true;
        }catch (IOException e){
             Log.i("LOG", "(Config) file not found  " + e.getMessage());
             e.printStackTrace();
             return false;
        }
    }
    /*****************************************
     * private layout
     *****************************************/
    private void do_position(){

         /* 11111111111111111111111111111111111111111111111
         * m_imgConfig
         11111111111111111111111111111111111111111111111*/
         if (m_imgConfig!=null) {
             // Every position and size is given in a 1280x800 design space and multiplied by
             // DlgMenu's x/y rates. If m_xRateUI were 1.5, an x of 90 would become 135 px.
             m_imgConfig.setX(0*DlgMenu.m_xRateUI);
             m_imgConfig.setY(0*DlgMenu.m_yRateUI);
             ViewGroup.LayoutParams layoutParams= m_imgConfig.getLayoutParams();
             // The background image spans the whole design area, 1280 by 800 units before scaling.
             layoutParams.width =(int)(1280*DlgMenu.m_xRateUI);
             layoutParams.height=(int)(800*DlgMenu.m_yRateUI);
             m_imgConfig.setLayoutParams(layoutParams);
         }
         /*11111111111111111111111111111111111111111111111
         * m_stsTitle
         11111111111111111111111111111111111111111111111*/
         if (m_stsTitle!=null) {
                m_stsTitle.setX(100*DlgMenu.m_xRateUI);
                m_stsTitle.setY(50*DlgMenu.m_yRateUI);
                m_stsTitle.setWidth((int)(200*DlgMenu.m_xRateUI));
                m_stsTitle.setHeight((int)(80*DlgMenu.m_yRateUI));
                // Text sizes are raw pixels scaled by the x rate only, so 42 becomes 63 px when
                // m_xRateUI is 1.5.
                m_stsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42*DlgMenu.m_xRateUI);
         }
         /*11111111111111111111111111111111111111111111111
         * m_stsRelativ
         11111111111111111111111111111111111111111111111*/
         if (m_stsRelativ!=null) {
                m_stsRelativ.setX(90 * DlgMenu.m_xRateUI);
                m_stsRelativ.setY(193 *DlgMenu.m_yRateUI);
                m_stsRelativ.setWidth((int)(300*DlgMenu.m_xRateUI));
                m_stsRelativ.setHeight((int)(60*DlgMenu.m_yRateUI));
                m_stsRelativ.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
          }
         /*11111111111111111111111111111111111111111111111
         * m_btnRelativNo
         11111111111111111111111111111111111111111111111*/
         if (m_btnRelativNo!=null) {
                // Relativ row sits at y 193 and the sound row at 253, exactly one 60-unit row
                // height lower. Button columns start at 400, 650 and 900, 250 apart, leaving 10
                // units between 240-wide buttons.
                m_btnRelativNo.setX(400 * DlgMenu.m_xRateUI);
                m_btnRelativNo.setY(193 *DlgMenu.m_yRateUI);
                ViewGroup.LayoutParams layoutParams = m_btnRelativNo.getLayoutParams();
                layoutParams.width =(int)(240*DlgMenu.m_xRateUI);
                layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                m_btnRelativNo.setLayoutParams(layoutParams);

                m_stsRelativNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
         }
         /*11111111111111111111111111111111111111111111111
         * m_stsRelativNo
         11111111111111111111111111111111111111111111111*/
         if (m_stsRelativNo!=null) {
                 // Each label starts 60 units right of its button (400 to 460) and is 180 wide,
                 // ending at the button's right edge, so the text sits over the button image.
                 m_stsRelativNo.setX(460 * DlgMenu.m_xRateUI);
                 m_stsRelativNo.setY(193 *DlgMenu.m_yRateUI);
                 m_stsRelativNo.setWidth((int)(180*DlgMenu.m_xRateUI));
                 m_stsRelativNo.setHeight((int)(60*DlgMenu.m_yRateUI));
                 m_stsRelativNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
         }
   			 /*11111111111111111111111111111111111111111111111
   			 * m_btnRelativYes
   			 11111111111111111111111111111111111111111111111*/
         if (m_btnRelativYes!=null) {
                m_btnRelativYes.setX(650 * DlgMenu.m_xRateUI);
                m_btnRelativYes.setY(193 *DlgMenu.m_yRateUI);
                ViewGroup.LayoutParams layoutParams= m_btnRelativYes.getLayoutParams();
                layoutParams.width =(int)(240*DlgMenu.m_xRateUI);
                layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                m_btnRelativYes.setLayoutParams(layoutParams);
                m_stsRelativYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
         }
                               /*11111111111111111111111111111111111111111111111
                               * m_stsRelativYes
                               11111111111111111111111111111111111111111111111*/
         if (m_stsRelativYes!=null) {
                m_stsRelativYes.setX(710 * DlgMenu.m_xRateUI);
                m_stsRelativYes.setY(193 * DlgMenu.m_yRateUI);
                m_stsRelativYes.setWidth((int)(180*DlgMenu.m_xRateUI));
                m_stsRelativYes.setHeight((int)(60*DlgMenu.m_yRateUI));
                m_stsRelativYes.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
         }
 	     /*11111111111111111111111111111111111111111111111
 	     * m_stsBeat
  	     11111111111111111111111111111111111111111111111*/
         if (m_stsBeat!=null) {
                m_stsBeat.setX(90 * DlgMenu.m_xRateUI);
                m_stsBeat.setY(253 * DlgMenu.m_yRateUI);
                m_stsBeat.setWidth((int)(300*DlgMenu.m_xRateUI));
                m_stsBeat.setHeight((int)(60*DlgMenu.m_yRateUI));
                m_stsBeat.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
         }
 		/*11111111111111111111111111111111111111111111111
 		* m_btnSoundNo
 		11111111111111111111111111111111111111111111111*/
        if (m_btnSoundNo!=null) {
                m_btnSoundNo.setX(400 * DlgMenu.m_xRateUI);
                m_btnSoundNo.setY(253 *DlgMenu.m_yRateUI);
                ViewGroup.LayoutParams layoutParams= m_btnSoundNo.getLayoutParams();
                layoutParams.width =(int)(240*DlgMenu.m_xRateUI);
                layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                m_btnSoundNo.setLayoutParams(layoutParams);
         }
   		 /*11111111111111111111111111111111111111111111111
   		 * m_stsSoundNo
   		 11111111111111111111111111111111111111111111111*/
         if (m_stsSoundNo!=null) {
                m_stsSoundNo.setX(460 * DlgMenu.m_xRateUI);
                m_stsSoundNo.setY(253 *DlgMenu.m_yRateUI);
                m_stsSoundNo.setWidth((int)(180*DlgMenu.m_xRateUI));
                m_stsSoundNo.setHeight((int)(60*DlgMenu.m_yRateUI));
                m_stsSoundNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
        }
	    /*11111111111111111111111111111111111111111111111
	    * m_btnSoundBeep
	    11111111111111111111111111111111111111111111111*/
        if (m_btnSoundBeep!=null) {
                m_btnSoundBeep.setX(650 * DlgMenu.m_xRateUI);
                m_btnSoundBeep.setY(253 *DlgMenu.m_yRateUI);
                ViewGroup.LayoutParams layoutParams= m_btnSoundBeep.getLayoutParams();
                layoutParams.width =(int)(240*DlgMenu.m_xRateUI);
                layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                m_btnSoundBeep.setLayoutParams(layoutParams);
        }
    	/*11111111111111111111111111111111111111111111111
    	* m_stsSoundBeep
        11111111111111111111111111111111111111111111111*/
        if (m_stsSoundBeep!=null) {
                m_stsSoundBeep.setX(710 * DlgMenu.m_xRateUI);
                m_stsSoundBeep.setY(253 *DlgMenu.m_yRateUI);
                m_stsSoundBeep.setWidth((int)(180*DlgMenu.m_xRateUI));
                m_stsSoundBeep.setHeight((int)(60*DlgMenu.m_yRateUI));
                m_stsSoundBeep.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
        }
        /*11111111111111111111111111111111111111111111111
        * m_btnSoundBeat
        11111111111111111111111111111111111111111111111*/
        if (m_btnSoundBeat!=null) {
                m_btnSoundBeat.setX(900 * DlgMenu.m_xRateUI);
                m_btnSoundBeat.setY(253 *DlgMenu.m_yRateUI);
                ViewGroup.LayoutParams layoutParams = m_btnSoundBeat.getLayoutParams();
                layoutParams.width =(int)(240*DlgMenu.m_xRateUI);
                layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                m_btnSoundBeat.setLayoutParams(layoutParams);
        }
        /*11111111111111111111111111111111111111111111111
        * m_stsSoundBeat
        11111111111111111111111111111111111111111111111*/
        if (m_stsSoundBeat!=null) {
                m_stsSoundBeat.setX(960 * DlgMenu.m_xRateUI);
                m_stsSoundBeat.setY(253 *DlgMenu.m_yRateUI);
                m_stsSoundBeat.setWidth((int)(180*DlgMenu.m_xRateUI));
                m_stsSoundBeat.setHeight((int)(60*DlgMenu.m_yRateUI));
                m_stsSoundBeat.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30*DlgMenu.m_xRateUI);
        }
        /*1111111111111111111111111111111111111111111111111111
        * m_btnOk
        1111111111111111111111111111111111111111111111111111*/
        if (m_btnOk!=null) {
                 // OK and Cancel share the bottom row at y 670, 150 wide and 170 apart (780 and
                 // 950).
                 m_btnOk.setX(780 * DlgMenu.m_xRateUI);
                 m_btnOk.setY(670 *DlgMenu.m_yRateUI);
                 ViewGroup.LayoutParams layoutParams = m_btnOk.getLayoutParams();
                 layoutParams.width =(int)(150*DlgMenu.m_xRateUI);
                 layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                 m_btnOk.setLayoutParams(layoutParams);
                 m_btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*DlgMenu.m_xRateUI);
        }
        /*1111111111111111111111111111111111111111111111111111
        * m_btnCancel
        1111111111111111111111111111111111111111111111111111*/
        if (m_btnCancel!=null) {
                m_btnCancel.setX(950 * DlgMenu.m_xRateUI);
                m_btnCancel.setY(670 *DlgMenu.m_yRateUI);
                ViewGroup.LayoutParams layoutParams = m_btnCancel.getLayoutParams();
                layoutParams.width =(int)(150*DlgMenu.m_xRateUI);
                layoutParams.height=(int)(60*DlgMenu.m_yRateUI);
                m_btnCancel.setLayoutParams(layoutParams);
                m_btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*DlgMenu.m_xRateUI);
        }
    }
}
