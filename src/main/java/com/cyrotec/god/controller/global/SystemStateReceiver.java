/*
 * Turns two custom broadcast actions into the SystemStatusChangedUI dialog, launched from the top
 * activity in ActivityStackManager. The network action shows it every time. The token action shows
 * it only while the current user is alive.
 */
package com.cyrotec.god.controller.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyrotec.god.app.tools.UserUtil;

public class SystemStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.cyrotec.check_network".equals(action)) {
            // getTop may return null, in which case startSystemSettingUI starts the dialog from
            // the application context in a new task.
            SystemStatusChangedUI.startSystemSettingUI(
                    ActivityStackManager.getInstance().getTop(),
                    SystemStatusChangedUI.DIALOG_TYPE,
                    "com.cyrotec.check_network"
            );
		} else if ("com.cyrotec.token.deprecated".equals(action)) {
			// Clearing alive before launching means repeated token broadcasts open one dialog
			// until a login sets alive again.
			if (UserUtil.getCurrentUser().isAlive()) {
				UserUtil.getCurrentUser().setAlive(false);
                SystemStatusChangedUI.startSystemSettingUI(
                        ActivityStackManager.getInstance().getTop(),
                        SystemStatusChangedUI.DIALOG_TYPE,
                        "com.cyrotec.token.deprecated"
                );
			}
		}
	}
}
