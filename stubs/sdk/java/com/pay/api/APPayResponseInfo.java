package com.pay.api;

/**
 * Stand-in for the pay SDK's result of one pay view.
 */
public class APPayResponseInfo {
    public int resultCode;
    public String resultMsg;
    public int realSaveNum;
    public int payChannel;
    public int payState;
    public int provideState;
    public String extendInfo;

    /**
     * The only answer the stand-in gives: nothing was paid.
     */
    static APPayResponseInfo unpaid(String method) {
        APPayResponseInfo info = new APPayResponseInfo();
        info.resultCode = -1;
        info.resultMsg = method + ": not paid";
        info.payState = -1;
        info.provideState = -1;
        return info;
    }
}
