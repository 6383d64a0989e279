/*
 * Launches the app by obtaining storage, media and notification permissions, then opening DlgMenu.
 * If every listed permission is already granted, onCreate starts DlgMenu at once. Otherwise it
 * requests them, and onRequestPermissionsResult decides what happens next. On API 33 and above it
 * continues if any one of the four media or notification permissions is granted; on older versions
 * it needs both storage permissions, and on refusal it ends the task and the process. The delayed
 * start runs on autoTimer about one second later.
 */
package com.garvozo.ubiomacpa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    private TimerTask timerTask;
    /**
     * Used once: the scheduled task cancels this timer after its first run.
     */
    private Timer autoTimer=new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //=====================================
        //  Folder 사용 권한 획득
        //=====================================
        String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
        };
        // Needs every listed permission; one missing one triggers the request.
        if(!hasPermissions(this, PERMISSIONS)){
            // Request code 1 is not checked in onRequestPermissionsResult, which reacts to any
            // request.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
        else {
            startActivity(new Intent(this, DlgMenu.class));
            Log.i("LOG", "(MainActivity) DlgMenu Call(1) ");
        }
    }
    //======= 권한 검사===================================================================
    public boolean hasPermissions(Context context, String... permissions){
        // A null context or null array skips the loop and counts as granted, as does an empty
        // array.
        if(context != null && permissions != null){
            for (String permission : permissions) {
                // Returns on the first permission not granted, so the rest are not checked.
                if(ActivityCompat.checkSelfPermission(context,permission)!= PackageManager.PERMISSION_GRANTED){
                    return false;
                }
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Below API 23 the callback does nothing, so DlgMenu is not started from here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String readStorePermission;
            String writeStorePermission;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                //================================
                // Permission을거부하면
                //================================
                if(checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                   checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                   checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED &&
                   checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED )
                {
                    Log.i("LOGchk", "(MainActivity) Permission denied >=23");
                    //=============================
                    // 앱종료
                    //=============================
                    ActivityCompat.finishAffinity(this);
                    System.runFinalization();
                    System.exit(0);
                }
                else{
                    //=============================
                    // 시작메뉴호출
                    //=============================
                    timerTask = new TimerTask(){
                        @Override
                        public void run(){
                            Intent intent = new Intent(MainActivity.this, DlgMenu.class);
                            startActivity(intent);
                            // Cancelling inside run() stops the 1000 ms period from repeating, so
                            // DlgMenu is started only once.
                            autoTimer.cancel();
                        }
                    };
                    // First run after 1000 ms on the timer's own thread, not the UI thread.
                    autoTimer.schedule(timerTask, 1000, 1000);
                }
            }
            else {
                readStorePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                writeStorePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                // Before API 33 both the read and the write storage permissions must be granted.
                if(checkSelfPermission(writeStorePermission)==PackageManager.PERMISSION_GRANTED &&
                   checkSelfPermission(readStorePermission)==PackageManager.PERMISSION_GRANTED){
                    //=============================
                    // 시작메뉴호출
                    //=============================
                    timerTask = new TimerTask(){
                        @Override
                        public void run(){
                            Intent intent = new Intent(MainActivity.this, DlgMenu.class);
                            startActivity(intent);
                            Log.i("LOG", "(MainActivity) DlgMenu Call(2) ");
                            autoTimer.cancel();
                        }
                    };
                    autoTimer.schedule(timerTask, 1000, 1000);
                }
                else {
                    //=============================
                    // 앱종료
                    //=============================
                    Log.i("LOG", "(MainActivity) Permission denied");
                    ActivityCompat.finishAffinity(this);
                    System.runFinalization();
                    System.exit(0);
                }
            }
        }
    }
}
