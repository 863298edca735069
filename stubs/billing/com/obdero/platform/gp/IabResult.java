/*
 * Stand-in for the Google Play in-app billing helper that GGPay uses (not the real service): the
 * result of a billing call. Response 0 is success, 1 a flow the user left unpaid, 7 "item already
 * owned".
 */
package com.obdero.platform.gp;

public class IabResult {
    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mResponse;
    }
}
