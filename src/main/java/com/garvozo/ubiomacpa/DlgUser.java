/*
 * Shows a full-screen form where a user can pick a saved profile from a list or type a name,
 * four-digit birth year, phone and sex, and then copies the entries into the static fields of
 * DlgMenu. onCreate binds the views and scales them with do_position. It then builds the list
 * through do_LoadUserList, which reads the header of every ".ppg" file in the app's external
 * "work" folder via do_LoadHeader, sorts the entries and drops duplicates. Tapping a row copies
 * that entry into the form. OK validates the fields, writes them and finishes with result 9;
 * Cancel finishes with result 1. A layout listener pads and scrolls the ScrollView so the focused
 * field stays above the soft keyboard.
 */
package com.garvozo.ubiomacpa;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class DlgUser extends AppCompatActivity {

    private ImageView m_pcb, m_imgUser;
    private Button m_btnOk, m_btnCancel, m_btnShow;
    private TextView m_stsTitle, m_stsSub, m_stsList, m_stsName, m_stsBirth, m_stsPhone, m_stsSex, m_stsMale, m_stsFemale;
    private ImageButton m_btnMale, m_btnFemale;
    private EditText m_edtName, m_edtBirth, m_edtPhone;
    private ListView m_tblList;


    /**
     * Orders entries by fullText with the default locale's Collator, so entries whose fullText
     * compares equal end up next to each other; the duplicate filter in do_LoadUserList depends on
     * that.
     */
    private final Comparator<CUserList> sortByFulltext = new Comparator<CUserList>() {
        @Override
        public int compare(CUserList o1, CUserList o2) {
            return Collator.getInstance().compare(o1.fullText, o2.fullText);
        }
    };

    /**
     * Sorted entries with duplicates removed. A ListView row position is used directly as an index
     * into this list, so m_rowUser must be built from it in the same order.
     */
    private LinkedList<CUserList> m_pList = new LinkedList<>();
    /**
     * Holds every header that parsed, before sorting and removing duplicates; it is cleared at the
     * start of each load.
     */
    private LinkedList<CUserList> m_pListTemp = new LinkedList<>();

    /**
     * Tracks whether the ListView is visible; true pairs with the button showing the "hide" label.
     */
    private boolean m_bShow = true;
    /**
     * 1 is shown as male and 2 as female, matching the label chosen when rows are formatted; it
     * starts at 1.
     */
    private int m_nSex = 1;
    Drawable gc50, gb50;

    /**
     * One display string per m_pList entry, at the same index.
     */
    private ArrayList<String> m_rowUser;
    private CUserAdapter userAdapter;

    private ScrollView m_rootView;
    /**
     * Ensures the layout listener is added only once, and lets onDestroy remove it only if it was
     * added.
     */
    private boolean keyboardListenersAttached = false;


    /**
     * Runs on every global layout pass. It estimates the keyboard height as the root view's height
     * minus the bottom of the visible window frame.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keypadListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            m_rootView.getWindowVisibleDisplayFrame(rect);

            int screenHeight = m_rootView.getRootView().getHeight();
            int keypadHeight = screenHeight - rect.bottom;
            // For example, with a screen of 800 px and a visible bottom of 500, the keypad height
            // is 300, which exceeds 120 (15%), so the keyboard counts as shown; a small gap such
            // as 40 px does not.
            if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is just an approximation
                View focus = getCurrentFocus();

                // With no focused view there is nothing to keep visible, so the padding is left as
                // it is.
                if (focus == null) return;

                Rect r = new Rect();
                focus.getGlobalVisibleRect(r);

                // This is how far the focused view's bottom reaches under the keyboard. For
                // example, with a screen of 800, a keypad of 300 and a focus bottom of 600, the
                // result is 300 + 600 - 800 = 100.
                final int scrollY = keypadHeight + r.bottom - screenHeight;
                // The extra bottom padding lengthens the scrollable range so that the later scroll
                // to scrollY has room to move.
                m_rootView.setPadding(0, 0, 0, scrollY);

                Log.i("LOG", "(User) scrollY = " + scrollY + " edit bottom = " + r.bottom);

                // The scroll is posted so it runs after the padding change has been laid out;
                // otherwise the old, shorter scroll range could limit it.
                m_rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        m_rootView.scrollTo(0, scrollY);
                        Log.i("LOG", "(User) scroll value = " + scrollY);
                    }
                });
            }
            else {
                // The keyboard is treated as hidden, so the extra space added while it was up is
                // removed.
                m_rootView.setPadding(0, 0, 0, 0);
                Log.i("LOG", "(User) Base keypad down = " + keypadHeight);
            }
        }

    };


    /**
     * A touch outside the focused view's on-screen rectangle hides the soft keyboard and clears
     * focus. The event is still passed to super afterwards, so the touched view receives it as
     * usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        if (v != null) {
            Rect outRect = new Rect();
            v.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int) ev.getX(), (int) ev.getY())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The order matters here: every view must be looked up before do_position reads the fields,
     * and the user list must be loaded before rows and the adapter are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlg_user);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // onCreate runs once per activity instance, so this guard pairs the single registration
        // with the removal in onDestroy.
        if (!keyboardListenersAttached) {
            m_rootView = findViewById(R.id.m_rootView);
            m_rootView.getViewTreeObserver().addOnGlobalLayoutListener(keypadListener);
            keyboardListenersAttached = true;
        }


        m_pcb = findViewById(R.id.m_pcb);
        m_imgUser = findViewById(R.id.m_imgUser);
        m_btnOk = findViewById(R.id.m_btnOk);
        m_btnCancel = findViewById(R.id.m_btnCancel);
        m_btnShow = findViewById(R.id.m_btnShow);

        m_btnMale = findViewById(R.id.m_btnMale);
        m_btnFemale = findViewById(R.id.m_btnFemale);

        m_stsTitle = findViewById(R.id.m_stsTitle);
        m_stsSub = findViewById(R.id.m_stsSub);
        m_stsList = findViewById(R.id.m_stsList);
        m_stsName = findViewById(R.id.m_stsName);
        m_stsBirth = findViewById(R.id.m_stsBirth);
        m_stsPhone = findViewById(R.id.m_stsPhone);
        m_stsSex = findViewById(R.id.m_stsSex);

        m_edtName = findViewById(R.id.m_edtName);
        m_edtBirth = findViewById(R.id.m_edtBirth);
        m_edtPhone = findViewById(R.id.m_edtPhone);

        m_tblList = findViewById(R.id.m_tblList);
        m_stsMale = findViewById(R.id.m_stsMale);
        m_stsFemale = findViewById(R.id.m_stsFemale);
        gc50 = getResources().getDrawable(R.drawable.xgc50, null);
        gb50 = getResources().getDrawable(R.drawable.xgb50, null);


        // Must follow the findViewById calls. do_position skips any field that is still null, so a
        // view found later would stay unscaled.
        do_position();

        // The list starts out visible, so the toggle button offers "hide".
        m_imgUser.setImageResource(R.drawable.user);
        m_bShow = true;
        m_btnShow.setText(R.string.btnHide);
        m_btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips both the list's visibility and the button label, keeping them in
                // step with m_bShow.
                if (m_bShow == false) {
                    m_bShow = true;
                    m_btnShow.setText(R.string.btnHide);
                    m_tblList.setVisibility(View.VISIBLE);
                } else {
                    m_bShow = false;
                    m_btnShow.setText(R.string.btnShow);
                    m_tblList.setVisibility(View.GONE);
                }


            }//onclick
        });


        //Ok clicked
        m_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows a message and keeps the form open; nothing is written yet.
                if (m_edtName.getText().length() == 0) {
                    DlgMenu.do_messageBox(getString(R.string.msgSelUser), DlgUser.this);
                    return;
                }
                // The name is stored before the birth check, so if that check fails
                // DlgMenu.m_ui.userName has already been updated.
                DlgMenu.m_ui.userName = m_edtName.getText().toString();

                // Exactly four characters are required. userAge receives the four-digit number
                // itself, and DlgMenu.m_uAge receives the current calendar year minus that number.
                if (m_edtBirth.getText().length() != 4) {
                    DlgMenu.do_messageBox(getString(R.string.msgBirth), DlgUser.this);
                    return;
                } else {
                    DlgMenu.m_ui.userAge = Integer.parseInt(m_edtBirth.getText().toString());
                    Calendar today = Calendar.getInstance();
                    DlgMenu.m_uAge = today.get(Calendar.YEAR) - (DlgMenu.m_ui.userAge);
                }

                // The phone may be empty; only the name and birth fields are checked.
                DlgMenu.m_ui.userPhone = m_edtPhone.getText().toString();
                DlgMenu.m_ui.userSex = m_nSex;

                // The flag and result code 9 are how the caller learns that DlgMenu's user fields
                // were filled.
                DlgMenu.m_bUserOk = true;
                setResult(9);
                finish();
            }
        });

        //Cancel Clicked
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel returns result 1 and leaves DlgMenu's fields unchanged.
                setResult(1);
                finish();
            }
        });

        //Sex button
        m_btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only acts when female is currently selected, so repeated taps on male change
                // nothing. The two images swap to show which one is selected.
                if (m_nSex == 2) {
                    m_btnMale.setImageResource(R.drawable.gc50);
                    m_btnFemale.setImageResource(R.drawable.gb50);
                    m_nSex = 1;
                }
            }
        });

        m_btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the male handler: it switches from 1 to 2 and swaps the images the
                // other way.
                if (m_nSex == 1) {
                    m_btnMale.setImageResource(R.drawable.gb50);
                    m_btnFemale.setImageResource(R.drawable.gc50);
                    m_nSex = 2;
                }
            }
        });

        //user list row
        do_LoadUserList();

        CUserList ui = new CUserList();
        m_rowUser = new ArrayList<String>();
        for (int i = 0; i < m_pList.size(); i++) {
            ui = m_pList.get(i);

            // Each row reads "name / userAge / sex label /phone". For example, name "A", userAge
            // 1990, sex 1 and phone "0101" give "A / 1990 / " followed by the male label and "
            // /0101".
            String ss = String.format("%s / %d / %s /%s",
                    ui.userName, ui.userAge, (ui.userSex == 1) ? getString(R.string.stsMale) : getString(R.string.stsFemale), ui.userPhone);
            m_rowUser.add(ss);
        }

        // The adapter keeps a reference to m_rowUser, so changes to that list show up only after
        // the adapter is notified.
        userAdapter = new CUserAdapter(this, m_rowUser);
        m_tblList.setAdapter(userAdapter);

        m_tblList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            CUserList userList = new CUserList();

            // position indexes m_pList directly, which works because m_rowUser was built from it
            // in the same order.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                userList = m_pList.get(position);

                if (userList != null) {
                    m_edtName.setText(userList.userName.toString());
                    m_edtBirth.setText(Integer.toString(userList.userAge));
                    m_edtPhone.setText(userList.userPhone.toString());
                    // The sex value from the file is copied as it is; any value other than 1 shows
                    // the female image as selected.
                    m_nSex = userList.userSex;

                    if (userList.userSex == 1) {
                        m_btnMale.setImageResource(R.drawable.gc50);
                        m_btnFemale.setImageResource(R.drawable.gb50);
                    } else {
                        m_btnMale.setImageResource(R.drawable.gb50);
                        m_btnFemale.setImageResource(R.drawable.gc50);
                    }
                }

            }
        });//OnItemClickListener
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes the listener only if onCreate added it, so the root view's observer holds no
        // reference to this activity after it is destroyed.
        if (keyboardListenersAttached)
            m_rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keypadListener);
    }

    /**
     * Places and sizes each view from coordinates on a 1280 x 800 reference layout. X, width and
     * most text sizes are multiplied by DlgMenu.m_xRateUI, and y and height by m_yRateUI. For
     * example, with m_xRateUI at 1.5 the OK button's x becomes 747 * 1.5 = 1120.5 and its width
     * (int) 244.5 = 244.
     */
    private void do_position() {
        if (m_imgUser != null) {
            // 000 is the integer literal zero in Java, so the image is placed at the origin and
            // sized to the full scaled reference area.
            m_imgUser.setX(DlgMenu.m_xRateUI * 000);
            m_imgUser.setY(DlgMenu.m_yRateUI * 000);

            ViewGroup.LayoutParams param = m_imgUser.getLayoutParams();
            param.width = (int) (1280 * DlgMenu.m_xRateUI);
            param.height = (int) (800 * DlgMenu.m_yRateUI);
            m_imgUser.setLayoutParams(param);
        }

        if (m_pcb != null) {
            m_pcb.setX(DlgMenu.m_xRateUI * 000);
            m_pcb.setY(DlgMenu.m_yRateUI * 000);

            // This view gets only maximum dimensions, not layout params, so its real size also
            // depends on its layout and image.
            m_pcb.setMaxWidth((int) (1280 * DlgMenu.m_xRateUI));
            m_pcb.setMaxHeight((int) (800 * DlgMenu.m_yRateUI));
        }

        if (m_btnOk != null) {
            m_btnOk.setX(DlgMenu.m_xRateUI * 747);
            m_btnOk.setY(DlgMenu.m_yRateUI * 650);
            ViewGroup.LayoutParams param = m_btnOk.getLayoutParams();
            param.width = (int) (163 * DlgMenu.m_xRateUI);
            param.height = (int) (60 * DlgMenu.m_yRateUI);
            m_btnOk.setLayoutParams(param);
            // Text size is in raw pixels scaled by the x rate, so it follows the horizontal scale
            // rather than the device density.
            m_btnOk.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 26);

        }


        if (m_btnCancel != null) {
            m_btnCancel.setX(DlgMenu.m_xRateUI * 924);
            m_btnCancel.setY(DlgMenu.m_yRateUI * 650);
            ViewGroup.LayoutParams param = m_btnCancel.getLayoutParams();
            param.width = (int) (163 * DlgMenu.m_xRateUI);
            param.height = (int) (60 * DlgMenu.m_yRateUI);
            m_btnCancel.setLayoutParams(param);
            m_btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 26);
        }


        if (m_btnShow != null) {
            m_btnShow.setX(DlgMenu.m_xRateUI * 430);
            m_btnShow.setY(DlgMenu.m_yRateUI * 136);
            ViewGroup.LayoutParams param = m_btnShow.getLayoutParams();
            param.width = (int) (200 * DlgMenu.m_xRateUI);
            param.height = (int) (60 * DlgMenu.m_yRateUI);
            m_btnShow.setLayoutParams(param);
            m_btnShow.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 26);
        }


        if (m_stsTitle != null) {
            m_stsTitle.setX(DlgMenu.m_xRateUI * 90);
            m_stsTitle.setY(DlgMenu.m_yRateUI * 40);
            m_stsTitle.setWidth((int) (DlgMenu.m_xRateUI * 800));
            m_stsTitle.setHeight((int) (DlgMenu.m_yRateUI * 80));
            m_stsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 42);
        }

        if (m_stsSub != null) {
            m_stsSub.setX(DlgMenu.m_xRateUI * 90);
            m_stsSub.setY(DlgMenu.m_yRateUI * 120);
            m_stsSub.setWidth((int) (DlgMenu.m_xRateUI * 340));
            m_stsSub.setHeight((int) (DlgMenu.m_yRateUI * 80));
            m_stsSub.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 36);
        }


        if (m_stsList != null) {
            m_stsList.setX(DlgMenu.m_xRateUI * 95);
            m_stsList.setY(DlgMenu.m_yRateUI * 205);
            m_stsList.setWidth((int) (DlgMenu.m_xRateUI * 538));
            m_stsList.setHeight((int) (DlgMenu.m_yRateUI * 38));
            m_stsList.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 24);
        }


        if (m_stsName != null) {
            m_stsName.setX(DlgMenu.m_xRateUI * 700);
            m_stsName.setY(DlgMenu.m_yRateUI * 185);
            m_stsName.setWidth((int) (DlgMenu.m_xRateUI * 140));
            m_stsName.setHeight((int) (DlgMenu.m_yRateUI * 60));
            m_stsName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }


        if (m_stsBirth != null) {
            m_stsBirth.setX(DlgMenu.m_xRateUI * 700);
            m_stsBirth.setY(DlgMenu.m_yRateUI * 285);
            m_stsBirth.setWidth((int) (DlgMenu.m_xRateUI * 140));
            m_stsBirth.setHeight((int) (DlgMenu.m_yRateUI * 60));
            m_stsBirth.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }


        if (m_stsPhone != null) {
            m_stsPhone.setX(DlgMenu.m_xRateUI * 700);
            m_stsPhone.setY(DlgMenu.m_yRateUI * 385);
            m_stsPhone.setWidth((int) (DlgMenu.m_xRateUI * 140));
            m_stsPhone.setHeight((int) (DlgMenu.m_yRateUI * 60));
            m_stsPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }


        if (m_stsSex != null) {
            m_stsSex.setX(DlgMenu.m_xRateUI * 700);
            m_stsSex.setY(DlgMenu.m_yRateUI * 485);
            m_stsSex.setWidth((int) (DlgMenu.m_xRateUI * 140));
            m_stsSex.setHeight((int) (DlgMenu.m_yRateUI * 60));
            m_stsSex.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }

        // The edit fields get a position, width and text size, but their height is left to the
        // layout.
        if (m_edtName != null) {
            m_edtName.setX(DlgMenu.m_xRateUI * 850);
            m_edtName.setY(DlgMenu.m_yRateUI * 180);
            m_edtName.setWidth((int) (DlgMenu.m_xRateUI * 300));
            m_edtName.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }
        if (m_edtBirth != null) {
            m_edtBirth.setX(DlgMenu.m_xRateUI * 850);
            m_edtBirth.setY(DlgMenu.m_yRateUI * 280);
            m_edtBirth.setWidth((int) (DlgMenu.m_xRateUI * 300));
            m_edtBirth.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }
        if (m_edtPhone != null) {
            m_edtPhone.setX(DlgMenu.m_xRateUI * 850);
            m_edtPhone.setY(DlgMenu.m_yRateUI * 385);
            m_edtPhone.setWidth((int) (DlgMenu.m_xRateUI * 300));
            m_edtPhone.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }

        // The list's height is fixed in scaled pixels, so rows beyond that height scroll inside
        // the ListView.
        if (m_tblList != null) {
            m_tblList.setX(DlgMenu.m_xRateUI * 96);
            m_tblList.setY(DlgMenu.m_yRateUI * 242);
            ViewGroup.LayoutParams param = m_tblList.getLayoutParams();
            param.width = (int) (DlgMenu.m_xRateUI * 536);
            param.height = (int) (DlgMenu.m_yRateUI * 402);
            m_tblList.setLayoutParams(param);
        }

        if (m_btnMale != null) {
            m_btnMale.setX(DlgMenu.m_xRateUI * 850);
            m_btnMale.setY(DlgMenu.m_yRateUI * 485);
            ViewGroup.LayoutParams param = m_btnMale.getLayoutParams();
            param.width = (int) (DlgMenu.m_xRateUI * 150);
            param.height = (int) (DlgMenu.m_yRateUI * 60);
            m_btnMale.setLayoutParams(param);
        }
        if (m_stsMale != null) {
            // The male label sits at x 910, inside the male button's span of 850 to 1000, so it is
            // drawn over the button image.
            m_stsMale.setX(DlgMenu.m_xRateUI * 910);
            m_stsMale.setY(DlgMenu.m_yRateUI * 485);
            m_stsMale.setWidth((int) (DlgMenu.m_xRateUI * 90));
            m_stsMale.setHeight((int) (DlgMenu.m_yRateUI * 60));
            m_stsMale.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }


        if (m_btnFemale != null) {
            m_btnFemale.setX(DlgMenu.m_xRateUI * 1000);
            m_btnFemale.setY(DlgMenu.m_yRateUI * 485);
            ViewGroup.LayoutParams param = m_btnFemale.getLayoutParams();
            param.width = (int) (DlgMenu.m_xRateUI * 150);
            param.height = (int) (DlgMenu.m_yRateUI * 60);
            m_btnFemale.setLayoutParams(param);
        }
        if (m_stsFemale != null) {
            m_stsFemale.setX(DlgMenu.m_xRateUI * 1060);
            m_stsFemale.setY(DlgMenu.m_yRateUI * 485);
            m_stsFemale.setWidth((int) (DlgMenu.m_xRateUI * 100));
            m_stsFemale.setHeight((int) (DlgMenu.m_yRateUI * 60));
            m_stsFemale.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_xRateUI * 30);
        }

    }


    /**
     * Lists the files in the "work" folder, sorts them by path, and parses every file whose
     * extension is "ppg". The user name comes from the file name, not from the header. For
     * example, "abc_01.ppg" gives the extension "ppg" and the name "abc".
     */
    private void do_LoadUserList() {
        int i;
        String ext, name, ss;
        String filePath = getExternalFilesDir("work").getAbsolutePath();
        String fname;
        File list[] = new File(getExternalFilesDir("work").getAbsolutePath()).listFiles();
        Arrays.sort(list);

        m_pListTemp.clear();

        CUserList ui = new CUserList();
        for (i = 0; i < list.length; i++) {
            fname = list[i].getName();
            // This is the text after the last dot; a name with no dot yields the whole name as the
            // extension.
            ext = fname.substring(fname.lastIndexOf(".") + 1);
            // Everything before the first underscore becomes the user name shown in the list and
            // placed in the form.
            name = fname.substring(0, fname.indexOf("_"));

            if (ext.equals("ppg")) {

                ui = do_LoadHeader(filePath + "/" + fname);
                // Files that fail to open or read are skipped, and the rest still load.
                if (ui == null) continue;
                ui.userName = name;

                // The key joins the fields with no separator. For example, "abc", 1990, 1 and
                // "0101" give "abc199010101", so two entries whose joined text matches count as
                // one user.
                ss = ui.userName + ui.userAge + ui.userSex + ui.userPhone;
                ui.fullText = ss;

                m_pListTemp.add(ui);
            }
        }//for

        m_pList.clear();

        CUserList oldUi = null;
        String oldText = null;

        // keep only one entry per distinct user after sorting
        Collections.sort(m_pListTemp, sortByFulltext);
        // After sorting, only the previously kept entry needs to be compared, since equal keys are
        // adjacent. The first entry is always kept because oldText starts as null.
        for (CUserList it : m_pListTemp) {
            if (it.fullText.equals(oldText)) {
                continue;
            }

            oldUi = it;
            oldText = oldUi.fullText;

            m_pList.add(it);
        }

    }


    /**
     * Reads the header fields in order from the start of the file: 8 leading bytes into rb, then
     * each CUserInfoX buffer in turn. The sizes of those buffers decide how many bytes each field
     * takes, so the read order must match the file layout. It returns null if the file cannot be
     * opened or read.
     */
    public CUserList do_LoadHeader(String sFile) {
        CUserInfoX ui = new CUserInfoX();
        byte[] rb = new byte[8];
        CUserList uList = new CUserList();

        String sName, sPhone;
        int nAge, nSex;

        CByteManager cb = new CByteManager();

        try (FileInputStream in = new FileInputStream(sFile)) {
            in.read(rb);

            in.read(ui.userName);
            in.read(ui.userAge);
            in.read(ui.userSex);
            // These fields are read only to move past them to userPhone; their values are not used
            // in the result.
            in.read(ui.apgAGE);
            in.read(ui.apgTYPE);
            in.read(ui.dummy);
            in.read(ui.avgHRV);

            in.read(ui.userPhone);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        // Only the name, age, sex and phone are converted; both strings are trimmed, which removes
        // leading and trailing whitespace and control characters.
        sName = cb.ByteArrayToString(ui.userName);
        sName = sName.trim();
        nAge = cb.BytesToInt(ui.userAge);
        nSex = cb.BytesToInt(ui.userSex);
        sPhone = cb.ByteArrayToString(ui.userPhone);
        sPhone = sPhone.trim();

        uList.userName = sName;
        uList.userAge = nAge;
        uList.userSex = nSex;
        uList.userPhone = sPhone;

        // fullText is left unset here; do_LoadUserList fills it in after overwriting userName.
        return uList;
    }

    //user adapter class
    class CUserAdapter extends BaseAdapter {

        /**
         * This is the same list object passed in, not a copy, so getCount and getView always
         * reflect its current contents.
         */
        private ArrayList<String> array_user;
        private Context mContext;
        /**
         * Holds whichever row's holder was bound most recently; it is only meaningful inside a
         * single getView call.
         */
        private CUserAdapter.ViewHolder mViewHolder = null;

        public CUserAdapter(Context mContext, ArrayList<String> items) {
            this.mContext = mContext;
            this.array_user = items;
        }

        public int getCount() {
            return array_user.size();
        }

        public Object getItem(int position) {
            return array_user.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled row views: a new row is inflated and tagged with its holder once, and
         * later calls fetch the holder from the tag instead of looking the TextView up again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.table_item, parent, false);
                mViewHolder = new DlgUser.CUserAdapter.ViewHolder(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (DlgUser.CUserAdapter.ViewHolder) convertView.getTag();
            }

            mViewHolder.txt_name.setText(array_user.get(position));
            return convertView;
        }

        public class ViewHolder {
            private TextView txt_name;

            public ViewHolder(View view) {
                txt_name = view.findViewById(R.id.tableItem);
                // Row text scales with the y rate, unlike the labels in do_position, which use the
                // x rate.
                txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, DlgMenu.m_yRateUI * 29);
            }
        }//classViewHolder
    }//class Adapter
}//class main
