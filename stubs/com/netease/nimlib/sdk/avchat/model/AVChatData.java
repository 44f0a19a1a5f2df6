package com.netease.nimlib.sdk.avchat.model;

import com.netease.nimlib.sdk.avchat.constant.AVChatType;

/** 替身：云信 IM SDK 的来电信息 com.netease.nimlib.sdk.avchat.model.AVChatData */
public class AVChatData {
    private final String account;
    private final AVChatType chatType;

    public AVChatData(String account, AVChatType chatType) {
        this.account = account;
        this.chatType = chatType;
    }

    /** 对方帐号 */
    public String getAccount() {
        return account;
    }

    public AVChatType getChatType() {
        return chatType;
    }
}
