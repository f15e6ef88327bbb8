/*
 * Drives TerminoWidgetConfigActivity as the home screen opens it and checks what it saves and
 * returns. A valid code and choices are stored for the widget and as defaults for new widgets, and
 * the widget is updated. A code that is too short gives a toast and stores nothing. Leaving
 * without saving, or opening without a widget id, returns RESULT_CANCELED, and the help link opens
 * the service's help page.
 */
package de.melrivia.termino;

import static de.melrivia.termino.HomeScreen.CODE;
import static de.melrivia.termino.HomeScreen.EMPTY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1 (Einrichtung) und Job 7 (Hilfe), gestartet wie vom Home-Screen. */
@RunWith(RobolectricTestRunner.class)
public class TerminoWidgetConfigActivityTest {

    private final Context ctx = HomeScreen.ctx();

    private static int checked(Activity a, int groupId) {
        return ((RadioGroup) a.findViewById(groupId)).getCheckedRadioButtonId();
    }

    @Test
    public void showsSavedDefaultsAndSavesForWidget() throws Exception {
        // Saving for widget 1 also writes the defaults, which is why widget 2's screen opens with
        // these values.
        HomeScreen.configure(1, CODE, 1, TerminoWidget.MODE_TODAY, TerminoWidget.SRC_FEED);

        HomeScreen.bind(2);
        Activity a = HomeScreen.openSetup(2);
        assertEquals(CODE, ((EditText) a.findViewById(ViewIds.tokenInput)).getText().toString());
        assertEquals(ViewIds.countOneRadio, checked(a, ViewIds.countGroup));
        assertEquals(ViewIds.modeTodayRadio, checked(a, ViewIds.modeGroup));
        assertEquals(ViewIds.sourceFeedRadio, checked(a, ViewIds.sourceGroup));

        ((EditText) a.findViewById(ViewIds.tokenInput)).setText("  " + EMPTY + "  ");
        ((RadioGroup) a.findViewById(ViewIds.countGroup)).check(ViewIds.countFiveRadio);
        ((RadioGroup) a.findViewById(ViewIds.modeGroup)).check(ViewIds.modeUpcomingRadio);
        ((RadioGroup) a.findViewById(ViewIds.sourceGroup)).check(ViewIds.sourceOwnRadio);
        // The code was typed with surrounding spaces and is expected back trimmed; await lets the
        // widget update started by saving finish before shown reads it.
        HomeScreen.await(() -> a.findViewById(ViewIds.saveButton).performClick());

        assertEquals("Keine anstehenden Termine", HomeScreen.shown(2));
        assertEquals(EMPTY, TerminoWidget.readToken(ctx, 2));
        assertEquals(5, TerminoWidget.readCount(ctx, 2));
        assertEquals(TerminoWidget.MODE_UPCOMING, TerminoWidget.readMode(ctx, 2));
        assertEquals(TerminoWidget.SRC_OWN, TerminoWidget.readSource(ctx, 2));
        // Die Werte gelten auch als Standard für neue Widgets.
        assertEquals(EMPTY, TerminoWidget.readToken(ctx, 3));
        assertEquals(TerminoWidget.SRC_OWN, TerminoWidget.readSource(ctx, 3));

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void shortCodeShowsToastAndSavesNothing() throws Exception {
        // Widget 4 is not bound, yet the setup screen still opens for its id.
        Activity a = HomeScreen.openSetup(4);
        ((EditText) a.findViewById(ViewIds.tokenInput)).setText(" 0123456789012345678 ");
        // A trimmed code of 19 characters is rejected, while the 23-character codes used elsewhere
        // are accepted.
        a.findViewById(ViewIds.saveButton).performClick();

        assertEquals("Bitte einen gültigen Widget-Code einfügen", ShadowToast.getTextOfLatestToast());
        assertEquals("", TerminoWidget.readToken(ctx, 4));
        // Rejection writes nothing to the termino_widget preferences, not even defaults.
        assertTrue(ctx.getSharedPreferences("termino_widget", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void leavingWithoutSavingCancels() throws Exception {
        Activity a = HomeScreen.openSetup(5);
        a.finish();
        // Finishing before saving leaves RESULT_CANCELED, which tells the home screen not to add
        // the widget.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void withoutWidgetIdCloses() {
        // The intent carries no EXTRA_APPWIDGET_ID, so the activity must close during setup.
        Activity a = Robolectric.buildActivity(TerminoWidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void helpLinkOpensHelpPage() throws Exception {
        Activity a = HomeScreen.openSetup(6);
        a.findViewById(ViewIds.helpLink).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(TerminoWidget.BASE + "/widget.php", started.getDataString());
        // The click may start exactly one activity.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
