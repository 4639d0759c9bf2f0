package com.pay.api;

/**
 * Stand-in for the pay SDK's open-service delegate.
 */
public interface IAPPayOpenServiceCallBack {
    void PayOpenServiceCallBack(APPayResponseInfo info);

    void PayOpenServiceNeedLogin();
}
