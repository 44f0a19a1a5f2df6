package com.netease.nimlib.sdk.avchat.constant;

/** 替身：云信 IM SDK 的通话类型 com.netease.nimlib.sdk.avchat.constant.AVChatType */
public enum AVChatType {
    /**
     * Only the audio type is defined in this stub, while the NIM SDK's AVChatType also has a video
     * type.
     */
    AUDIO(1);

    private final int value;

    AVChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
