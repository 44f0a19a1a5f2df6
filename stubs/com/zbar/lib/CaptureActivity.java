package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 替身：ZBar 扫码界面 com.zbar.lib.CaptureActivity（不开相机）。它“看到”的码是 Java 系统属性 god.scan_code：
 * 设了就立即以 RESULT_OK 返回，码放在 extra "scan"；没设则 RESULT_CANCELED。
 */
public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty("god.scan_code");
        if (code == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("scan", code));
        }
        finish();
    }
}
