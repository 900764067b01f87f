/*
 * Gets the launch intent from the package manager, which reads it from the manifest, then loads
 * the named activity class and builds it with that same intent. The test passes only if that
 * activity is MainActivity and its txtVersion shows "v 1.0".
 */
package com.example.zibma.smartguard;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the manifest's MAIN/LAUNCHER activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensSetupScreenWithVersion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);

        // No setup is saved in this test, so MainActivity shows its own screen and does not pass
        // on to home.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(MainActivity.class, launcher);
        assertEquals("v 1.0", ((TextView) activity.findViewById(R.id.txtVersion)).getText().toString());
    }
}
