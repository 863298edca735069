/*
 * Wraps an in-app billing helper in a single shared object that sets up billing, launches
 * purchases and settles items that have been paid for. After init stores the key, the notify URL
 * and the listener, setupAndHandlePaid builds the helper. Once setup succeeds, it queries the
 * inventory and sends every owned "inapp" purchase to handlePaid. pay starts a purchase flow whose
 * result comes back through handleActivityResult to mPurchaseFinishedListener, which runs
 * handlePaid on a worker thread and reports success, owned or fail. handlePaid consumes a purchase
 * only after the server utility accepts it, and queues it in mToConsume when the helper is busy.
 */
package com.obdero.platform.gp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.obdero.platform.R;

import java.util.LinkedList;
import java.util.List;

public class GGPay {
	/**
	 * Request code passed to launchPurchaseFlow; the same code comes back to handleActivityResult
	 * with the activity result.
	 */
	public static final int RC_REQUEST = 10086;
													 
	// Debug tag, for logging
    private static final String TAG = "Hero." + "GGPay";
    
    /**
     * Set only by init and read when setupAndHandlePaid builds the helper, so init must be called
     * first.
     */
    private static String base64EncodedPublicKey;
    
    //游戏中服务器地址。会通知到此地址	
	public static String D9_GGPAY_NOTIFY_URL;
	
    /**
     * Static, while mHelper belongs to the instance; it becomes true only in a successful setup
     * callback, is checked by pay and is reset by destroy.
     */
    private static boolean mIsSetup = false;
    
	 /**
	  * Null until setupAndHandlePaid runs; pay, checkOwnedProducts and handleActivityResult
	  * dereference it directly.
	  */
	 IabHelper mHelper;

	private static GGPay mGGPay;
	
	// 在外层activity中初始化
	public static GGPay getInstance(){
		// Created lazily with no locking; this single instance holds the helper, the activity and
		// the listener.
		if(mGGPay==null){
			mGGPay= new GGPay();		
		}
		return mGGPay;		
	}

	/**
	 * Only stores values; no billing setup happens until setupAndHandlePaid.
	 */
	public void init(String ggKey,String d9NotiUrl, GGPayListener listener){
		base64EncodedPublicKey=ggKey;
		D9_GGPAY_NOTIFY_URL = d9NotiUrl;
		mGGPayListener =listener;
	}
	
	private GGPayListener mGGPayListener;
	
	public interface GGPayListener{
		public final static int GGPAY_SUCCESS =0;
		public final static int GGPAY_OWN =1;
		public final static int GGPAY_FAIL =-1;

		public void onResult(int result,String orderId);

	}
	
	Activity mActivity;
	
