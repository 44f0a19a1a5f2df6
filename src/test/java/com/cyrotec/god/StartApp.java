/*
 * Walks the app from its launcher activity. Each step builds the activity for the current intent
 * under Robolectric, prints its class name and the texts it shows, then follows the activity that
 * screen started. The loop stops at the first screen that starts none. activityClass turns an
 * intent into its activity class, and print walks the view tree depth first.
 */
package com.cyrotec.god;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * README's start command (not part of the test run): the replacements in stubs/ on loopback, then the app from its
 * launcher activity under Robolectric, printing the texts each screen it opens shows.
 */
public class StartApp extends AppTest {

    @Test
    public void run() {
        // Prints where the robot service and the robot listen, so the run can be checked against
        // them.
        System.out.println("robot service on " + service.getBaseUrl() + ", robot " + ROBOT_1 + " on 127.0.0.1");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        while (intent != null) {
            // setup takes the activity through create, start and resume, so the printed views are
            // those of a running screen.
            Activity a = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            System.out.println("== " + a.getClass().getSimpleName());
            print(a.getWindow().getDecorView());
            // Gives null once the screen started nothing, which ends the loop; only the first
            // activity a screen starts is followed.
            intent = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A component naming a class that isn't on the classpath stops the walk with
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View v) {
        // A view that is INVISIBLE or GONE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // Empty texts are left out; a clickable text is put in brackets, so a button reading
            // OK prints as [OK].
            System.out.println((v.isClickable() ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
