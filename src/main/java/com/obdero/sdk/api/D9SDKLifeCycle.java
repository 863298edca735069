/*
 * Activity lifecycle hooks that D9SDK forwards to the implementation singleton.
 */
package com.obdero.sdk.api;

interface D9SDKLifeCycle {
    void onPause();
    void onResume();
    void onStop();
    void onStart();
}
