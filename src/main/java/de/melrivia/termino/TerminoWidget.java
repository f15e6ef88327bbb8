/*
 * Home-screen widget provider that shows up to five calendar entries fetched as JSON over HTTP.
 * Per-instance settings live in one private SharedPreferences file under keys ending in the widget
 * id. Each save also writes a "_default" key that instances without their own value fall back to.
 * onUpdate, the refresh broadcast and size changes each call goAsync and run updateWidget on a new
 * thread. updateWidget binds the buttons, reads the settings, fetches events, and then either
 * fills the rows or shows a status line.
 */
package de.melrivia.termino;

import app.res.LayoutIds;
import app.res.ViewIds;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class TerminoWidget extends AppWidgetProvider {

    /** API-Host. */
    static final String BASE    = System.getProperty("termino.base", "https://calendar-widgets.example");

    /** Broadcast-Aktion zum Aktualisieren eines Widgets. */
    static final String ACTION_REFRESH = "de.melrivia.termino.WIDGET_REFRESH";

    /** Prefs-Datei und Schlüssel-Präfixe je Widget-Instanz. */
    private static final String PREFS   = "termino_widget";
    /**
     * Keys are prefix, underscore and widget id, e.g. "cnt_42" for widget 42, plus prefix +
     * "_default". onDeleted removes only the per-id keys.
     */
    private static final String K_CNT   = "cnt";
    private static final String K_MODE  = "mode";
    private static final String K_SOURCE = "src";
    private static final String K_TOK   = "tok";

    /** Anzeigemodus des Widgets. */
    static final String MODE_TODAY    = "today";
    static final String MODE_UPCOMING = "upcoming";

    /** Anzeigequelle. */
    static final String SRC_ALL  = "all";
    static final String SRC_OWN  = "own";
    static final String SRC_FEED = "feed";

    // View-IDs der fünf Ereigniszeilen
    private static final int[] rowIds   = {ViewIds.eventRow0, ViewIds.eventRow1, ViewIds.eventRow2, ViewIds.eventRow3, ViewIds.eventRow4};
    /**
     * Parallel to rowIds: index i addresses the title, time text and color bar inside row i. All
     * four arrays need length five, since updateWidget loops over rowIds.length and indexes the
     * others with the same i.
     */
    private static final int[] titleIds = {ViewIds.eventTitle0, ViewIds.eventTitle1, ViewIds.eventTitle2, ViewIds.eventTitle3, ViewIds.eventTitle4};
    private static final int[] whenIds  = {ViewIds.eventWhen0, ViewIds.eventWhen1, ViewIds.eventWhen2, ViewIds.eventWhen3, ViewIds.eventWhen4};
    private static final int[] barIds   = {ViewIds.eventBar0, ViewIds.eventBar1, ViewIds.eventBar2, ViewIds.eventBar3, ViewIds.eventBar4};

    /**
     * Ruft die nächsten Ereignisse ab.
     * @param mode Anzeigemodus: {@link #MODE_TODAY} (heutige Ereignisse) oder {@link #MODE_UPCOMING}
     *             (alle anstehenden Ereignisse) - reicht durch an widget_feed.php.
     * @param src  Anzeigequelle: {@link #SRC_ALL}, {@link #SRC_OWN} oder {@link #SRC_FEED} -
     *             reicht durch an widget_feed.php.
     * @return JSONArray der Ereignisse oder null bei Fehler.
     */
    private static JSONArray fetchEvents(String token, int n, String mode, String src) {
        // Returns null on a non-200 status, on any exception (connect, timeout, malformed JSON),
        // when the reply's "ok" is missing or false, and when "events" is absent or not an array.
        HttpURLConnection conn = null;
        try {
            // Token, mode and source are URL-encoded and n is a plain int; for n=3, upcoming and
            // all, the query ends in &n=3&mode=upcoming&src=all.
            URL url = new URL(BASE + "/widget_feed.php?token=" + Uri.encode(token) + "&n=" + n + "&mode=" + Uri.encode(mode) + "&src=" + Uri.encode(src));
            conn = (HttpURLConnection) url.openConnection();
            // 8000 ms caps the connect and each blocking read, so a silent server cannot block the
            // update thread forever.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestProperty("User-Agent", "TerminoWidget/1.0");

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
            reader.close();

            JSONObject reply = new JSONObject(sb.toString());
            if (!reply.optBoolean("ok", false)) return null;
            return reply.optJSONArray("events");
        }
        catch (Exception e) {
            return null;
        }
        finally {
            if (conn != null) conn.disconnect();
        }
    }

    /** Liest die pro Widget gewählte Anzahl der Termine (1–5), mit Rückfall auf den Standard. */
    static int readCount(Context c, int widgetId) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing per-widget key reads as -1, and any value of 0 or less falls to the shared
        // default, itself 3 if unset. The result is clamped to 1..5, so a stored 7 returns 5.
        int n = sp.getInt(K_CNT + "_" + widgetId, -1);
        if (n <= 0) n = sp.getInt(K_CNT + "_default", 3);
        if (n < 1) n = 1;
        if (n > 5) n = 5;
        return n;
    }

    /** Liest den pro Widget gewählten Anzeigemodus, in dem der Wert gefahrlos auf 'upcoming' rückfällt (today nur bei explizitem Wunsch). */
    static String readMode(Context c, int widgetId) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An empty string means "not set" and sends the lookup to the default key. The final check
        // turns any value but "today", null included, into upcoming.
        String m = sp.getString(K_MODE + "_" + widgetId, "");
        if (m == null || m.isEmpty()) m = sp.getString(K_MODE + "_default", MODE_UPCOMING);
        return MODE_TODAY.equals(m) ? MODE_TODAY : MODE_UPCOMING;
    }

    /** Liest die pro Widget gewählte Anzeigequelle, mit Rückfall auf "Alles". */
    static String readSource(Context c, int widgetId) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String s = sp.getString(K_SOURCE + "_" + widgetId, "");
        if (s == null || s.isEmpty()) s = sp.getString(K_SOURCE + "_default", SRC_ALL);
        if (!SRC_OWN.equals(s) && !SRC_FEED.equals(s)) s = SRC_ALL;
        return s;
    }

    /** Liest den pro Widget gespeicherten Widget-Code, mit Rückfall auf den Standard-Code. */
    static String readToken(Context c, int widgetId) {
        SharedPreferences sp = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Never returns null, and the result is trimmed. A whitespace-only stored code therefore
        // counts as empty, and updateWidget shows the setup prompt.
        String t = sp.getString(K_TOK + "_" + widgetId, "");
        if (t == null || t.isEmpty()) t = sp.getString(K_TOK + "_default", "");
        return t == null ? "" : t.trim();
    }

    /** Parst eine CSS-Farbe, bei Fehler ein sicheres Rot. */
    private static int parseColorOrDefault(String hex) {
        // Color.parseColor throws for strings it cannot parse, and catching Exception covers every
        // such failure. The fallback is the same hex value used when an event has no color key.
        try { return Color.parseColor(hex); }
        catch (Exception e) { return Color.parseColor("#C0392B"); }
    }

    private static int pendingIntentFlags() {
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
        // FLAG_IMMUTABLE exists from API 23 and is added only there, as newer platform versions
        // require an explicit mutability flag.
        int f = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) f |= PendingIntent.FLAG_IMMUTABLE;
        return f;
    }

    /** Aktualisiert die Ansicht eines einzelnen Widgets. Wird im Hintergrund-Thread aufgerufen. */
    static void updateWidget(Context context, AppWidgetManager mgr, int widgetId) {
        // A fresh RemoteViews is built on each call, and updateAppWidget replaces the widget's
        // views with it. Each branch below must therefore set every view state it relies on.
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widgetLayout);

        // Antippen -> Termino öffnen
        Intent open = new Intent(context, LauncherActivity.class);
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(ViewIds.launchButton, PendingIntent.getActivity(context, widgetId + 100, open, pendingIntentFlags()));

        // Aktualisieren-Knopf -> Broadcast an diese Widget-Instanz
        Intent refresh = new Intent(context, TerminoWidget.class);
        refresh.setAction(ACTION_REFRESH);
        refresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Extras are not part of PendingIntent matching, so the per-widget request code keeps one
        // refresh intent per instance. With a shared code, FLAG_UPDATE_CURRENT would overwrite the
        // id extra and every button would refresh the last-updated widget.
        views.setOnClickPendingIntent(ViewIds.refreshButton, PendingIntent.getBroadcast(context, widgetId + 200, refresh, pendingIntentFlags()));

        String token = readToken(context, widgetId);
        // Without a code no request is made. The launch button is rebound to the configuration
        // activity (request code widgetId + 300), replacing the binding above, and the status is
        // pushed before returning.
        if (token.isEmpty()) {
            showStatus(views, "Tippen zum Einrichten");
            // Antippen öffnet die Einrichtungsseite zum Einfügen des Codes
            Intent config = new Intent(context, TerminoWidgetConfigActivity.class);
            config.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            views.setOnClickPendingIntent(ViewIds.launchButton, PendingIntent.getActivity(context, widgetId + 300, config, pendingIntentFlags()));
            mgr.updateAppWidget(widgetId, views);
            return;
        }

        // The count requested is the smaller of the configured count and the rows that fit. For
        // example, a configured 5 with a minimum height of 100 dp gives (100 - 34) / 30 = 2, so
        // two events are fetched.
        int n = readCount(context, widgetId);
        n = Math.min(n, readRowCount(context, mgr, widgetId));
        if (n < 1) n = 1;
        final String mode = readMode(context, widgetId);
        final String src  = readSource(context, widgetId);
        try {
            // fetchEvents blocks on the network, so this must run off the main thread. There
            // Android throws NetworkOnMainThreadException, which fetchEvents would turn into null
            // and the unreachable status. Every caller here starts a new thread.
            JSONArray arr = fetchEvents(token, n, mode, src);
            // Null covers every failure in fetchEvents, so network, HTTP and reply errors all show
            // this one message.
            if (arr == null) { showStatus(views, "Nicht erreichbar – tippen zum Öffnen"); }
            else if (arr.length() == 0) {
                showStatus(views, MODE_TODAY.equals(mode) ? "Heute nichts anstehend" : "Keine anstehenden Termine");
            }
            else {
                views.setViewVisibility(ViewIds.statusText, View.GONE);
                // Slot i shows event i only when i < n and the reply has that many entries. For
                // example, n = 3 with two events shows rows 0 and 1 and hides rows 2 to 4; entries
                // beyond n are ignored.
                for (int i = 0; i < rowIds.length; i++) {
                    if (i < n && i < arr.length()) {
                        // getJSONObject throws if an entry is not an object. The catch below then
                        // calls showStatus, which hides any rows already filled.
                        JSONObject e = arr.getJSONObject(i);
                        views.setViewVisibility(rowIds[i], View.VISIBLE);
                        views.setTextViewText(titleIds[i], e.optString("title", ""));
                        views.setTextViewText(whenIds[i], e.optString("when", ""));
                        views.setInt(barIds[i], "setBackgroundColor", parseColorOrDefault(e.optString("color", "#C0392B")));
                    }
                    else {
                        views.setViewVisibility(rowIds[i], View.GONE);
                    }
                }
            }
        }
        catch (Exception e) {
            showStatus(views, "Fehler beim Laden");
        }

        mgr.updateAppWidget(widgetId, views);
    }

    /**
     * Ermittelt aus der vom Launcher gelieferten Mindesthöhe, wie viele Zeilen passen.
     * appWidgetMinHeight abzüglich 34 dp Kopf, je 30 dp pro Zeile.
     */
    private static int readRowCount(Context c, AppWidgetManager mgr, int widgetId) {
        // A minimum height of 154 dp gives (154 - 34) / 30 = 4 rows, and heights under 64 dp give
        // 0, which is raised to 1. A zero or missing height, or any exception, gives 5, so only
        // the configured count limits the list.
        try {
            Bundle opt = mgr.getAppWidgetOptions(widgetId);
            int h = opt.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0);
            if (h <= 0) return 5; // kein Hinweis -> maximale Zeilenzahl
            int n = (h - 34) / 30;
            if (n < 1) n = 1;
            if (n > 5) n = 5;
            return n;
        }
        catch (Exception e) { return 5; }
    }

    /** Speichert die pro Widget gewählte Anzahl der Termine. */
    static void saveCount(Context c, int widgetId, int n) {
        // The value is stored unclamped and readCount clamps it on read. apply writes to disk
        // later but updates memory at once, so the configuration activity's redraw thread already
        // sees n.
        SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        ed.putInt(K_CNT + "_" + widgetId, n);
        ed.putInt(K_CNT + "_default", n); // Rückfall für Widgets ohne eigenen Wert
        ed.apply();
    }

    /** Speichert den pro Widget gewählten Anzeigemodus. */
    static void saveMode(Context c, int widgetId, String mode) {
        SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        ed.putString(K_MODE + "_" + widgetId, mode);
        ed.putString(K_MODE + "_default", mode); // Rückfall für Widgets ohne eigenen Wert
        ed.apply();
    }

    /** Speichert die pro Widget gewählte Anzeigequelle. */
    static void saveSource(Context c, int widgetId, String src) {
        SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        ed.putString(K_SOURCE + "_" + widgetId, src);
        ed.putString(K_SOURCE + "_default", src); // Rückfall für Widgets ohne eigenen Wert
        ed.apply();
    }

    /** Speichert den Widget-Code für eine Instanz (aus der Einrichtungsseite). */
    static void saveToken(Context c, int widgetId, String token) {
        SharedPreferences.Editor ed = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // token must be non-null since trim is called on it. The trimmed code also becomes the
        // default for instances without their own code.
        ed.putString(K_TOK + "_" + widgetId, token.trim());
        ed.putString(K_TOK + "_default", token.trim());
        ed.apply();
    }

    private static void showStatus(RemoteViews views, String msg) {
        views.setViewVisibility(ViewIds.statusText, View.VISIBLE);
        views.setTextViewText(ViewIds.statusText, msg);
        for (int r : rowIds) views.setViewVisibility(r, View.GONE);
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager mgr, final int widgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, mgr, widgetId, newOptions);
        // Größenänderung -> Zeilenzahl neu berechnen und neu zeichnen
        final PendingResult pending = goAsync();
        final Context appCtx = context.getApplicationContext();
        new Thread(new Runnable() { @Override public void run() {
            updateWidget(appCtx, AppWidgetManager.getInstance(appCtx), widgetId);
            pending.finish();
        }}).start();
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Only per-instance keys are removed; the _default entries stay for widgets added later.
        for (int id : appWidgetIds) { ed.remove(K_TOK + "_" + id); ed.remove(K_CNT + "_" + id); ed.remove(K_MODE + "_" + id); ed.remove(K_SOURCE + "_" + id); }
        ed.apply();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard widget broadcasts to onUpdate, onDeleted and
        // onAppWidgetOptionsChanged. Only the custom refresh action is handled here.
        super.onReceive(context, intent);
        if (ACTION_REFRESH.equals(intent.getAction())) {
            final Context appCtx = context.getApplicationContext();
            final int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            final PendingResult pending = goAsync();
            new Thread(new Runnable() { @Override public void run() {
                AppWidgetManager mgr = AppWidgetManager.getInstance(appCtx);
                // A refresh intent without the id extra updates every instance of this provider in
                // turn on the same thread.
                if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    updateWidget(appCtx, mgr, widgetId);
                }
                else {
                    for (int id : mgr.getAppWidgetIds(new ComponentName(appCtx, TerminoWidget.class))) updateWidget(appCtx, mgr, id);
                }
                pending.finish();
            }}).start();
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, final int[] appWidgetIds) {
        final PendingResult pending = goAsync();
        final Context appCtx = context.getApplicationContext();
        new Thread(new Runnable() { @Override public void run() {
            AppWidgetManager m = AppWidgetManager.getInstance(appCtx);
            for (int id : appWidgetIds) updateWidget(appCtx, m, id);
            pending.finish();
        }}).start();
    }
}
