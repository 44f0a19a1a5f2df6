/*
 * Covers the known-people screens for ROBOT, whose service calls use robot id "3": the grid, the
 * add screen and the photo viewer. The main test feeds a generated picture back as the gallery's
 * result, adds a person, and checks the grid, the service's list and that the uploaded file is a
 * JPEG. It then opens the viewer, saves the photo and deletes the person through the viewer's
 * menu. The second test checks the add screen's messages for a missing photo, an empty name and a
 * name that is too long. The helpers open the screens, wait for a name to appear in or vanish from
 * the grid, and get past the menu's click filter.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cyrotec.god.app.tools.CommonUtil;
import com.cyrotec.god.controller.uiframe.me.KnownPeopleUI;
import com.cyrotec.god.controller.uiframe.me.knownPeople.AddKnownPeopleUI;
import com.cyrotec.god.controller.uiframe.me.knownPeople.ImageViewForKnownUI;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class KnownPeopleTest extends AppTest {

    private static final String ROBOT = "CYTED1700001003";

    @Test
    public void addWithAPhotoThenViewSaveDelete() throws Exception {
        // A member who is not the admin can still add people.
        String phone = newMember(ROBOT, false);
        final KnownPeopleUI grid = knownPeople(phone);
        AddKnownPeopleUI add = openAdd(grid);
        choosePhoto(add);
        type(add, R.id.edt_person_name, "奶奶");
        click(add.findViewById(R.id.base_title_right_container));
        waitForToast("添加成功");
        waitForGrid(grid, "奶奶", true);
        // The newest entry is taken to be the last one in the service's list; its URL is fetched,
        // and 0xFFD8, the JPEG start marker, shows the PNG was re-encoded.
        JsonArray people = list(session(phone, "abc123"), "getKnownPeople", "robotId", "3");
        final String url = people.get(people.size() - 1).getAsJsonObject().get("url").getAsString();
        assertEquals(0xFFD8, new DataInputStream(new URL(url).openStream()).readUnsignedShort()); // 压缩成的 jpeg

        AbsListView list = ((PullToRefreshGridView) grid.findViewById(R.id.ptrView)).getRefreshableView();
        int pos = list.getAdapter().getCount() - 1; // 新加的在最后
        list.performItemClick(list.getChildAt(pos), pos, pos);
        ImageViewForKnownUI ui = start(ImageViewForKnownUI.class, waitForStarted(ImageViewForKnownUI.class));
        assertEquals("奶奶", ((TextView) ui.findViewById(R.id.tv_base_top_title)).getText().toString());
        // Waits until the image loader holds the photo in its disk cache before the save is tried.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ImageLoader.getInstance().getDiskCache().get(url).exists();
            }
        });
        // The save must raise saved() by exactly one.
        int saved = saved();
        more(ui, R.id.btn_save);
        assertEquals(saved + 1, saved());
        more(ui, R.id.btn_del);
        // Deleting asks for confirmation first.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        waitForToast("删除成功");
        waitForGrid(grid, "奶奶", false);
    }

    @Test
    public void noPhotoOrNoNameGetsTheScreensMessage() {
        AddKnownPeopleUI ui = openAdd(knownPeople(newMember(ROBOT, false)));
        type(ui, R.id.edt_person_name, "外公");
        click(ui.findViewById(R.id.base_title_right_container));
        // Read at once rather than awaited: the photo check comes before the name check and shows
        // its toast right away.
        assertEquals("请先添加照片", ShadowToast.getTextOfLatestToast());
        choosePhoto(ui);
        type(ui, R.id.edt_person_name, "");
        click(ui.findViewById(R.id.base_title_right_container));
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        // Fifteen characters are typed against a 14-character limit, so the toast appears while
        // typing.
        type(ui, R.id.edt_person_name, "一二三四五六七八九十一二三四五");
        assertEquals("姓名长度不能超过14个字符", ShadowToast.getTextOfLatestToast());
    }

    private static KnownPeopleUI knownPeople(String phone) {
        click(meTab(phone).findViewById(R.id.robot_known));
        return start(KnownPeopleUI.class, waitForStarted(KnownPeopleUI.class));
    }

    private static AddKnownPeopleUI openAdd(KnownPeopleUI grid) {
        click(grid.findViewById(R.id.base_title_right_container));
        return start(AddKnownPeopleUI.class, waitForStarted(AddKnownPeopleUI.class));
    }

    /** The gallery answers with a file Uri of a large picture made here. */
    private static void choosePhoto(AddKnownPeopleUI ui) {
        click(ui.findViewById(R.id.img_avatar));
        click(ui.findViewById(R.id.btn_album));
        Intent pick = shadowOf(ui).getNextStartedActivity();
        // The nanoTime in the name keeps each call's file separate in the cache directory.
        File img = new File(ui.getCacheDir(), "face" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // A 2000 by 1500 picture, so the upload test sees a large image reduced before it is
            // sent.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Answers the album button's request with RESULT_OK and the file's Uri.
        shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
    }

    private static void waitForGrid(final KnownPeopleUI grid, final String name, final boolean shown) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AbsListView list = ((PullToRefreshGridView) grid.findViewById(R.id.ptrView)).getRefreshableView();
                boolean found = false;
                for (int i = 0; i < list.getChildCount(); i++) {
                    // The |= keeps found true once any laid-out cell shows the name, and comparing
                    // with shown lets one helper wait for either appearance or removal.
                    found |= name.equals(((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText().toString());
                }
                return found == shown;
            }
        });
    }

    /** An action of the viewer's "more" menu, past the menu's own double-click filter. */
    private static void more(ImageViewForKnownUI ui, int action) throws Exception {
        // Setting the static lastClickTime to 0 makes the filter see no recent click, so opening
        // the menu soon after an earlier action is not ignored.
        Field f = CommonUtil.class.getDeclaredField("lastClickTime");
        f.setAccessible(true);
        f.setLong(null, 0);
        click(ui.findViewById(R.id.base_title_right_container));
        click(ui.findViewById(action));
    }
}
