package com.netease.nim.uikit;

import android.content.Context;

import com.netease.nim.avchat.NeteaseCache;

/** 替身：云信 UI 组件 com.netease.nim.uikit.NimUIKit（只有初始化：记下应用 Context） */
public final class NimUIKit {

    public static void init(Context context) {
        NeteaseCache.setContext(context);
    }
}
