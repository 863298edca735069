/*
 * Holds the server endpoint addresses the SDK uses for login, registration, password change and
 * reset, phone binding, and order and web payment requests. Each address is built from the shared
 * host string.
 */
package com.obdero.sdk.util;

public class Config {
	
	public static int D9_VERSION = 1;
	public static String D9_HOST = "http://payplat.example:8988";
	/**
	 * These static fields are evaluated once, when the class is initialised, so assigning D9_HOST
	 * later does not change the URLs already built from it.
	 */
	public static String D9_ORDER_URL = D9_HOST+"/D9PayPlat/clientorder.action";
	public static String USER_LOGIN_URL = D9_HOST+"/D9PayPlat/login.action";
	public static String USER_REG_URL = D9_HOST+"/D9PayPlat/register.action";
	public static String USER_CHG_URL = D9_HOST+"/D9PayPlat/changepwd.action";
	public static String PAY_WEBPAY_URL = D9_HOST+"/D9PayPlat/order.action";
	
	public static String USER_URL_GET_BIND_PHONE_CODE = D9_HOST+"/D9PayPlat/getBindingCode.action";
	public static String USER_URL_DO_BIND_PHONE = D9_HOST+"/D9PayPlat/bindPhoneNo.action";
	public static String USER_URL_RESET_PWD = D9_HOST+"/D9PayPlat/resetpwd.action";
	public static String USER_URL_IS_BOUND = D9_HOST+"/D9PayPlat/isBinding.action";
}
