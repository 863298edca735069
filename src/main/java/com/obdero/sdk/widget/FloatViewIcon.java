/*
 * Shows a draggable icon in a system overlay window above the activity, kept as one shared
 * instance. show() adds the window once, inflating the layout and wiring the touch and item
 * listeners; hide() removes it and saves the window's last top edge so the next show() restores
 * the vertical position. Touches on the icon are sorted by the largest squared distance moved: a
 * drag moves the window, a tap toggles the item menu, and on release a collapsed icon snaps to the
 * left edge. Tapping an item passes that view's tag to the registered ItemClickListener and
 * collapses the menu.
 */
package com.obdero.sdk.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDKImpl;
import com.obdero.sdk.util.Util;

/**
 * 单例悬浮图标处理类
 */
public class FloatViewIcon {

	private static final String TAG = "D9SDK.FloatViewIcon";

	
  
    /**
     * Created lazily by getInstance and cleared by destroy, so the next getInstance after destroy
     * builds a fresh object with no view attached.
     */
    private static FloatViewIcon mFloatViewIcon=null;
    
    public static FloatViewIcon getInstance() {
    	if(mFloatViewIcon==null){
    		mFloatViewIcon = new FloatViewIcon();
    	}
        return mFloatViewIcon;
    }


    private       View              mView;
    private       Activity          mContext;
    private       WindowManager     wm;
    /**
     * One params object reused by attach, dragging and snapping, and passed to updateViewLayout
     * each time.
     */
    private static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    private View       mItemsView;
    private View       mItemsViewLeft;
    private View       mItemViewLogout;
    private View       mItemViewHome;
    private ImageView  mImageIcon;
    private ItemClickListener mItemClickListener;

    /**
     * x and y hold the raw screen coordinates of the latest event; the start fields hold those of
     * ACTION_DOWN.
     */
    private float mTouchXStart, mTouchYStart, x, y;
    /**
     * Touch point inside the icon at ACTION_DOWN; subtracting it from the raw coordinates gives
     * the window's top-left corner, so the icon stays under the finger while dragged.
     */
    private float mTouchXOffset, mTouchYOffset;
    /**
     * Largest squared distance from the down point, left at 0 if the finger never leaves the dead
     * zone.
     */
    private float mTouchMaxDist;
    private boolean mExpanded = false;
    /**
     * Top edge of the window after the last release, written to the "last_y" preference on detach.
     */
    private float mTouchYEnd;
    
    public void show(Activity activity) {
    	// If the view is already attached, attach does nothing, so a second call only swaps the
    	// activity used for resources and preferences.
    	mContext=activity;
        attach();
    }

    public void hide() {
        detach();
    }

    public void setPosition(int x, int y) {
    }

    public void destroy() {
        hide();
        mFloatViewIcon = null;
    }

    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @SuppressWarnings("deprecation")
		@Override
        public boolean onTouch(View view, MotionEvent event) {
            
            x = event.getRawX();
            y = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	mTouchXOffset = event.getX();
                    mTouchYOffset = event.getY();
                    mTouchXStart = x;
                    mTouchYStart = y;
                    mTouchMaxDist = 0;
                    if(!mExpanded){
                    	mImageIcon.setImageResource(R.drawable.d9_float_icon_focus);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Squared distance, so it is compared with squared limits and no square root
                    // is needed.
                    float moveDist = (x - mTouchXStart) * (x - mTouchXStart) + (y - mTouchYStart) * (y - mTouchYStart);
                    // Example: densityDpi 320 gives density 2, a 16 px dead zone and a squared
                    // limit of 256.
                    int limitTouchGap = 8 * getDensity();
                    
                    // Moves inside the dead zone neither count toward mTouchMaxDist nor move the
                    // window.
                    if (moveDist < limitTouchGap * limitTouchGap) {
                        break;
                    }
                    
                    if (mTouchMaxDist < moveDist) {
                        mTouchMaxDist = moveDist;
                    }
                    
                    if (!mExpanded) {
                        updateViewPosition();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    int limitClickDist = 15 * 15;
                    
                    // Any recorded move is at least the squared dead zone, so at density 2 (256 >
                    // 225) a drag never counts as a click; at density 1 (64) a small wobble still
                    // does.
                    if (mTouchMaxDist < limitClickDist) {
                        // Toggled before handleIconClick, which reads mExpanded to decide whether
                        // to show or hide the items.
                        mExpanded = !mExpanded;
                        handleIconClick((int)x, (int)y);
                    }
                    
                    // Runs after a drag or a tap that collapsed the menu; a tap that expands
                    // leaves the window where it is.
                    if (!mExpanded) {
                        updateViewToSide((int)x, (int)y);
                        mImageIcon.setImageResource(R.drawable.d9_float_icon);
                    }
                    mTouchYEnd = y-mTouchYOffset;
                    
                    // Cleared so a later updateViewToSide or updateViewPosition without a fresh
                    // ACTION_DOWN does not reuse an old offset.
                    mTouchXOffset = mTouchYOffset = 0;
                    break;
                default:
                    break;
            }
            
            return true;
        }
    };

    private View findViewById(int id) {
    	return mView.findViewById(id);
    }
    
