/*
 * Shows a drop-down popup under an anchor view that lists the account names held in
 * AccountMgr.mAccounts. Tapping a row calls onSel with its position and closes the popup. Tapping
 * a row's button calls onDel with that position and then rebuilds the list. One lazily created
 * instance holds the list view, adapter, popup and callback, and show must run before refreshView
 * because it sets listView. Positions match indices in mAccounts, since getData walks that list in
 * order.
 */
package com.obdero.sdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.obdero.sdk.R;
import com.obdero.sdk.api.D9SDKImpl;
import com.obdero.sdk.user.AccountMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountSelectPop {
	private ListView listView;
	private SimpleAdapter mAdapter;
	private PopupWindow popupWindow;
	private AccountSelectCB mCallback;
	
	private View mAnchor;
	
	private static AccountSelectPop mInstance;
	/**
	 * The instance is created on the first call and reused afterwards. Each call to show replaces
	 * its callback and anchor.
	 */
	public static AccountSelectPop getInstance(){
		if(mInstance == null)
			mInstance = new AccountSelectPop();
		return mInstance;
	}
	
	/**
	 * Both callbacks receive list positions, which are indices into AccountMgr.mAccounts.
	 */
	public interface AccountSelectCB{
		public void onSel(int id);
		public void onDel(int id);
	}
	
	public void show(View anchor,AccountSelectCB callback){
		mCallback = callback;
		mAnchor = anchor;
		
        Context context = D9SDKImpl.getInstance().getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.d9_account_selector, null);
        
        mAdapter = new MySimpleAdapter(
        		context, 
        		getData(),
        		R.layout.d9_account_selector_item, 
        		new String[] {"account"},
        		new int[] {R.id.d9_account_selector_item_text}
        		);
        
        listView = (ListView) view.findViewById(R.id.listview);
        listView.setOnItemClickListener(  new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a callback, a row click does nothing and the popup stays open.
				if(mCallback != null){
					mCallback.onSel(position);
					hide();
				}
			}
        });
        
        float ratio = context.getApplicationContext().getResources().getDisplayMetrics().density;

        //处理弹出框
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set together with outside-touchable and focusable, so that
        // touching outside the popup dismisses it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //点击外部时popupWindow消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        
        // Shifts the popup 8 dp to the left, converted to pixels. For example, density 2.0 gives
        // -16 px.
        int xOfs = (int)(-8*ratio);
        popupWindow.showAsDropDown(mAnchor, xOfs, 0);
        popupWindow.update();
        
        listView.setAdapter(mAdapter);
        
        // refreshView builds another adapter from the current data, replacing the one set just
        // above.
        refreshView();
	}
	
	/**
	 * Rebuilds the adapter from the current mAccounts so that additions and removals appear in the
	 * list. listView must already have been set by show.
	 */
	public void refreshView(){
		Log.d("D9SDK", "refreshlist");
		Context context = D9SDKImpl.getInstance().getContext();
		 mAdapter = new MySimpleAdapter(
	        		context, 
	        		getData(),
	        		R.layout.d9_account_selector_item, 
	        		new String[] {"account"},
	        		new int[] {R.id.d9_account_selector_item_text}
	        		);
		 listView.setAdapter(mAdapter);
		 mAdapter.notifyDataSetChanged();
	}
	
	public void destroy(){
		hide();
		popupWindow = null;
	}
	
	/**
	 * Clearing popupWindow makes repeated calls do nothing, while listView and the adapter are
	 * kept.
	 */
	public void hide(){
		if(popupWindow != null){
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
	
	private List<Map<String,String>> getData(){
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		Map<String,String> map;
		for(AccountMgr.AccountInfo ai : AccountMgr.getInstance().mAccounts){
			map = new HashMap<String, String>();
			// The "account" key matches the from-column given to the adapter, which places the
			// name in the row's text view.
			map.put("account", ai.name);
			list.add(map);
		}
		return list;
	}
	
	private class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * Inflates a row only when no recycled view is supplied, and wires the row's delete
		 * button. super.getView then binds the account text into that row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = D9SDKImpl.getInstance().getContext();
			View rowView = convertView;
			if (rowView == null) {
				rowView = View.inflate(context, R.layout.d9_account_selector_item, null);
			}
			Button button = (Button) rowView.findViewById(R.id.d9_account_selector_item_btn);
			// The tag is reset on every bind because a recycled row may now stand for a different
			// position.
			button.setTag(position);
			button.setOnClickListener( new View.OnClickListener(){
				public void onClick(View v) {
					Log.d("D9SDK", "gettag:"+v.getTag());
					Integer id = (Integer) v.getTag();
					if(id != null && mCallback!=null){
						mCallback.onDel(id);
						// The list is re-read after onDel, so it reflects whatever the callback
						// removed from mAccounts.
						refreshView();
					}
				}});
			return super.getView(position, rowView, parent);
		}
	}
}
