package com.pay.network.modle;

import com.pay.http.APBaseHttpAns;

/**
 * Stand-in for the pay SDK's answer to the MP data request; 0 is success.
 */
public class APMpAns extends APBaseHttpAns {
    private final int resultCode;

    public APMpAns(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
