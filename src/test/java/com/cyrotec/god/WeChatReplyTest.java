/*
 * Starts WXEntryActivity once for each WeChat reply code put in the intent's extra. Each time it
 * checks that the screen finishes at once and toasts the text at the same index. Code -3 has no
 * text of its own and is shown with its number.
 */
package com.cyrotec.god;

import android.content.Intent;

import com.cyrotec.god.app.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class WeChatReplyTest extends AppTest {

    @Test
    public void eachReplyCodeIsToldAndTheScreenCloses() {
        int[] codes = {0, -2, -4, -3};
        String[] texts = {"分享成功", "分享取消", "分享拒绝", "-3错误码"};
        for (int i = 0; i < codes.length; i++) {
            Intent intent = new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, codes[i]);
            assertTrue(start(WXEntryActivity.class, intent).isFinishing());
            waitForToast(texts[i]);
        }
    }
}
