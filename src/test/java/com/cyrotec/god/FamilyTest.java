/*
 * Exercises the family list of ROBOT, whose members are added through newMember and which the
 * service calls address as robot id "2". Tests open FamilyListUI from the me tab, then act on a
 * member's row by tapping it to hand on the admin role or long-pressing it to remove the member,
 * confirming a dialog when one appears. Results are checked in the list rows and in the service's
 * robotsfamily answer read by isAdmin. A third test checks which button of ConfirmTitleDialog
 * shows each label.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotec.god.controller.uiframe.me.FamilyListUI;
import com.cyrotec.god.model.FamilyMember;
import com.cyrotec.god.view.popups.ConfirmTitleDialog;
import com.cyrotec.god.view.popups.DialogUtil;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FamilyTest extends AppTest {

    /**
     * Every test adds members to this same family, so rows are always found by phone, never by a
     * fixed position.
     */
    private static final String ROBOT = "CYTED1700001002";

    @Test
    public void adminRemovesAMemberAndHandsTheRoleOn() {
        String admin = newMember(ROBOT, true);
        String leaving = newMember(ROBOT, false), next = newMember(ROBOT, false), gone = newMember(ROBOT, false);
        FamilyListUI ui = family(admin);

        // gone leaves the robot on its own while still on the admin's loaded list, so the later
        // removal is refused and the failure toast shows.
        call(session(gone, "abc123"), "unbindRobot", "robotId", "2"); // 已自行解绑: 服务器拒绝
        act(ui, gone, true);
        waitForToast("删除失败");

        act(ui, leaving, true);
        waitForToast("删除成功");
        // A removed member must be gone both from the screen's adapter and from the service's
        // family.
        assertEquals(-1, position(ui, leaving));
        assertEquals(-1, isAdmin(admin, leaving));

        // Tapping hands on the role: next becomes admin (1), the old admin drops to 0, and the
        // admin badge moves with it.
        act(ui, next, false);
        waitForToast("管理员设置成功");
        assertEquals(1, isAdmin(admin, next));
        assertEquals(0, isAdmin(admin, admin));
        assertEquals(View.GONE, row(ui, admin).findViewById(R.id.family_admin).getVisibility());
        assertEquals(View.VISIBLE, row(ui, next).findViewById(R.id.family_admin).getVisibility());
    }

    @Test
    public void aMemberGetsTheListWithoutActions() {
        newMember(ROBOT, true);
        String member = newMember(ROBOT, false), other = newMember(ROBOT, false);
        FamilyListUI ui = family(member);
        assertEquals(View.GONE, row(ui, other).findViewById(R.id.family_admin).getVisibility());
        // The latest dialog is recorded so the test can show that neither a tap nor a long press
        // by a plain member opens a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        act(ui, other, false);
        act(ui, other, true);
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void titleDialogShowsEachLabelOnItsOwnButton() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty message and no callback; only the button labels matter here.
        ConfirmTitleDialog dialog = DialogUtil.getInstance().confirmWithTitle(a, "删除用户", "", null);
        dialog.setLeftButtonText(R.string.alreadyKnow).setRightButtonText(R.string.help).show();
        // The main looper is run until idle so the dialog's views exist before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.alreadyKnow), ((TextView) dialog.findViewById(R.id.btn_ok2)).getText().toString()); // in btn_cancel
        assertEquals(a.getString(R.string.help), ((TextView) dialog.findViewById(R.id.btn_ok)).getText().toString());
    }

    private static FamilyListUI family(String phone) {
        click(meTab(phone).findViewById(R.id.robot_family));
        final FamilyListUI ui = start(FamilyListUI.class, waitForStarted(FamilyListUI.class));
        // Waits until the adapter is set, that is until the first load has arrived, because
        // position and row read it.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(ui).getAdapter() != null;
            }
        });
        return ui;
    }

    /** Taps (hand the role on) or long-presses (remove) the member's row, and confirms if a dialog asks. */
    private static void act(FamilyListUI ui, String phone, boolean remove) {
        ListView list = list(ui);
        int pos = position(ui, phone);
        // Comparing the latest dialog before and after the action tells whether there is anything
        // to confirm; a plain member's actions open none.
        Dialog before = ShadowDialog.getLatestDialog();
        if (remove) {
            // Long presses go straight to the listener, while taps go through performItemClick.
            list.getOnItemLongClickListener().onItemLongClick(list, row(ui, phone), pos, pos);
        } else {
            list.performItemClick(row(ui, phone), pos, pos);
        }
        if (ShadowDialog.getLatestDialog() != before) {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        }
    }

    private static ListView list(FamilyListUI ui) {
        return ((PullToRefreshListView) ui.findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    private static int position(FamilyListUI ui, String phone) {
        ListView list = list(ui);
        // Items that are not FamilyMember are skipped; -1 means absent, which the removal check
        // relies on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object m = list.getAdapter().getItem(i);
            if (m instanceof FamilyMember && phone.equals(((FamilyMember) m).getUsername())) {
                return i;
            }
        }
        return -1;
    }

    /** The member's row, scrolled into view. */
    private static View row(FamilyListUI ui, String phone) {
        ListView list = list(ui);
        int pos = position(ui, phone);
        // setSelection scrolls the row into view; the child index is the position minus the first
        // visible one, so position 7 with 5 visible first gives child 2.
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** The member's isAdmin in the family the server gives (-1: not in it). */
    private static int isAdmin(String asker, String phone) {
        // Asks the service as asker; the isAdmin value is returned as an int, and -1 if the phone
        // is not in the family.
        for (JsonElement e : list(session(asker, "abc123"), "robotsfamily", "robotId", "2")) {
            if (phone.equals(e.getAsJsonObject().get("username").getAsString())) {
                return e.getAsJsonObject().get("isAdmin").getAsInt();
            }
        }
        return -1;
    }
}
