/*
 * Tests the gallery tab and the full-screen photo viewer against the test service. photos() opens
 * the gallery for an account, and waitForRows() reduces the pinned list to a string of days and
 * photo counts that each test compares before and after an action. Viewing, paging, sharing,
 * saving, deleting, pull-to-refresh and a photo that fails to load are each covered. One test
 * changes the default time zone, so it is put back after every test, because the day headers
 * depend on it.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.photos.ImageViewUI;
import com.cyrotec.god.model.MyRobotPhotos;
import com.cyrotec.god.model.RobotPhoto;
import com.cyrotec.god.view.HackyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedHeaderListView;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;

public class PhotosTest extends AppTest {

    /**
     * Captured once when the class loads, before any test sets a zone, so restoreZone puts back
     * the JVM's own default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void photosByDayPageShareSaveDelete() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York")); // the service's times are UTC: 05-03 09:12 is 05:12 here
        MainUI main = photos(newMember(ROBOT_1, false), "05-03:2 05-01:1");
        // Opens the first photo of the newest day. The viewer pages only through that day's two
        // photos, hence "1/2".
        click(main.findViewById(R.id.iv_item01));
        ImageViewUI ui = start(ImageViewUI.class, waitForStarted(ImageViewUI.class));
        TextView page = (TextView) ui.findViewById(R.id.tv_base_bottom_title);
        assertEquals("1/2", page.getText().toString());
        ((HackyViewPager) ui.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals("2/2", page.getText().toString());

        // The last request is kept so the wait below ends only when sharing has sent a new one,
        // not on a request left over from earlier.
        final BaseReq before = WXAPIFactory.getLastReq();
        more(ui, R.id.btn_share);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WXAPIFactory.getLastReq() != before;
            }
        });
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The shared image must be a non-empty file on disk.
        assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).length() > 0);

        int saved = saved();
        more(ui, R.id.btn_save); // 分享时已进了磁盘缓存
        assertEquals(saved + 1, saved());

        more(ui, R.id.btn_del);
        // Deleting asks for confirmation. Once it is done, the viewer is down to one page and the
        // list, fetched again, shows one photo fewer on 05-03.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitForToast("删除成功");
        assertEquals("1/1", page.getText().toString());
        waitForRows(main, "05-03:1 05-01:1"); // 重新从服务器取的
    }

    @Test
    public void refreshFollowsTheServerAndSaysWhenThereAreNone() {
        String phone = newMember("CYTED1700001002", false);
        MainUI main = photos(phone, "04-28:1");
        // A second session for the same account deletes the only photo without the app's
        // involvement, so a refresh must drop it.
        String cookie = session(phone, "abc123"); // 另一台手机删了这张照片
        String id = list(cookie, "getRobotPhotos", "onlyId", "CYTED1700001002").get(0).getAsJsonObject().get("id").getAsString();
        call(cookie, "deleteRobotPhoto", "id", id);
        ((PullToRefreshPinnedHeaderListView) main.findViewById(R.id.pinnedListView)).setRefreshing();
        waitForToast("暂无照片");
        waitForRows(main, "");
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_layout).getVisibility());
    }

    @Test
    public void sharingAPhotoThatDoesNotLoadSaysSo() {
        RobotPhoto photo = new RobotPhoto();
        photo.setUrl(service.getBaseUrl() + "img/gone.png"); // the service does not have this image
        MyRobotPhotos day = new MyRobotPhotos();
        day.photos.add(photo);
        // Starts the viewer from a bare Activity with one day holding one photo, at photo 0 of day
        // 0, so no login or list is needed.
        ImageViewUI.startImageViewUI(start(Activity.class, null), Collections.singletonList(day), 0, 0);
        more(start(ImageViewUI.class, waitForStarted(ImageViewUI.class)), R.id.btn_share);
        waitForToast("分享失败");
    }

    private static MainUI photos(String phone, String rows) {
        MainUI main = home(phone, false);
        click(main.findViewById(R.id.rl_gallery));
        return waitForRows(main, rows);
    }

    /** Waits until the list shows "MM-dd:photos" per day. */
    private static MainUI waitForRows(final MainUI main, final String rows) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewGroup list = ((PullToRefreshPinnedHeaderListView) main.findViewById(R.id.pinnedListView)).getRefreshableView();
                String s = "";
                int n = 0;
                // Walks the rows from the bottom up, counting photos until their day header, then
                // putting "day:count" in front of the result. Example with header 05-03, a row of
                // two photos, header 05-01, and a row of one: the last row gives n=1, header 05-01
                // makes "05-01:1", the two-photo row gives n=2, and header 05-03 makes "05-03:2
                // 05-01:1".
                for (int i = list.getChildCount() - 1; i >= 0; i--) {
                    View row = list.getChildAt(i);
                    if (row.findViewById(R.id.section_title) != null) {
                        // Only the first five characters of the header (the MM-dd part) are kept.
                        String day = ((TextView) row.findViewById(R.id.section_title)).getText().toString().substring(0, 5);
                        s = day + ":" + n + (s.isEmpty() ? "" : " ") + s;
                        n = 0;
                    } else if (row.findViewById(R.id.iv_item01) != null) {
                        // A row holds one or two photos, and its second image view is visible only
                        // when there are two.
                        n += row.findViewById(R.id.iv_item02).getVisibility() == View.VISIBLE ? 2 : 1;
                    }
                }
                // Only rows that exist as child views are counted. An empty list yields "", which
                // the refresh test expects.
                return rows.equals(s);
            }
        });
        return main;
    }

    /**
     * The actions sit in a menu behind the title bar's right button, so that button is clicked
     * before each action.
     */
    private static void more(ImageViewUI ui, int action) {
        click(ui.findViewById(R.id.base_title_right_container));
        click(ui.findViewById(action));
    }
}
