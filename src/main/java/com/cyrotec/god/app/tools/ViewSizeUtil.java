/*
 * Converts a dimension resource to whole pixels for the current screen density.
 */
package com.cyrotec.god.app.tools;

import android.content.Context;

/**
 * 尺寸工具
 */
public class ViewSizeUtil {

    // dimen 资源转为像素
    public static int getDimen(Context context, int dimenRes) {
        return context.getResources().getDimensionPixelSize(dimenRes);
    }
}
