/*
 * Configuration screen for one widget instance, launched with the widget id as an extra. It
 * prefills a token field and three radio groups from the stored settings. On save it checks the
 * token length, stores all four settings, starts a background redraw and returns RESULT_OK with
 * the id. Backing out leaves the RESULT_CANCELED set at the start, which the host treats as
 * cancelled setup.
 */
package de.melrivia.termino;

import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

public class TerminoWidgetConfigActivity extends Activity {

    /**
     * Stays invalid when the launching intent carries no id, in which case onCreate finishes at
     * once.
     */
    private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else, so any early exit, including the missing-id finish below,
        // reports cancellation.
        setResult(RESULT_CANCELED); // bis zur bestätigten Einrichtung neutral halten

        setContentView(LayoutIds.configLayout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return; }

        final EditText field = findViewById(ViewIds.tokenInput);

        // readToken falls back to the shared default, so a new widget is prefilled with the code
        // last saved for any widget.
        String current = TerminoWidget.readToken(this, widgetId);
        if (!current.isEmpty()) field.setText(current);

        final RadioGroup countGroup = findViewById(ViewIds.countGroup);
        int savedCount = TerminoWidget.readCount(this, widgetId);
        // Stored 5 or more selects five, 1 or less selects one, and 2 to 4 select three. A stored
        // 4 therefore shows as three and is saved back as 3 if unchanged.
        if (savedCount >= 5) countGroup.check(ViewIds.countFiveRadio);
        else if (savedCount <= 1) countGroup.check(ViewIds.countOneRadio);
        else countGroup.check(ViewIds.countThreeRadio);

        final RadioGroup modeGroup = findViewById(ViewIds.modeGroup);
        boolean savedToday = TerminoWidget.MODE_TODAY.equals(TerminoWidget.readMode(this, widgetId));
        modeGroup.check(savedToday ? ViewIds.modeTodayRadio : ViewIds.modeUpcomingRadio);

        final RadioGroup sourceGroup = findViewById(ViewIds.sourceGroup);
        String savedSource = TerminoWidget.readSource(this, widgetId);
        if (TerminoWidget.SRC_OWN.equals(savedSource)) sourceGroup.check(ViewIds.sourceOwnRadio);
        else if (TerminoWidget.SRC_FEED.equals(savedSource)) sourceGroup.check(ViewIds.sourceFeedRadio);
        else sourceGroup.check(ViewIds.sourceAllRadio);

        Button save = findViewById(ViewIds.saveButton);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String token = field.getText().toString().trim();
                // Codes shorter than 20 characters after trimming are rejected with a toast;
                // nothing is saved and the screen stays open.
                if (token.length() < 20) {
                    Toast.makeText(TerminoWidgetConfigActivity.this, "Bitte einen gültigen Widget-Code einfügen", Toast.LENGTH_SHORT).show();
                    return;
                }
                TerminoWidget.saveToken(TerminoWidgetConfigActivity.this, widgetId, token);

                int checkedCount = countGroup.getCheckedRadioButtonId();
                // No checked button (-1) falls to 3, as does any id other than the one and five
                // options.
                int n = (checkedCount == ViewIds.countOneRadio) ? 1 : (checkedCount == ViewIds.countFiveRadio ? 5 : 3);
                TerminoWidget.saveCount(TerminoWidgetConfigActivity.this, widgetId, n);

                String mode = (modeGroup.getCheckedRadioButtonId() == ViewIds.modeTodayRadio)
                        ? TerminoWidget.MODE_TODAY : TerminoWidget.MODE_UPCOMING;
                TerminoWidget.saveMode(TerminoWidgetConfigActivity.this, widgetId, mode);

                int checkedSource = sourceGroup.getCheckedRadioButtonId();
                String src = (checkedSource == ViewIds.sourceOwnRadio) ? TerminoWidget.SRC_OWN
                        : (checkedSource == ViewIds.sourceFeedRadio ? TerminoWidget.SRC_FEED : TerminoWidget.SRC_ALL);
                TerminoWidget.saveSource(TerminoWidgetConfigActivity.this, widgetId, src);

                final AppWidgetManager mgr = AppWidgetManager.getInstance(TerminoWidgetConfigActivity.this);
                // The redraw runs on a plain thread with the application context, since it
                // performs network I/O and outlives this activity, which finishes right after. The
                // settings saved above are already visible in memory.
                new Thread(new Runnable() { public void run() {
                    TerminoWidget.updateWidget(getApplicationContext(), mgr, widgetId);
                }}).start();

                Intent result = new Intent();
                // The widget id is returned with RESULT_OK so the host can match the result to the
                // instance being set up.
                result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, result);
                finish();
            }
        });

        TextView help = findViewById(ViewIds.helpLink);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Opens the help page in whatever handles a VIEW intent for the URL. Any
                    // failure, such as no matching activity, is ignored by the empty catch.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TerminoWidget.BASE + "/widget.php")));
                }
                catch (Exception e) { }
            }
        });
    }

}
