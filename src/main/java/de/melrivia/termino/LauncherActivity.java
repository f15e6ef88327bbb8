package de.melrivia.termino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/** Startet Termino: öffnet die Startseite des Dienstes und schließt sich wieder. */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TerminoWidget.BASE)));
        }
        catch (Exception e) { }
        finish();
    }
}