    /**
     * 必须在主线程中启动
     */
	public void setupAndHandlePaid( Activity activity) {
			
		   // Kept for string lookups, error messages and runOnUiThread in the later callbacks.
		   mActivity= activity;

		   // Create the helper, passing it our context and the public key to
	        // verify signatures with
	        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

	        // enable debug logging (for a production application, you should set
	        // this to false).
	        mHelper.enableDebugLogging(true);

	        // Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
	        Log.d(TAG, "Starting setup. " + "[base64EncodedPublicKey]=" + base64EncodedPublicKey);
	        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
	            public void onIabSetupFinished(IabResult result) {
	                Log.d(TAG, "Setup finished.");

	                if (!result.isSuccess()) {
	                    return;
	                }
	                else{
	                	// A failed setup leaves mIsSetup false and skips the inventory query, so a
	                	// later pay shows the no-environment error.
	                	mIsSetup = true;
	                }
	                // IAB is fully set up. Now, let's get an inventory of stuff we own.
	                checkOwnedProducts();
	            }
	        });
	        
	        Log.d(TAG, "Starting setup. end");
	}
	
	/**
	 * 获取并处理已经购买，待兑现的产品
	 * 开始异步查询数据。这时需要检查是否已经检查过
	 */
	public void checkOwnedProducts(){
		 Log.d(TAG, "Setup successful. Querying inventory.");
		 Log.d(TAG, "to queryInventoryAsync, getIsInProgress=" + mHelper.getIsInProgress());
         // When another helper operation is running, the query is skipped and nothing schedules a
         // retry.
         if(!mHelper.getIsInProgress()){
        	 
         	mHelper.queryInventoryAsync(mGotInventoryListener);
         	
         }
         Log.d(TAG, "Setup successful. queryInventoryAsync end.");
	}
	
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);

                return;
            }

            Log.d(TAG, "Query inventory was successful. result="+ result);			

            // Only "inapp" items are settled; subscriptions are only counted in the logs below.
            List<String> ps = inventory.getAllOwnedSkus("inapp");
            for (final String sku : ps) {
                final Purchase p = inventory.getPurchase(sku);
                if(p!=null){
					// 处理已经购买，待兑现的产品
                    new Thread(new Runnable() {  
                        public void run(){
							handlePaid(p);
                        }

                    }).start();
                }
            }
            Log.d(TAG, "Key.Initial inventory query finished; handled paid products: "+ ps.size() );	
            
            List<String> inapps = inventory.getAllOwnedSkus("inapp");
            Log.d(TAG, "inapp products:"+ inapps.size() );
            List<String> subs = inventory.getAllOwnedSkus("subs");
            Log.d(TAG, "subs products:"+ subs.size() );
            List<String> allps = inventory.getAllOwnedSkus();
            Log.d(TAG, "all products:"+ allps.size() );
            Log.d(TAG, "all products detail:"+ allps );
            
        }
    };

	public void pay( String ggGoodsId, String userInfo) {
		Log.d(TAG, "to launchPurchaseFlow, getIsInProgress=" + mHelper.getIsInProgress());
		
         // Both guards return without calling mGGPayListener, so the caller gets only the error
         // message.
         if(mHelper.getIsInProgress()){
          	//已经有在调用中了
             Util.showErr(mActivity, mActivity.getString(R.string.ggpay_in_progress));   
         	return ;
         }
         
         if(!mIsSetup){
               Util.showErr(mActivity, mActivity.getString(R.string.ggpay_no_env));            
          	 return;
          }
         
        String payload = userInfo;	/* 开发者透传信息，在此原样返回。*/
				
        try{
			/* 发起支付流程*/
			mHelper.launchPurchaseFlow(mActivity, ggGoodsId, RC_REQUEST,
					   mPurchaseFinishedListener, payload);
        }catch(Exception ex){
			// A launch exception reports GGPAY_FAIL with a null order id.
			Util.showErr(mActivity, mActivity.getString(R.string.ggpay_buy_failed));
			if(mGGPayListener!=null){
				mGGPayListener.onResult(GGPayListener.GGPAY_FAIL,null);
			}
        }
		
		
	}
	
	/**
	 * Returns whatever the helper returns; mHelper must already exist.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
    // Callback for when a purchase is finished. 不论是成功还是用户取消等，都有回调
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {            
        	// handlePaid runs even for a failed purchase; when the purchase is null it returns
        	// false, so the outcome then depends on the result alone.
        	new Thread(new Runnable() {  
                public void run() {
		            Log.d(TAG, "xx Purchase finished: " + result + ", purchase: " + purchase);
		            
		            boolean clientResult = result.isSuccess();
		            boolean d9ResultOk = handlePaid(purchase);
	
		            Log.d(TAG, "Purchase finished clientResult: " + result + ", d9ResultOk: " + d9ResultOk);
		            
		            // Success needs both the client result and server handling. For example, a
		            // client success that the server rejects has response 0 and falls to
		            // GGPAY_FAIL. A failed result with response 7 reports GGPAY_OWN.
		            if (clientResult && d9ResultOk) {
						//購買商品成功
						Util.showErr(mActivity, mActivity.getString(R.string.ggpay_buy_ok));
						if(mGGPayListener!=null){
		            		mGGPayListener.onResult(GGPayListener.GGPAY_SUCCESS,purchase !=null?purchase.getOrderId():null);
		            	}
		            }
		            else if(result.getResponse() == 7){
		            	//已经拥有该商品,未兑现成功
						Util.showErr(mActivity, mActivity.getString(R.string.ggpay_buy_failed_own));
						if(mGGPayListener!=null){
		            		mGGPayListener.onResult(GGPayListener.GGPAY_OWN,null);
		            	}
		            }
		            else{
		            	//未购买成功
						Util.showErr(mActivity, mActivity.getString(R.string.ggpay_buy_failed));         
						if(mGGPayListener!=null){
		            		mGGPayListener.onResult(GGPayListener.GGPAY_FAIL,null);
		            	}

		            }
                }

            }).start();
        }
    };
	
	/**
	 * Returns true only for a non-null purchase that the server utility accepts, and only then is
	 * the purchase consumed, so a rejected purchase is left unconsumed.
	 */
	private boolean handlePaid(Purchase p){
		Log.d(TAG, "handlePaid p:" + p);
        
        boolean result = false;
        if(p == null){
        	result = false;
        }
        else {
            result = GGPayServerUtil.handleGGPayByServer(p);
            Log.d(TAG, "to consumeAsync d9ServerHandled=" + result);
            
            if(result){
	            // 异步消费，必须在主线程中启动
	            Log.d(TAG, "to consumeAsync, getIsInProgress=" + mHelper.getIsInProgress());
				// consumeAsync has to start on the main thread, so the busy check and the queue
				// add also happen there.
				mActivity.runOnUiThread(new Runnable(){
					public void run() {
			            if(!mHelper.getIsInProgress()){
			            	mHelper.consumeAsync(p, mConsumeFinishedListener);
			            } else {
			            	// Queued purchases wait until some consume finishes; nothing else
			            	// drains this list.
			            	mToConsume.add(p);
			            }
					}
				});
            }
            
            Log.d(TAG, "Key.handlePaid: type:" + p.getItemType() + " orderId:"+ p.getOrderId() + " sku:"+ p.getSku() + " result:" + result);	
            
        }
        
        return result;
	}
	
	
    // purchases the server accepted while another billing call was in progress
    private List<Purchase> mToConsume = new LinkedList<Purchase>();

    /**
     * Called after each consume and starts at most one queued consume, so two queued purchases are
     * consumed over two successive callbacks. Success or failure is only logged, and a failed
     * consume is not put back in the queue.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
            
            if(result.isSuccess()){
            	Log.d(TAG, "Consumption success");
            }
            else{
            	Log.d(TAG,"Consumption fail");
            }
            
            Log.d(TAG, "End consumption flow.");
            if(!mToConsume.isEmpty() && !mHelper.getIsInProgress()){
            	mHelper.consumeAsync(mToConsume.remove(0), mConsumeFinishedListener);
            }
        }
    };

    /**
     * After this, pay, checkOwnedProducts and handleActivityResult need setupAndHandlePaid to run
     * again, because mHelper is null.
     */
    public void destroy() {
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        mIsSetup = false;
    }
    
}