    private void attach() {
    	if(mView!=null){

    	}else{
	        wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	        
	        // TYPE_PHONE (TYPE_APPLICATION_OVERLAY from Android 8) draws above other apps and needs
	        // the overlay permission.
	        wmParams.type   = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
	        wmParams.format = PixelFormat.RGBA_8888;
	        // Not focusable and not touch-modal: touches outside the window reach the app beneath,
	        // and key focus stays with the activity.
	        wmParams.flags   = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
	
	        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
	
	        // 设置位置
	        wmParams.x = 0;
	        // Restores the saved top edge and copies it into mTouchYEnd, so hiding without any
	        // drag saves the same value again.
	        mTouchYEnd=wmParams.y = Util.getIntPref(mContext, "last_y",0);
	        Log.d(TAG, "initialy="+wmParams.y);
	
	        // 设置窗体大小
	        wmParams.width  = WindowManager.LayoutParams.WRAP_CONTENT;
	        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	
	            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // 获取浮动窗口视图所在布局
	            mView = inflater.inflate(R.layout.d9_float_icon, null);
	
	            // The window is added before the child views are looked up and listeners set.
	            wm.addView(mView, wmParams);
	
	            // 浮动窗口按钮
	            mImageIcon = (ImageView) mView.findViewById(R.id.d9_float_icon);
	            mImageIcon.setOnTouchListener(mOnTouchListener);
	
	            mItemsView     = mView.findViewById(R.id.d9_float_icon_items);
	            mItemsViewLeft = mView.findViewById(R.id.d9_float_icon_items);
	
            
	            this.setupItemViews();
	        
    	}
    }

    private void detach() {
        if (mView != null) {
            // Saved before removal so the next attach can restore the vertical position.
            Util.saveIntPref(mContext, "last_y", (int) mTouchYEnd);
            wm.removeView(mView);
            mView = null;
            mItemsView = null;
            mItemsViewLeft = null;
        }
    }
    
    /**
     * x and y only feed the side check; the item listener passes 0, 0.
     */
    private void handleIconClick(int x, int y) {
        if (!mExpanded) {
            mItemsViewLeft.setVisibility(View.GONE);
            mItemsView.setVisibility(View.GONE);
        } else {
            // 菜单始终按左侧处理
            boolean atLeft = x < getScreenWidth() / 2 || true;
            if(atLeft){
            	mItemsView.setVisibility(View.VISIBLE);
            }else{
            	mItemsViewLeft.setVisibility(View.VISIBLE);
            }
            mImageIcon.setImageResource(atLeft ? R.drawable.d9_float_icon_right : R.drawable.d9_float_icon_left);
        }
        
        // Home item visibility is re-read from the SDK flag on every toggle, so changes to the
        // flag show up the next time the menu opens or closes.
        mItemViewHome.setVisibility(D9SDKImpl.getInstance().mShowGameCenter ? View.VISIBLE : View.GONE);
    }
    
    private void updateViewPosition() {
        wmParams.x = (int)(this.x - mTouchXOffset);
        wmParams.y = (int)(this.y - mTouchYOffset);
        
        wm.updateViewLayout(mView, wmParams);
    }
    private void updateViewToSide(int x, int y) {
        // The x set here is replaced below by the edge position; only y keeps the finger position
        // minus the touch offset.
        wmParams.x = (int)(x - mTouchXOffset);
        wmParams.y = (int)(y - mTouchYOffset);
        
        // 始终贴靠左侧
        boolean atLeft = x < getScreenWidth() / 2 || true;
        
        wmParams.x = (atLeft ? 0 : getScreenWidth());
        
        wm.updateViewLayout(mView, wmParams);
    }
    
    @TargetApi(Build.VERSION_CODES.DONUT)
	private int getDensity(){
    	// Integer division: 160 dpi gives 1, 320 gives 2, 480 gives 3, and anything under 160
    	// gives 0.
    	return mContext.getResources().getDisplayMetrics().densityDpi / 160;
    }
    
    private int getScreenWidth(){
    	return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    private void setupItemViews() {
        this.mItemViewLogout         = this.findViewById(R.id.d9_float_icon_item_logout);
        this.mItemViewHome           = this.findViewById(R.id.d9_float_icon_item_homepage);
        
        View.OnClickListener l = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Taps are ignored while collapsed; mItemClickListener must be set before then,
                // since it is called without a null check.
                if ((v != null) && (mExpanded)) {
                    // The cast requires each item's tag to be a String or null.
                    mItemClickListener.onClick((String) v.getTag());
                    mExpanded = false;
                    // Collapses the items; the default icon is restored next because
                    // handleIconClick only changes the image when expanding.
                    handleIconClick(0, 0);
                    mImageIcon.setImageResource(R.drawable.d9_float_icon);
                }
            }
        };
        
        this.mItemViewLogout.setOnClickListener(l);
        this.mItemViewHome.setOnClickListener(l);
        this.mItemViewHome.setVisibility(D9SDKImpl.getInstance().mShowGameCenter ? View.VISIBLE : View.GONE);
    }

    public void setItemClickListener(ItemClickListener l) {
        mItemClickListener = l;
    }

    public interface ItemClickListener {
        /**
         * Receives the tag of the tapped item view.
         */
        void onClick(String clickTag);
    }
}
