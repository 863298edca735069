/*
 * Stand-in for the D9PayPlat server (account, stats, update and the game's payment notify URL),
 * not the real service: a small HTTP server on 127.0.0.1:8988 that the tests and the example start
 * in-process, reached under the code's own host name through the JVM hosts file. Accounts are kept
 * in memory; what it received, the SMS it would send and the update answer are open to a test.
 */
package com.obdero.stubs;

import com.obdero.sdk.util.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PayPlatServer implements HttpHandler {
    private static HttpServer sServer;
    private static final Random sRandom = new Random();

    static class Account {
        String md5Pwd, phone, uid;
    }

    private static final Map<String, Account> sAccounts = new HashMap<String, Account>();
    /** SMS code per account, waiting for bindPhoneNo */
    private static final Map<String, String> sCodes = new HashMap<String, String>();
    /** last SMS text sent to each phone number */
    public static final Map<String, String> sms = new HashMap<String, String>();
    /** every request but the account ones: its path, then its parameters */
    public static final List<Map<String, String>> received = new ArrayList<Map<String, String>>();
    public static final String NO_UPDATE = "{\"code\":0,\"newversion\":\"\",\"url\":\"\",\"updateinfo\":\"\",\"size\":\"\"}";
    /** answer to the update check; "code" 0 is no update */
    public static volatile String updateJson = NO_UPDATE;
    /** when set, stats reports and payment notifications are refused */
    public static volatile boolean refuse = false;

    public static synchronized void start() throws Exception {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8988), 0);
            sServer.createContext("/", new PayPlatServer());
            sServer.start();
        }
    }

    /** Forgets every account and request and goes back to the default answers. */
    public static synchronized void reset() {
        sAccounts.clear();
        sCodes.clear();
        sms.clear();
        received.clear();
        updateJson = NO_UPDATE;
        refuse = false;
    }

    /** The requests received on a path, oldest first. */
    public static synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (Map<String, String> r : received) {
            if (r.get("path").equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public void handle(HttpExchange ex) {
        try {
            String query = ex.getRequestURI().getRawQuery();
            if (query == null) {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                query = body.toString("utf-8");
            }
            Map<String, String> p = new HashMap<String, String>();
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
                }
            }
            byte[] out = answer(ex.getRequestURI().getPath(), p).getBytes("utf-8");
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    private static synchronized String answer(String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String accountId = p.get("accountid");
        Account acc = accountId == null ? null : sAccounts.get(accountId);
        if (name.equals("register.action")) {
            if (accountId == null || accountId.length() == 0 || p.get("password") == null) {
                return "-2";
            }
            if (acc != null) {
                return "-1";
            }
            acc = new Account();
            acc.md5Pwd = p.get("password");
            acc.uid = String.valueOf(10000 + sAccounts.size());
            sAccounts.put(accountId, acc);
            return acc.uid;
        }
        if (name.equals("login.action")) {
            int err = acc == null ? 106 : (acc.md5Pwd.equals(p.get("password")) ? 0 : 102);
            if ("2".equals(p.get("version"))) {
                return "{\"uid\":\"" + (err == 0 ? acc.uid : "") + "\",\"binding\":\"" + (err == 0 && acc.phone != null ? 1 : 0)
                        + "\",\"error\":\"" + err + "\"}";
            }
            return err == 0 ? acc.uid : (err == 106 ? "-2" : "-1");
        }
        if (name.equals("changepwd.action")) {
            if (acc == null) {
                return "-2";
            }
            if (!acc.md5Pwd.equals(p.get("password"))) {
                return "-1";
            }
            acc.md5Pwd = p.get("newpassword");
            return "0";
        }
        String phone = p.get("phoneno");
        if (name.equals("getBindingCode.action") || name.equals("bindPhoneNo.action") || name.equals("resetpwd.action")) {
            if (acc == null) {
                return "106";
            }
            if (phone == null || phone.length() == 0) {
                return "101";
            }
            if (name.equals("resetpwd.action")) {
                if (!phone.equals(acc.phone)) {
                    return "101";
                }
                String pwd = String.format("%06d", sRandom.nextInt(1000000));
                acc.md5Pwd = Util.md5(pwd + accountId);
                sms.put(phone, pwd);
                return "0";
            }
            if (acc.phone != null) {
                return "109";
            }
            for (Account other : sAccounts.values()) {
                if (phone.equals(other.phone)) {
                    return "102";
                }
            }
            if (name.equals("getBindingCode.action")) {
                if (!acc.md5Pwd.equals(p.get("password"))) {
                    return "107";
                }
                String code = String.format("%06d", sRandom.nextInt(1000000));
                sCodes.put(accountId, phone + ":" + code);
                sms.put(phone, code);
                return "0";
            }
            if (!(phone + ":" + p.get("code")).equals(sCodes.get(accountId))) {
                return "103";
            }
            sCodes.remove(accountId);
            acc.phone = phone;
            return "0";
        }
        p.put("path", path);
        received.add(p);
        if (name.equals("update")) {
            return updateJson;
        }
        return refuse ? "fail" : "success";
    }
}
