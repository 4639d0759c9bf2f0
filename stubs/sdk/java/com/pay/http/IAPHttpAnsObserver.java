package com.pay.http;

/**
 * Stand-in for the pay SDK's observer of an HTTP request.
 */
public interface IAPHttpAnsObserver {
    void onStop(APBaseHttpAns ans);

    void onError(APBaseHttpAns ans);

    void onFinish(APBaseHttpAns ans);
}
