package com.netease.nim.avchat;

/** 替身：云信 demo 音视频模块的语音通话 com.netease.nim.avchat.AVChatAudio（只有开关） */
public class AVChatAudio {
    /** 语音通话中可自动切到视频 */
    public static boolean autoSwitchable = false;
}
