/*
 * Shows a one-off welcome banner in an overlay window at the top centre of the screen: fade in,
 * hold for three seconds, fade out, then remove it a second later. showWelcome waits 500 ms on the
 * main thread before building it. A new welcome or exit() detaches the current banner first, and
 * the static mFloatViewWelcome reference lets pending delayed tasks check whether their banner is
 * still the current one before touching it.
 */
package com.obdero.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDK;

/**
 * 欢迎弹出框(fadeIn-->固定时间-->fadeOut)
 * @ClassName: FloatViewWelcome 
 * @file FloatViewWelcome.java
 * @namespace com.obdero.sdk.widget
 */
@SuppressLint("HandlerLeak") public class FloatViewWelcome {

    private Context          mContext;
    private WindowManager    wm;
    /**
     * Static and shared by every instance; attach overwrites each field it relies on every time.
     */
    private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    public  View             mView;
    private float            mTouchStartX, mTouchStartY, x, y;
    private Animation mInAnim;
    private Animation mOutAnim;

    /**
     * The banner currently on screen, or null; the delayed tasks compare against it.
     */
    private static FloatViewWelcome mFloatViewWelcome = null;
    
    public static void showWelcome(final Activity activity, final D9SDK.UserInfo info) {
    	// A Handler on the main looper, so doShowWelcome runs on the UI thread.
    	Handler handle = new Handler(activity.getMainLooper());
		handle.postDelayed(new Runnable(){
			@Override
			public void run() {
				doShowWelcome(activity, info);
			}}, 500);
    }
    
    /**
     * Timeline from this call: fade-in at once, fade-out at 3000 ms, removal at 4000 ms (4500 ms
     * after showWelcome).
     */
    public static void doShowWelcome(final Context context, D9SDK.UserInfo info) {
    	// An older banner is removed at once, without waiting for its own fade-out.
    	if(mFloatViewWelcome!=null){
    		mFloatViewWelcome.detach();
    		mFloatViewWelcome=null;
    	}
    	mFloatViewWelcome = new FloatViewWelcome();
        mFloatViewWelcome.attach(context);
        
        // The account, a comma, then the "new" or "welcome back" string chosen by info.isnew.
        String text = info.account + "," + context.getResources().getString(info.isnew ? R.string.d9_string_welcome_new : R.string.d9_string_welcome_back);
        TextView welcomeText = (TextView) mFloatViewWelcome.mView.findViewById(R.id.d9_user_welcome_text);
        welcomeText.setText(text);
        
        View welcomeView = mFloatViewWelcome.mView.findViewById(R.id.d9_user_welcome);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.d9_user_welcome_in);
        welcomeView.startAnimation(anim);
        mFloatViewWelcome.mInAnim=anim;
        // Captured so the delayed tasks can tell whether this banner has been replaced or removed.
        final FloatViewWelcome welcome = mFloatViewWelcome;
        final Handler handler = new Handler(context.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
            	// Skipped if exit() or a newer welcome already removed the view.
            	if(mFloatViewWelcome==welcome){
            		View v = mFloatViewWelcome.mView.findViewById(R.id.d9_user_welcome);
                    Animation a = AnimationUtils.loadAnimation(context, R.anim.d9_user_welcome_out);
                    v.startAnimation(a);
                    mFloatViewWelcome.mOutAnim=a;
                    // Leaves 1000 ms for the fade-out animation before the window is removed.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                        	if(mFloatViewWelcome==welcome){
                        		mFloatViewWelcome.detach();
                        		mFloatViewWelcome=null;
                        	}
                        }
                    }, 1000);
            	}
            }
        }, 3000); 
    }
    
    public static void exit(){
    	if(mFloatViewWelcome!=null){
    		mFloatViewWelcome.detach();
    		mFloatViewWelcome=null;
    	}
    }

    public View findViewById(int id) {
        return mView.findViewById(id);
    }

    public void attach(Context context) {
        mContext = context;
        wm       = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // 设置LayoutParams(全局变量）相关参数
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 获取浮动窗口视图所在布局
        mView = inflater.inflate(R.layout.d9_user_welcome, null);

        wmParams.gravity = Gravity.TOP | Gravity.CENTER;// 调整悬浮窗口至顶部居中
        // 设置悬浮窗口屏幕坐标
        wmParams.x = 0;
        wmParams.y = 0;
        // 设置悬浮窗口长宽数据
        wmParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        wm.addView(mView, wmParams);
    }

    /**
     * Does not clear mFloatViewWelcome; each caller sets it to null after detaching.
     */
    public void detach() {
    	if(this.mInAnim!=null){
    		mInAnim.cancel();
    	}
    	if(this.mOutAnim!=null){
    		mOutAnim.cancel();
    	}
        wm.removeView(mView);
    }

    private void updateViewPosition() {
        Log.d("***", "updateViewPosition  " + mTouchStartX + "," + mTouchStartY + " " + this.x + "," + this.y);

        wmParams.x = (int) (this.x - mTouchStartX);
        wmParams.y = (int) (this.y - mTouchStartY);
        wm.updateViewLayout(mView, wmParams);
    }

}
