package com.pay.api;

/**
 * Stand-in for the pay SDK's game-service delegate.
 */
public interface IAPPayGameServiceCallBack {
    void PayGameServiceCallBack(APPayResponseInfo info);

    void PayGameNeedLogin();
}
