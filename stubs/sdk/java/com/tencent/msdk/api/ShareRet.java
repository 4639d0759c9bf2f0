package com.tencent.msdk.api;

/**
 * Stand-in for the platform SDK's share result.
 */
public class ShareRet {
    public String desc;
    public String extInfo;
    public int flag;
    public int platform;
}
