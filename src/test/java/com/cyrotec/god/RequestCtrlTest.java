/*
 * Tests how an admin handles bind requests in RequestCtrlUI. Each account made by newAsker leaves
 * a request on the robot. The admin opens the list from the me tab, agrees to one request, ignores
 * one, and tries to agree to one already settled through the service. The outcome is then checked
 * through each account's own session.
 */
package com.cyrotec.god;

import android.view.View;
import android.widget.ListView;

import com.cyrotec.god.controller.uiframe.MainUI;
import com.cyrotec.god.controller.uiframe.me.RequestCtrlUI;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class RequestCtrlTest extends AppTest {

    private static final String ROBOT = "CYTED1700001002";

    /** A new account binds the robot, which has an admin: the service answers 3001 and makes a request. */
    private static String newAsker() {
        String phone = newAccount("abc123");
        assertEquals(3001, call(session(phone, "abc123"), "bindRobot", "robotOnlyId", ROBOT, "relationship", "奶奶").get("errorCode").getAsInt());
        return phone;
    }

    @Test
    public void adminAgreesToOneAndIgnoresAnother() {
        String admin = newMember(ROBOT, true);
        String agreed = newAsker(), ignored = newAsker(), handled = newAsker();
        MainUI main = logInToMain(admin);
        click(main.findViewById(R.id.rl_personal_center));
        // The entry must show a number before it is tapped, which means the requests have loaded.
        waitForMatch(main.findViewById(R.id.user_request), R.id.fragment_me_right_text_view, "\\d+");
        click(main.findViewById(R.id.user_request));
        RequestCtrlUI ui = start(RequestCtrlUI.class, waitForStarted(RequestCtrlUI.class));
        ListView list = ((PullToRefreshListView) ui.findViewById(R.id.ptr_listview)).getRefreshableView();
        // Rows are found by the asking account's name, so the test does not depend on the order of
        // the list.
        assertEquals("尔朵:  " + ROBOT, text(row(list, agreed), R.id.request_onlyId));
        assertEquals("关系:  奶奶", text(row(list, agreed), R.id.reqeust_relation));
        click(row(list, agreed).findViewById(R.id.request_btn_agree));
        waitForState(list, agreed, "已接受");
        click(row(list, ignored).findViewById(R.id.request_btn_ignore));
        waitForState(list, ignored, "已忽略");
        String cookie = session(admin, "abc123");
        // The admin settles the third request directly through the service, using the id listed
        // for that account. The row on screen is then out of date, and tapping agree must fail
        // with a toast.
        call(cookie, "agreeOrIgnoreRequest", "urshipId", idOf(call(cookie, "requestCtrls"), handled), "confirm", "1");
        click(row(list, handled).findViewById(R.id.request_btn_agree)); // handled meanwhile elsewhere
        waitForToast("失败");
        // The accepted account now has the robot first in its list. The ignored account has no
        // robot, and its request is gone from the admin's list.
        assertEquals(ROBOT, call(session(agreed, "abc123"), "listRobots").getAsJsonArray("list").get(0).getAsJsonObject().get("onlyId").getAsString());
        assertEquals(0, call(session(ignored, "abc123"), "listRobots").getAsJsonArray("list").size());
        assertFalse(call(cookie, "requestCtrls").toString().contains(ignored));
    }

    /** The row of the account's request, once the list shows it. */
    private static View row(final ListView list, final String username) {
        // A one-slot array carries the found view out of the anonymous Callable, because the
        // locals it captures must be final.
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Laying the list out at 480 by 4000 makes it create child views for its rows
                // before they are searched, so a row below that height is not found. If several
                // rows match, the last one is kept.
                list.layout(0, 0, 480, 4000);
                for (int i = 0; i < list.getChildCount(); i++) {
                    View user = list.getChildAt(i).findViewById(R.id.request_user);
                    if (user != null && text(list.getChildAt(i), R.id.request_user).equals("用户:  " + username)) {
                        found[0] = list.getChildAt(i);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static void waitForState(final ListView list, final String username, final String state) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row is looked up again on every poll, because the list may rebind its views
                // when a state changes.
                return text(row(list, username), R.id.request_state).equals(state);
            }
        });
    }
}
