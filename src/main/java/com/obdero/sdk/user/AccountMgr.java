/*
 * Keeps the saved login accounts as an ordered list persisted in preferences, with the front entry
 * as the default. Entry 0 uses the bare keys, entry i uses keys prefixed with i@, and AccCnt
 * stores how many entries to read. The singleton loads on first access through D9SDKImpl's
 * context, so that context must already be set. Every call that changes the list rewrites
 * preferences through save.
 */
package com.obdero.sdk.user;

import android.content.Context;

import com.obdero.sdk.api.D9SDKImpl;
import com.obdero.sdk.util.D9Preference;
import com.obdero.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class AccountMgr{
    private static AccountMgr mInstance;
    public List<AccountInfo> mAccounts;

    static public AccountMgr getInstance(){
        if(mInstance == null){
            mInstance = new AccountMgr();
            mInstance.load();
       }
        return mInstance;
    }

    public void load(){
        Context context = D9SDKImpl.getInstance().getContext();
        // Defaults to 1 so the unprefixed slot is still read when no count was ever saved.
        int cnt = D9Preference.readInt(context,"AccCnt",1);
        mAccounts = new ArrayList<AccountInfo>();

        for(int i = 0; i < cnt; i++){

            String pre = "";
            if(i > 0){
                pre = i+"@";
            }

            String name =  D9Preference.readString(context, pre + D9Preference.D9_PREF_NAME);
            String md5Pwd = D9Preference.readString(context, pre+ D9Preference.D9_PREF_PWD);
            int pwdLen = D9Preference.readInt(context, pre+D9Preference.D9_PREF_PWD_LEN, 0);

            // Entries with empty names are skipped, so the list can hold fewer entries than cnt.
            if(name==null || name.length()< 1){
                    continue;
            }
            AccountInfo acc = new AccountInfo(name, md5Pwd,pwdLen);
            mAccounts.add(acc);
            D9SDKImpl.getInstance().logDbg("D9SDK.Account", "Load " + acc.name);
        }

        return ;
    }

    public void save(){
        Context context = D9SDKImpl.getInstance().getContext();
        // A null list wipes all preferences instead of saving anything.
        if(mAccounts == null){
            D9Preference.clearPrefs(context);
            return ;
        }
        // offset counts only saved entries, so nameless accounts leave no gaps: [A, (empty), B] is
        // written to the bare slot and the 1@ slot, with AccCnt 2.
        int offset = 0;

        for(int i = 0; i < mAccounts.size(); i++){
            if(mAccounts.get(i).name==null || mAccounts.get(i).name.length() < 1){
                continue;
            }

            String pre = "";
            if(offset > 0){
                pre = offset+"@";
            }
            D9Preference.saveString(context, pre+ D9Preference.D9_PREF_NAME, mAccounts.get(i).name);
            D9Preference.saveString(context, pre+D9Preference.D9_PREF_PWD, mAccounts.get(i).md5Pwd);
            D9Preference.saveInt(context, pre+D9Preference.D9_PREF_PWD_LEN, mAccounts.get(i).pwdLen);
            offset++;
            D9SDKImpl.getInstance().logDbg("D9SDK.Account", "Save " + mAccounts.get(i).name);
        }
        D9Preference.saveInt(context, "AccCnt",  offset);
        return;
    }


     public AccountInfo getDefault(){

         if(mAccounts.size() <= 0){
             return null;
         }

         return mAccounts.get(0);
    }

    public void setDefault(int idx){
        // Index 0 is already the default and out-of-range indices are ignored; for [A,B,C],
        // setDefault(2) gives [C,A,B].
        if( idx > 0 && idx < mAccounts.size() ) {
            AccountInfo acc = mAccounts.get(idx);
            mAccounts.remove(idx);
            mAccounts.add(0,acc);
            save();
        }
    }

    public void addDefault(AccountInfo account){
        // Drops any entry with the same name first, so adding an existing account moves it to the
        // front instead of duplicating it.
        mAccounts.remove(getByName(account.name));

        mAccounts.add(0, account);
        save();
    }

    public void removeAt(int index){
        if(mAccounts != null && index < mAccounts.size()){
            D9SDKImpl.getInstance().logDbg("D9SDK", "remove " + index );
            mAccounts.remove(index);
            save();
        }
    }

    public AccountInfo getAt(int index){
        // Returns null only for a null or empty list; index bounds are left to List.get.
        if(mAccounts!=null && mAccounts.size() > 0) {
            return mAccounts.get(index);
        }
        return null;
    }

    public int getAccCnt(){
        return mAccounts.size();
    }

    public AccountInfo getByName(String account){
        if(mAccounts==null || account == null){
            return null;
        }
        for(AccountInfo info : mAccounts){
            if(info!=null && info.name!=null && info.name.contentEquals(account)){
                return info;
            }
        }
        return null;
    }

    public static class AccountInfo{
        public String name;
        public String md5Pwd;
        public String pwd;
        public int pwdLen;

        /**
         * Builds an entry from stored data; the plain password is not kept here, so pwd is null.
         */
        public AccountInfo(String name, String md5Pwd, int pwdLen){
            this.name = name;
            this.md5Pwd = md5Pwd;
            this.pwdLen = pwdLen;
            this.pwd = null;
        }

        public AccountInfo(String name, String pwd){
            setNamePwd(name,pwd);
        }
        public void setNamePwd(String name,String pwd){
            this.name = name;
            // The hash covers the password followed by the name, so pwd abc with name bob hashes
            // the string abcbob.
            this.md5Pwd = Util.md5(pwd+name);
            this.pwd = pwd;
            this.pwdLen = pwd == null ? 0 : pwd.length();
        }
    }
}
