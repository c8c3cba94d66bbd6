/*
 * Robolectric tests of the back-button exit screen, the ad settings file, ads after a finished
 * game, the ad network's lifecycle and load retries, and analytics reporting. Each test starts the
 * game through GameHost and stops its timer, so the main looper advances only when the test idles
 * it. Where needed, a test serves stub files from a local HTTP server and stores its address in
 * files_url, so FileCache fetches from it. Assertions read ShadowLog messages and the view tree,
 * and stop tears down the timer and the server after each test.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.util.Prefs;
import velravan.alexey.running_princess_multy_dress.GameHost;
import velravan.alexey.running_princess_multy_dress.LevelGame;

@RunWith(RobolectricTestRunner.class)
public class BackAdsTest {
    /**
     * The application context Robolectric creates for the test; Prefs writes go to its settings
     * file.
     */
    Context app = RuntimeEnvironment.getApplication();
    GameHost host;
    HttpServer files;

    @After
    public void stop() throws Exception {
        // The null checks cover tests that fail before the host starts and tests that serve no
        // files.
        if (host != null) host.stopTimer();
        if (files != null) files.stop(0);
    }

    /**
     * Serves the given files, name then content, over HTTP on this machine for FileCache.
     */
    void serve(Map<String, byte[]> served) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for files_url.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            // The path without its leading slash is the name FileCache appended. Unknown names get
            // 404 with a length of -1, meaning no body.
            byte[] body = served.get(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
            exchange.close();
        });
        files.start();
        // Written before GameHost.start, so the app's first fetch already goes to this server.
        Prefs.putString("files_url", app, "http://127.0.0.1:" + files.getAddress().getPort() + "/");
    }

    static byte[] stubFile(String name) throws Exception {
        // Resolved against the working directory the tests run in.
        return Files.readAllBytes(new File("stubs/files/" + name).toPath());
    }

    List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * Runs the main looper until the ad settings have been read twice, the cached copy and the
     * fresh one, and the promotion's picture was looked for.
     */
    void awaitSettings() throws InterruptedException {
        // Either message ends the wait, whether a promotion was set up or not.
        host.idleUntil(() -> logs("AD Control").stream().anyMatch(m -> m.startsWith("appToPromoute=") || m.startsWith("no app")));
    }

    @Test
    public void backInTheMenuShowsThePromotionWithExitAndResume() throws Exception {
        serve(Map.of("ad_settings.txt", stubFile("ad_settings.txt"), "com.example.othergame.png", stubFile("com.example.othergame.png")));
        host = GameHost.start();
        host.stopTimer();
        awaitSettings();

        host.activity.onBackPressed();
        FrameLayout content = host.activity.findViewById(android.R.id.content);
        // The exit overlay is the last child added to the content frame.
        FrameLayout promotion = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals("the picture, Exit and Resume", 3, promotion.getChildCount());
        assertEquals(List.of("Exit", "Resume"), GameHost.texts(promotion));
        // A click on the frame itself opens the promoted game's store page.
        promotion.performClick();
        assertEquals("market://details?id=com.example.othergame", shadowOf(host.activity).getNextStartedActivity().getDataString());
        host.idle();
        // Child 2 is Resume, created after Exit in ExitScreen; tapping it only removes the
        // overlay.
        GameHost.tap(promotion.getChildAt(2));
        host.idle();
        assertFalse(promotion.isShown());

        host.activity.onBackPressed();
        // After a second's pause the next press falls outside handleBack's window, so it releases
        // instead of finishing.
        Thread.sleep(1000);
        host.activity.onBackPressed();
        host.idle();
        assertFalse("a later back only dismisses", host.activity.isFinishing());
        assertTrue(App.menuScreen.startButton.view.isShown());
        // The first press opens a new exit screen, and the second lands within its first second.
        host.activity.onBackPressed();
        host.activity.onBackPressed();
        assertTrue("back twice within a second closes", host.activity.isFinishing());

        // Clearing the finishing flag lets the same activity serve the Exit button check.
        shadowOf(host.activity).resetIsFinishing();
        host.activity.onBackPressed();
        promotion = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        host.idle();
        // Child 1 is Exit, which finishes at once.
        GameHost.tap(promotion.getChildAt(1));
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void withoutAPromotionBackClosesTheApp() throws Exception {
        // The server has no picture for the named package, so that fetch gets 404 and the
        // promotion is never ready.
        serve(Map.of("ad_settings.txt", "[exit]com.example.nopicture".getBytes()));
        host = GameHost.start();
        host.stopTimer();
        awaitSettings();
        assertFalse("a package without its picture", App.getAdControl().promotion.isReady());
        host.activity.onBackPressed();
        // With nothing ready, ExitScreen finishes the activity in its constructor.
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void theSettingsFileOrdersTheNetworksForThisAppAndNamesThePromotion() throws Exception {
        // The expected order is [3, 5, 4]. 3 comes from the plain line, 5 from the line for this
        // package and 4 from the line with an x prefix. The line for another app, the non-numeric
        // value and the untagged line add nothing, and [exit] names the promotion.
        serve(Map.of("ad_settings.txt", ("[interstitial]3\n=" + app.getPackageName() + "[interstitial]5\n=other.app[interstitial]6\n"
                + "x[interstitial]4\n[interstitial]zz\nno tag\n[exit]promoted.game\n").getBytes()));
        host = GameHost.start();
        host.stopTimer();
        awaitSettings();
        List<String> read = logs("SETTINGS");
        // Only the last SETTINGS message is checked, the one after the served file was read.
        assertEquals("end read settings file.adPriority=[3, 5, 4]   myAD.appToPromoute=promoted.game", read.get(read.size() - 1));
    }

    @Test
    public void aFinishedGameShowsTheFirstReadyNetworksAdOncePerInterval() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        awaitSettings();
        // No server was started, so files_url is unset, nothing is fetched and the built-in
        // priority applies.
        assertTrue("the defaults without a settings file", logs("SETTINGS").contains("set defoults ADPriority"));
        new LevelGame(0).onGameOver();
        host.idle();
        assertFalse("shown", Chartboost.hasInterstitial("Game Over"));
        // The logs show that networks 0 and 1 had no ad and that the Chartboost one was shown.
        assertTrue(logs("AD Control").containsAll(List.of("ad:0==null", "ad:1==null", "show ads:CHARTBOOST")));

        // A fresh ad is cached at once, so the second game over falls inside the minimum interval
        // and leaves it unshown.
        Chartboost.cacheInterstitial("Game Over");
        host.idle();
        new LevelGame(0).onGameOver();
        host.idle();
        assertTrue("not within the interval", Chartboost.hasInterstitial("Game Over"));
    }

    @Test
    public void lifecycleReachesTheNetworksAndAReadyAdPausesResumeAndRotation() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        assertTrue(host.activity.isAdReady());
        // With an ad ready, resuming opens a screen holding only a Resume button instead of the
        // menu screen.
        host.controller.pause().resume();
        host.idle();
        assertTrue(logs("AD Control").containsAll(List.of("onCreate CHARTBOOST", "onStart CHARTBOOST", "onResume CHARTBOOST", "onPause CHARTBOOST")));
        assertNull(App.menuScreen);
        View resume = App.getRootLayout().getChildAt(App.getRootLayout().getChildCount() - 1);
        assertEquals(List.of("Resume"), GameHost.texts(resume));
        GameHost.tap(resume);
        assertFalse(resume.isShown());

        // A configuration change with an ad ready also leaves menuScreen unset.
        host.activity.onConfigurationChanged(app.getResources().getConfiguration());
        assertNull(App.menuScreen);
        host.stopTimer();
        host.activity.onBackPressed();
        assertTrue("back in the pause menu exits", host.activity.isFinishing());
    }

    @Test
    public void loadingStopsAfterFiftyFailures() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        AdControl.ChartboostNetwork network = (AdControl.ChartboostNetwork) App.adNetwork;
        // The first fifty failures each schedule another load; the fifty-first logs the stop
        // instead.
        for (int i = 0; i < 51; i++) network.listener.didFailToLoadInterstitial("Game Over", CBError.CBImpressionError.NO_AD_FOUND);
        assertTrue(logs("AD Control").contains("CHARTBOOST -too many loads. Stop!"));
        // Loads can start after the failure calls return, so this polls for up to a second until
        // 51 start messages appear. It then waits 100 ms more so that any extra load would be
        // counted.
        for (int i = 0; i < 100 && logs("AD Control").stream().filter(m -> m.endsWith("start load()")).count() < 51; i++) Thread.sleep(10);
        Thread.sleep(100);
        assertEquals("the first load and fifty more", 51, logs("AD Control").stream().filter(m -> m.endsWith("start load()")).count());
    }

    @Test
    public void screensEventsAndErrorsReachTheAnalyticsTracker() throws Exception {
        host = GameHost.start();
        host.stopTimer();
        // The menu screen view is reported as soon as the host starts.
        assertTrue(logs("Analytics").contains("YOUR_TRACKING_ID screen=menu {type=screenview}"));
        // An uncaught exception on a plain thread reaches the app's handler, which sends an
        // analytics hit and logs an error report.
        Thread crashing = new Thread(() -> { throw new IllegalStateException("boom", new IllegalArgumentException("cause")); }, "crashing");
        crashing.start();
        crashing.join();
        List<String> hits = logs("Analytics");
        assertTrue(hits.get(hits.size() - 1), hits.get(hits.size() - 1).contains("description=java.lang.IllegalStateException: boom {crashing}"));
        String report = logs("ERROR").get(logs("ERROR").size() - 1);
        // The report names the thread, the app version and the root cause. The check below
        // confirms it leaves out the top exception's message.
        assertTrue(report, report.startsWith("Exception|Error in thread: crashing\nappVersion:Version:  1.0\nCaused by: java.lang.IllegalArgumentException: cause"));
        assertFalse(report.contains("boom"));

        String trackingId = App.trackingId;
        // Without a tracking id, screens, events and exceptions send nothing. The id is put back
        // right after these calls so the static field keeps its value for the rest of the run.
        App.trackingId = null;
        int sent = logs("Analytics").size();
        ErrorReporter silent = new ErrorReporter();
        silent.sendScreen("menu");
        silent.sendEvent("Settings", "All vol=5/10");
        silent.reportException(new IllegalStateException(), "main");
        App.trackingId = trackingId;
        assertEquals("without a tracking id nothing is sent", sent, logs("Analytics").size());
    }
}
