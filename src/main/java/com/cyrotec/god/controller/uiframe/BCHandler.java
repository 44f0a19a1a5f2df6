/*
 * Contract for code that reacts to a received broadcast intent.
 */
package com.cyrotec.god.controller.uiframe;

import android.content.Intent;

public interface BCHandler {
	public void handle(Intent intent);
}
