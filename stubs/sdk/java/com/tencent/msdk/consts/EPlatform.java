package com.tencent.msdk.consts;

/**
 * Stand-in for the platform SDK's sign-in platforms.
 */
public enum EPlatform {
    ePlatform_QQ
}
