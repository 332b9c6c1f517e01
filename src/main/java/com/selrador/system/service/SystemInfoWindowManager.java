/*
 * Shows a small overlay icon for a chosen source and, two seconds after the last choice, hides it
 * and launches the app matching that source. modeClick posts a show message (what 1) at once and
 * reschedules a delayed hide-and-launch message (what 0), so repeated choices within two seconds
 * only swap the icon and restart the timer. isDiffProject selects both the icon table and the
 * launch switch from Build.PRODUCT, so a type index keeps the same meaning across the icon and the
 * launch. The Handler is built without an explicit Looper, so it uses the constructing thread's
 * looper, and all window work runs on that thread.
 */
package com.selrador.system.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selrador.system2.R;

/**
 * 系统信息
 *
 */
public class SystemInfoWindowManager {
    private Context mContext;
    private WindowManager windowManager;
    private WindowManager.LayoutParams mWindowParams;
    private FrameLayout mView;
    private ImageView mImageView;
    /**
     * True while mView is attached to the window manager; it guards against adding the view twice
     * or removing a view that is not attached.
     */
    private boolean mShow = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    hideModeView();
                    if(isDiffProject()) {
                        ldStartActivity(msg.arg1);
                    }else {
                        startActivity(msg.arg1);
                    }
                    break;
                case 1:
                    showModeView(msg.arg1);
                    break;
            }
        }
    };


    /**
     * Indexed by type in showModeView; positions 0 to 5 line up with the cases of startActivity,
     * and any other type throws ArrayIndexOutOfBoundsException.
     */
    private int[] src_icons = new int[]{
            R.drawable.src_fm, //fm
            R.drawable.src_am, //am
            R.drawable.src_usb_1,
            R.drawable.src_usb_2,
            R.drawable.src_local,
            R.drawable.src_bt_music //blue tooth
    };

    /**
     * Used when isDiffProject is true; positions line up with the cases of ldStartActivity.
     */
    private int[] src_ld = new int[]{
            R.drawable.src_radio, //0
            R.drawable.src_music, //1
            R.drawable.src_bt_music, //2
            R.drawable.src_phone, //3
            R.drawable.src_video, //4
            R.drawable.src_navi //5
    };

    /**
     * Types outside 0 to 5 launch nothing. Cases 1 and 2 open the same activity and differ only in
     * the deviceID extra (1 versus 7); case 5 defers to SpdService.startNaviApp.
     */
    private void ldStartActivity(int type){
        switch (type){
            case 0: //"com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity"
                SpdService.getInstance().startActivityByClass("com.selrador.spdradio",
                        "com.selrador.spdradio.FullscreenActivity");
                break;
            case 1: //SpdMedia
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.MusicActivity",
                        "deviceID",1);
                break;
            case 2:
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.MusicActivity",
                        "deviceID",7);
                break;

            case 3://蓝牙电话
                SpdService.getInstance().startActivityByClass("com.selrador.bt",
                        "com.selrador.bt.FullscreenActivity",
                        "DIAL",1);
                 break;

            case 4://video com.selrador.spdmedia.VideoActivity
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.VideoActivity");
                break;

            case 5://Navi
                SpdService.getInstance().startNaviApp();
                break;
        }
    }

    /**
     * Cases 0 and 1 open one activity with a band extra of 0 or 1; cases 2 to 5 open another with
     * deviceID 1, 2, 4 and 7, so type 3, for example, sends deviceID 2.
     */
    private void startActivity(int type) {
        switch (type) {
            case 0:// "com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity", band  0  "RADIO_FM"
                SpdService.getInstance().startActivityByClass("com.selrador.spdradio",
                        "com.selrador.spdradio.FullscreenActivity", "band", 0);
                break;
            case 1:// "com.selrador.spdradio", "com.selrador.spdradio.FullscreenActivity",  band   1     "RADIO_AM"
                SpdService.getInstance().startActivityByClass("com.selrador.spdradio",
                        "com.selrador.spdradio.FullscreenActivity", "band", 1);
                break;
            case 2:// "com.selrador.spdmedia", "com.selrador.spdmedia.MusicActivity",    deviceID
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.MusicActivity", "deviceID", 1);
                break;
            case 3:
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.MusicActivity", "deviceID", 2);
                break;
            case 4:
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.MusicActivity", "deviceID", 4);
                break;
            case 5:
                SpdService.getInstance().startActivityByClass("com.selrador.spdmedia",
                        "com.selrador.spdmedia.MusicActivity", "deviceID", 7);
                break;
        }
    }

    /**
     * Inflates the view here, but the window is attached only on the first showModeView.
     */
    public SystemInfoWindowManager(Context context) {
        mContext = context;
        windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        initView();
    }

    /**
     * 得到WindowManager.LayoutParams对象
     */
    public WindowManager.LayoutParams getWindowParam() {
        // Built once and reused; it stays null if no WindowManager was obtained.
        if (null == mWindowParams && windowManager != null) {
            mWindowParams = new WindowManager.LayoutParams();
            mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mWindowParams.gravity = Gravity.CENTER;
            mWindowParams.format = PixelFormat.TRANSLUCENT;
            mWindowParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            // The overlay never takes focus or touches, so input keeps going to the windows
            // beneath it.
            mWindowParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        }
        return mWindowParams;
    }

    private void initView() {
        if (mView == null) {
            mView = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.mode_view, null);
        }
        // Assumes the layout root's first child is the ImageView that shows the source icon.
        mImageView = (ImageView) mView.getChildAt(0);
    }

    /**
     * On the first show it sets the icon and attaches the view; while already shown it only swaps
     * the icon.
     */
    private void showModeView(int type) {
        if (!mShow) {
            mShow = true;
            if (mView != null) {
                mView.setVisibility(View.VISIBLE);
                if(isDiffProject()){
                    mImageView.setImageResource(src_ld[type]);
                }else {
                    mImageView.setImageResource(src_icons[type]);
                }
                windowManager.addView(mView, getWindowParam());
            }
        } else {
            if(isDiffProject()){
                mImageView.setImageResource(src_ld[type]);

            }else {
                mImageView.setImageResource(src_icons[type]);
            }
        }
    }

    /**
     * Detaches the view and resets mShow so the next show attaches it again.
     */
    private void hideModeView() {
        if (mShow) {
            if (mView != null) {
                mView.setVisibility(View.GONE);
                windowManager.removeView(mView);
            }
            mShow = false;
        }
    }

    /**
     * The show message goes out before removeMessages(0), which removes only pending launches.
     * Example: type 2 at 0 s, then type 4 at 1 s: the icon switches to 4, the launch of 2 is
     * dropped, and type 4 launches at 3 s.
     */
    public void modeClick(int type) {
        mHandler.sendMessage(mHandler.obtainMessage(1, type, 0));
        mHandler.removeMessages(0);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, type, 0), 2000);
    }

    /**
     * Checked on every show and every launch; true only for the two product values listed.
     */
    public boolean isDiffProject(){

        if(Build.PRODUCT.equals("G2980_013")|| Build.PRODUCT.equals("G2980_012")){
            return true;
        }
        return false;
    }
}
