package com.tencent.msdk.api;

/**
 * Stand-in for the platform SDK's WeChat share scenes; getEnum gives null for an unknown value.
 */
public enum eWechatScene {
    WechatScene_Session(0);

    private final int value;

    eWechatScene(int value) {
        this.value = value;
    }

    public static eWechatScene getEnum(int value) {
        for (eWechatScene scene : values()) {
            if (scene.value == value) {
                return scene;
            }
        }
        return null;
    }
}
