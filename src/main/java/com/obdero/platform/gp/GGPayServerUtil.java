package com.obdero.platform.gp;

import com.obdero.sdk.util.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Hands a Google Play purchase to the game's server at GGPay.D9_GGPAY_NOTIFY_URL.
 */
public class GGPayServerUtil {

	/**
	 * @return true only when the server answers "success": the purchase is then safe to consume
	 */
	public static boolean handleGGPayByServer(Purchase p) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("orderid", p.getOrderId()));
		params.add(new BasicNameValuePair("sku", p.getSku()));
		params.add(new BasicNameValuePair("payload", p.getDeveloperPayload()));
		params.add(new BasicNameValuePair("purchasedata", p.getOriginalJson()));
		params.add(new BasicNameValuePair("signature", p.getSignature()));
		return "success".contentEquals(HttpUtil.post(GGPay.D9_GGPAY_NOTIFY_URL, params));
	}
}
