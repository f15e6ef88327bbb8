/*
 * Exercises TerminoWidget's broadcasts against the local feed that FeedStandIn starts: updates,
 * its refresh action, height changes and deletion. Each test binds ids and saves settings
 * directly. It sends broadcasts through HomeScreen so the fetches finish, then compares shown's
 * text, one line per row of title, time and colour.
 */
package de.melrivia.termino;

import static de.melrivia.termino.HomeScreen.CODE;
import static de.melrivia.termino.HomeScreen.EMPTY;
import static de.melrivia.termino.HomeScreen.await;
import static de.melrivia.termino.HomeScreen.bind;
import static de.melrivia.termino.HomeScreen.broadcast;
import static de.melrivia.termino.HomeScreen.configure;
import static de.melrivia.termino.HomeScreen.mgr;
import static de.melrivia.termino.HomeScreen.shown;
import static de.melrivia.termino.HomeScreen.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.res.ViewIds;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 to 5 (Anzeigen, Aktualisieren, Größe ändern, Entfernen) gegen den Feed-Stand-in mit stubs/events.tsv. */
@RunWith(RobolectricTestRunner.class)
public class TerminoWidgetTest {

    private final Context ctx = HomeScreen.ctx();

    private Intent launchedBy(int id) {
        // Clicks the launch button in the views last set for the id and returns the activity
        // intent that the click started.
        shadowOf(mgr()).getViewFor(id).findViewById(ViewIds.launchButton).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void updateShowsNextThreeEventsOfAllSources() throws Exception {
        bind(1);
        // Only the code is saved; the expected three upcoming rows from all sources come from the
        // default count, mode and source.
        TerminoWidget.saveToken(ctx, 1, CODE);
        update(1);
        assertEquals("Zahnarzt | Heute 09:30 | #2E86DE\n"
                + "Stadtrat-Sitzung | Heute 18:00 | #27AE60\n"
                + "Laufen im Park | Morgen 07:45 | #F39C12\n", shown(1));
        assertEquals(LauncherActivity.class.getName(), launchedBy(1).getComponent().getClassName());
    }

    @Test
    public void refreshButtonUpdatesItsWidgetAndRefreshWithoutIdUpdatesAll() throws Exception {
        bind(1, 2);
        // Both widgets first show the setup prompt; the refresh button of widget 1 must update
        // widget 1 alone.
        update(1, 2);
        TerminoWidget.saveToken(ctx, 1, EMPTY);
        await(() -> shadowOf(mgr()).getViewFor(1).findViewById(ViewIds.refreshButton).performClick());
        assertEquals("Keine anstehenden Termine", shown(1));
        assertEquals("Tippen zum Einrichten", shown(2));

        // A refresh without a widget id updates widget 2 as well, which now uses the default code
        // written when widget 1's token was saved.
        broadcast(new Intent(TerminoWidget.ACTION_REFRESH));
        assertEquals("Keine anstehenden Termine", shown(2));
    }

    @Test
    public void newMinimumHeightRefitsRows() throws Exception {
        bind(1);
        configure(1, CODE, 5, TerminoWidget.MODE_UPCOMING, TerminoWidget.SRC_ALL);
        update(1);
        // Five rows fit at first; a minimum height of 100 dp leaves two rows and 40 dp leaves one.
        assertEquals(5, shown(1).lines().count());

        for (int[] heightRows : new int[][] {{100, 2}, {40, 1}}) {
            Bundle options = new Bundle();
            options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightRows[0]);
            mgr().updateAppWidgetOptions(1, options);
            broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
            assertEquals(heightRows[1], shown(1).lines().count());
        }
        // With one row left, the soonest event stays.
        assertEquals("Zahnarzt | Heute 09:30 | #2E86DE\n", shown(1));
    }

    @Test
    public void deleteRemovesOnlyTheWidgetsOwnSettings() throws Exception {
        configure(1, CODE, 1, TerminoWidget.MODE_TODAY, TerminoWidget.SRC_OWN);
        configure(2, EMPTY, 5, TerminoWidget.MODE_UPCOMING, TerminoWidget.SRC_FEED);
        // Deleting widget 1 removes its four keys, while widget 2's keys and the default keys
        // written by the save methods remain.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        assertEquals(Set.of("tok_2", "cnt_2", "mode_2", "src_2", "tok_default", "cnt_default", "mode_default", "src_default"),
                ctx.getSharedPreferences("termino_widget", Context.MODE_PRIVATE).getAll().keySet());
    }

    @Test
    public void statusTexts() throws Exception {
        bind(1, 2, 3, 4);
        update(1);
        // An unconfigured widget's launch button opens the configure activity for its own id.
        assertEquals("Tippen zum Einrichten", shown(1));
        Intent setup = launchedBy(1);
        assertEquals(TerminoWidgetConfigActivity.class.getName(), setup.getComponent().getClassName());
        assertEquals(1, setup.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // An unknown code gives the unreachable text, and a known code without events gives a text
        // that depends on the mode.
        configure(2, "unbekannt-0123456789-xyz", 3, TerminoWidget.MODE_UPCOMING, TerminoWidget.SRC_ALL);
        configure(3, EMPTY, 3, TerminoWidget.MODE_TODAY, TerminoWidget.SRC_ALL);
        configure(4, EMPTY, 3, TerminoWidget.MODE_UPCOMING, TerminoWidget.SRC_ALL);
        update(2, 3, 4);
        assertEquals("Nicht erreichbar – tippen zum Öffnen", shown(2));
        assertEquals("Heute nichts anstehend", shown(3));
        assertEquals("Keine anstehenden Termine", shown(4));
    }

    @Test
    public void ownSettingsBeforeDefaultsAndBadColourShowsRed() throws Exception {
        bind(1, 2, 3);
        // Widget 3 has no settings, so it takes the defaults from widget 2's later save: five
        // upcoming feed rows, of which three are shown.
        configure(1, CODE, 1, TerminoWidget.MODE_TODAY, TerminoWidget.SRC_OWN);
        configure(2, CODE, 5, TerminoWidget.MODE_UPCOMING, TerminoWidget.SRC_FEED);
        update(1, 3);
        assertEquals("Zahnarzt | Heute 09:30 | #2E86DE\n", shown(1));
        String[] rows = shown(3).split("\n");
        assertEquals(3, rows.length);
        assertEquals("Stadtrat-Sitzung | Heute 18:00 | #27AE60", rows[0]);
        // This row's weekday and date depend on today, so only its ends are compared.
        assertTrue(rows[1].startsWith("Konzert Stadthalle | ") && rows[1].endsWith(" 19:30 | #C0392B"));
        assertTrue(rows[2].startsWith("Flohmarkt | "));
    }
}
