package de.melrivia.termino;

import static de.melrivia.termino.HomeScreen.await;
import static de.melrivia.termino.HomeScreen.bind;
import static de.melrivia.termino.HomeScreen.openSetup;
import static de.melrivia.termino.HomeScreen.shown;

import android.app.Activity;
import android.widget.EditText;

import app.res.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start of the app as a home screen, run by name (README): binds a widget, sets it up with the
 * code of -Dtermino.code through the provider's configure activity and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

    @Test
    public void addWidget() throws Exception {
        bind(1);
        Activity setup = openSetup(1);
        ((EditText) setup.findViewById(ViewIds.tokenInput)).setText(System.getProperty("termino.code", ""));
        await(() -> setup.findViewById(ViewIds.saveButton).performClick());
        System.out.println("Widget 1 (" + TerminoWidget.BASE + "):\n" + shown(1));
    }
}
