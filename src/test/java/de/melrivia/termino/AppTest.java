/*
 * Checks under Robolectric that the package's launch intent resolves to LauncherActivity, and that
 * creating it starts a VIEW intent for TerminoWidget.BASE and finishes at once. It also checks
 * that the manifest declares DelegationService and that it can be created, and that the running
 * application object is the app's own Application class.
 */
package de.melrivia.termino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 6, 8 und 9: Launcher-Eintrag, Delegation-Service und Application-Klasse. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void launcherOpensTermino() {
        // A missing launcher entry gives null here, so the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        Activity a = Robolectric.buildActivity(LauncherActivity.class, launch).create().get();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(TerminoWidget.BASE, started.getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hostCreatesDelegationService() throws Exception {
        // getServiceInfo throws NameNotFoundException if the manifest lacks the service, which
        // fails the test before the create check.
        ctx.getPackageManager().getServiceInfo(new ComponentName(ctx, DelegationService.class), 0);
        assertNotNull(Robolectric.buildService(DelegationService.class).create().get());
    }

    @Test
    public void applicationIsTheAppsOwn() {
        assertEquals(Application.class, ctx.getClass());
    }
}
