/*
 * Helpers that act as the Android home screen inside Robolectric tests. Widget ids are bound to
 * TerminoWidget through the shadow AppWidgetManager. They are then configured either directly
 * through TerminoWidget's save methods or through the configure activity named in the provider's
 * metadata. Broadcasts and clicks go through await, so their main-looper work and worker threads
 * end before shown reads the views last set for an id.
 */
package de.melrivia.termino;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ViewIds;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Plays the home screen for tests and the start: binds widgets, sends the provider its broadcasts, reads what a widget shows. */
final class HomeScreen {

    /**
     * Widget codes the tests send to the feed: by the tests' assertions, CODE yields events and
     * EMPTY is a known code with none.
     */
    static final String CODE  = "termino-demo-0123456789";
    static final String EMPTY = "termino-leer-0123456789";

    static Context ctx() { return RuntimeEnvironment.getApplication(); }

    static AppWidgetManager mgr() { return AppWidgetManager.getInstance(ctx()); }

    static ComponentName provider() { return new ComponentName(ctx(), TerminoWidget.class); }

    static void bind(int... ids) {
        for (int id : ids) shadowOf(mgr()).bindAppWidgetId(id, provider());
    }

    /** Saves a widget's settings as its setup screen does. */
    static void configure(int id, String code, int count, String mode, String src) {
        TerminoWidget.saveToken(ctx(), id, code);
        TerminoWidget.saveCount(ctx(), id, count);
        TerminoWidget.saveMode(ctx(), id, mode);
        TerminoWidget.saveSource(ctx(), id, src);
    }

    /** The provider info's configure activity, opened for a widget as the home screen does. */
    static Activity openSetup(int widgetId) throws Exception {
        PackageManager pm = ctx().getPackageManager();
        // Loads the appwidget-provider XML from the receiver's metadata and skips to its first
        // start tag, the root element that carries android:configure.
        XmlResourceParser xml = pm.getReceiverInfo(provider(), PackageManager.GET_META_DATA).loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(ctx().getPackageName(), configure))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() runs create, start, resume and the following lifecycle steps, so the returned
        // screen already shows the values it loaded.
        return Robolectric.buildActivity(Class.forName(configure).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the action, lets the main looper handle what it sent and waits for the worker threads it started. */
    static void await(Runnable action) throws InterruptedException {
        // Threads alive before the action are remembered so that only threads it started are
        // joined; each join waits at most 20 seconds, after which the test goes on.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t)) t.join(20000);
    }

    static void broadcast(Intent intent) throws InterruptedException {
        // Setting the component makes this an explicit broadcast delivered only to the provider.
        await(() -> ctx().sendBroadcast(intent.setComponent(provider())));
    }

    static void update(int... ids) throws InterruptedException {
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
    }

    /** The status text, or one line per shown row: title, when and colour bar. */
    static String shown(int widgetId) {
        // The root holds the status TextView, then row groups whose children are the colour bar,
        // the title and the time text.
        ViewGroup root = (ViewGroup) shadowOf(mgr()).getViewFor(widgetId);
        TextView status = root.findViewById(ViewIds.statusText);
        if (status.getVisibility() == View.VISIBLE) return status.getText().toString();
        StringBuilder rows = new StringBuilder();
        for (int i = root.indexOfChild(status) + 1; i < root.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) root.getChildAt(i);
            if (row.getVisibility() != View.VISIBLE) continue;
            // The alpha byte is masked off, so 0xFF2E86DE prints as #2E86DE.
            int colour = ((ColorDrawable) row.getChildAt(0).getBackground()).getColor();
            rows.append(((TextView) row.getChildAt(1)).getText()).append(" | ").append(((TextView) row.getChildAt(2)).getText())
                .append(String.format(" | #%06X\n", colour & 0xFFFFFF));
        }
        return rows.toString();
    }
}
