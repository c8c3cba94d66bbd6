/*
 * Sends analytics hits and error reports through a Google Analytics tracker. Every send goes
 * through getTracker, so each send method and the exception hit do nothing until App.trackingId is
 * set.
 */
package app;

import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorReporter {
    private Tracker tracker;

    /**
     * Created lazily, and only once App.trackingId is set. Until then every send method does
     * nothing.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null && App.trackingId != null)
            tracker = GoogleAnalytics.getInstance(App.getActivity()).newTracker(App.trackingId);
        return tracker;
    }

    public void sendScreen(String name) {
        final Tracker a = getTracker();
        if (a == null) return;
        a.setScreenName(name);
        a.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void sendEvent(String category, String action) {
        final Tracker t = getTracker();
        if (t == null)  return;
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
    }

    public void report(Throwable t) {
        // Uses the current thread's name as the context text.
        reportException(t, Thread.currentThread().getName());
    }

    public void reportException(Throwable t, String info) {
        String st = "Exception|Error in thread: " + info + "\n";
        String appVer = null;
        try {
            // Any failure here, such as no Activity or an unknown package, leaves appVer null and
            // omits the version line.
            appVer = "Version:  " + App.getActivity().getApplicationContext().getPackageManager().getPackageInfo(App.getActivity().getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (appVer != null)
            st += "appVersion:" + appVer + "\n";

        if (t != null) {
            t.printStackTrace();
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            // Keeps the trace from the first "Caused by" onward; when there is none, indexOf gives
            // -1, max makes it 0, and the whole trace is kept.
            st += sw.toString().substring(Math.max(0, sw.toString().indexOf("Caused by")));
        }

        Log.e("ERROR",st);
        try {
            // The full report text becomes the action of an "ERROR" event, and a separate
            // non-fatal exception hit follows; any failure while sending is swallowed so reporting
            // cannot throw.
            sendEvent("ERROR", st);
            final Tracker a = getTracker();
            if (a == null)
                return;
            a.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(App.getActivity(), null).getDescription(info, t))
                    .setFatal(false).build());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
