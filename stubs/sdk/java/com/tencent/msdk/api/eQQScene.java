package com.tencent.msdk.api;

/**
 * Stand-in for the platform SDK's QQ share scenes.
 */
public enum eQQScene {
    QQScene_QZone(1);

    private final int value;

    eQQScene(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}
