/*
 * Application entry point that records a static instance and context for the rest of the app, then
 * configures the image loader and the IM components. Settings, storage paths and the utility
 * classes all reach the app through getInstance(), so they depend on onCreate having run.
 */
package com.cyrotec.god.app;

import android.app.Application;
import android.content.Context;

import com.cyrotec.god.app.im.IMManager;
import com.cyrotec.god.app.im.IMNotifier;
import com.cyrotec.god.app.im.model.MyMsgAttachment;
import com.cyrotec.god.app.tools.JsonUtils;
import com.cyrotec.god.app.tools.UserUtil;
import com.cyrotec.god.model.AppUser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动：设置、当前用户、图片加载、IM
 */
public class ErmuApplication extends Application {

    private static final String NIM_APP_KEY = "YOUR_NIM_APP_KEY";

    private static ErmuApplication instance;

    public static Context applicationContext;

    public static ErmuApplication getInstance() {
        return instance;
    }

    /**
     * 保存当前登录用户
     */
    public static void setsCurrentUserInfo(AppUser user) {
        UserUtil.setCurrentUser(user);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, because CacheDir, the settings classes and the
        // utilities call getInstance(). Any of them used earlier would get null.
        instance = this;
        applicationContext = this;

        // 图片加载，保存图片时从磁盘缓存读取
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // These defaults cache both in memory and on disk, so saving an image can read it from the
        // disk cache. Calls that pass their own DisplayImageOptions, like
        // ViewHolder.setRoundImageUrl, replace them entirely.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());

        IMNotifier.getInstance().init(this);
        // IM自定义消息解析：MyMsgAttachment.toJson写出的json还原为MyMsgAttachment
        IMManager.getInstance().init(this, new MsgAttachmentParser() {
            @Override
            public MsgAttachment parse(String json) {
                return JsonUtils.getInstance().fromJson(json, MyMsgAttachment.class);
            }
        }, NIM_APP_KEY);
    }
}
