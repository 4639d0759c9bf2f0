package com.tencent.msdk.api;

/**
 * Stand-in for the platform SDK's app ids and keys.
 */
public class MsdkBaseInfo {
    public String wxAppId;
    public String wxAppKey;
    public String qqAppId;
    public String qqAppKey;
    public String offerId;
}
