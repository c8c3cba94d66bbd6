/*
 * Tests the main menu's panels against a leaderboard served locally. The tests cover the rows
 * built from a reply, parsing of broken replies, name cutting and padding, and the name field's
 * filter, save and send. They also cover the settings panel's volume bar and rebuilding the menu
 * on rotation. serve listens on the address that GameHost.start stores. Its thread answers one
 * connection per reply, in order, and puts each request's first line on a queue. Taking from that
 * queue blocks, which lets a test wait until the game has really asked.
 */
package velravan.alexey.running_princess_multy_dress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import app.App;
import app.menu.MenuScreen;
import app.menu.SettingsPanel;
import app.util.Prefs;

public class MenuPanelsTest extends GameTest {
    Context app = RuntimeEnvironment.getApplication();
    /**
     * Closed after each test so the port is free for the next one. Closing it also makes a waiting
     * accept fail, which ends the serving thread.
     */
    ServerSocket server;
    final LinkedBlockingQueue<String> requests = new LinkedBlockingQueue<>();

    /**
     * A leaderboard server on RatesLoader's port that answers each request with the next reply.
     */
    void serve(final String... replies) throws Exception {
        // The backlog is 5, and the socket binds only to the loopback address.
        server = new ServerSocket(36487, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            for (String reply : replies) {
                try (Socket client = server.accept()) {
                    // Only the first line of each request is kept. The reply is sent with println
                    // on an auto-flushing writer.
                    requests.add(new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8")).readLine());
                    new PrintWriter(client.getOutputStream(), true).println(reply);
                } catch (Exception e) {
                    // Any failure ends the thread, including the server being closed while it
                    // waits.
                    return;
                }
            }
        }).start();
    }

    @After
    public void closeServer() throws Exception {
        if (server != null) server.close();
    }

    ViewGroup rows() {
        // The rows container is the scroll view's first child, and it is null until rows have been
        // shown.
        return (ViewGroup) App.menuScreen.ratesPanel.scrollView.getChildAt(0);
    }

    /**
     * Runs the main looper until the rates panel shows rows other than those it showed.
     */
    ViewGroup awaitRows(ViewGroup shown) throws InterruptedException {
        // The check is by identity, so a newly built container counts even when its rows look the
        // same. It gives up after three seconds.
        host.idleUntil(() -> rows() != shown);
        return rows();
    }

    @Test
    public void theLeaderboardListsTheServersRowsAndSlides() throws Exception {
        // The reply is the tag, then groups of place, name and score, then the end marker. The
        // group with place 0, an empty name and score 0 is asserted as the fifth row, labelled You
        // in green.
        serve("game_rate|1|ann|30|2|bob|20|3|cid|10|4|dan|5|0||0|?!|!|!?|");
        host = GameHost.start();
        host.stopTimer();
        ViewGroup rows = awaitRows(null);
        String request = requests.take();
        // A request starts with the same tag and ends with an empty field, the package name,
        // version 1.0 and the same marker.
        assertTrue(request, request.startsWith("game_rate|") && request.endsWith("||" + app.getPackageName() + "|1.0|?!|!|!?|"));
        assertEquals(5, rows.getChildCount());
        // The first three places show an image instead of a number.
        for (int i = 0; i < 3; i++) assertTrue(((ViewGroup) rows.getChildAt(i)).getChildAt(0) instanceof ImageView);
        // The fourth row shows its place, its name padded to ten characters, and its score.
        assertEquals(Arrays.asList("4", "dan       ", "5"), GameHost.texts(rows.getChildAt(3)));
        TextView you = GameHost.find(rows.getChildAt(4), "    You   ");
        assertEquals(Color.GREEN, you.getCurrentTextColor());

        MenuScreen.RatesPanel panel = App.menuScreen.ratesPanel;
        // With no saved ratesTarget, the panel starts at index 0.
        assertEquals("the remembered place", 0, panel.selectedIndex);
        // Tapping child 1 slides the panel to bounds[1] over the timer steps and saves 1 as
        // ratesTarget.
        GameHost.tap(App.menuScreen.ratesPanel.view.getChildAt(1));
        for (int i = 0; i < 100; i++) panel.onTimer();
        assertEquals(panel.bounds[1].top, panel.layoutParams.topMargin);
        assertEquals(1, Prefs.getInt("ratesTarget", app));
    }

    @Test
    public void withNoServerThePanelStaysDown() throws Exception {
        host = GameHost.start();
        host.load();
        // There is no serve() call, so the connection fails. The sleep and idle give the loader
        // time to fail and post its result.
        Thread.sleep(200);
        host.idle();
        assertNull(rows());
        // With no rows, the panel keeps selectedIndex 2.
        assertEquals(2, App.menuScreen.ratesPanel.selectedIndex);
    }

    @Test
    public void theRowsEndAtABadNumberOrAtTheMarker() throws Exception {
        // First reply: the second row's score is not a number, so only the first row is kept.
        // Second reply: the marker comes before the second row, so only the first row is kept.
        // Third reply: there is no marker at all.
        serve("game_rate|1|ann|30|2|bob|zz|3|cid|10|?!|!|!?|", "game_rate|1|ann|30|?!|!|!?|2|bob|20|", "game_rate|1|ann|30|");
        host = GameHost.start();
        host.stopTimer();
        ViewGroup rows = awaitRows(null);
        assertEquals(1, rows.getChildCount());
        // Calling start again sends a new request and builds a new container when the reply is
        // valid.
        App.getRatesLoader().start(App.menuScreen.ratesPanel.scrollView);
        rows = awaitRows(rows);
        // Place 1 shows an image, so the row's texts are only the padded name and the score.
        assertEquals(Arrays.asList("ann       ", "30"), GameHost.texts(rows));
        App.getRatesLoader().start(App.menuScreen.ratesPanel.scrollView);
        // One take per reply, which proves the third request was made before the check below.
        requests.take();
        requests.take();
        requests.take();
        // The sleep and idle let any handling of the third reply run. The same container must
        // still be shown.
        Thread.sleep(200);
        host.idle();
        assertEquals("a reply without the marker shows nothing", rows, rows());
    }

    @Test
    public void namesAreCutToNineOrPaddedToTen() throws Exception {
        // A twelve-letter name is cut to nine letters, while a ten-letter name is kept whole.
        serve("game_rate|1|abcdefghijkl|30|2|abcdefghij|20|?!|!|!?|");
        host = GameHost.start();
        host.stopTimer();
        ViewGroup rows = awaitRows(null);
        assertEquals("abcdefghi", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("abcdefghij", ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText().toString());
    }

    @Test
    public void theNameIsFilteredSavedAndSentOnEnter() throws Exception {
        // One reply answers the request sent at startup, and the other answers the send on Enter.
        serve("game_rate|?!|!|!?|", "game_rate|?!|!|!?|");
        host = GameHost.start();
        host.stopTimer();
        String first = requests.take();
        // The filter drops the # and the !, keeps the letters, and saves the result to Prefs once
        // the looper has run.
        App.menuScreen.inputField.setText("Ab#c!d");
        host.idle();
        assertEquals("Abcd", App.menuScreen.inputField.getText().toString());
        assertEquals("Abcd", Prefs.getString("login", app));
        // Enter sends a new request. Split on the bar, field 1 is the device id and field 2 is the
        // name.
        App.menuScreen.inputField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String second = requests.take();
        assertEquals("the same device id", first.split("\\|")[1], second.split("\\|")[1]);
        assertEquals(Prefs.getString("device_id", app), second.split("\\|")[1]);
        assertEquals("Abcd", second.split("\\|")[2]);

        // Twenty-six letters are cut to the first twenty.
        App.menuScreen.inputField.setText("abcdefghijklmnopqrstuvwxyz");
        host.idle();
        assertEquals("abcdefghijklmnopqrst", App.menuScreen.inputField.getText().toString());

        // Two letters are too few. The error appears only after a delay longer than 500 ms but
        // within three seconds, and the saved login keeps the previous twenty letters.
        App.menuScreen.inputField.setText("Ab");
        Thread.sleep(500);
        host.idle();
        assertNull(App.menuScreen.inputField.getError());
        host.idleUntil(() -> App.menuScreen.inputField.getError() != null);
        assertEquals("At least 3 letters", App.menuScreen.inputField.getError().toString());
        assertEquals("abcdefghijklmnopqrst", Prefs.getString("login", app));
    }

    /**
     * Searches depth-first and returns the first SeekBar found, or null when there is none.
     */
    static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void settingsShowTheVolumeBarAndTheVersionAndClose() throws Exception {
        // A saved volume of .37 should show as progress 37 on the bar.
        Prefs.putFloat("volume", app, .37f);
        host = GameHost.start();
        host.load();
        host.stopTimer();
        GameHost.tap(App.menuScreen.settingsButton.view);
        host.idle();
        SettingsPanel settings = (SettingsPanel) App.getBackListeners().get(App.getBackListeners().size() - 1);
        assertTrue(settings.overlay.isShown());
        FrameLayout.LayoutParams square = (FrameLayout.LayoutParams) settings.overlay.getChildAt(0).getLayoutParams();
        // The panel is a square as wide as the screen, centred vertically. For example, a screen
        // 480 wide and 800 high gives a top margin of 160.
        assertEquals("centred", (App.getScreenHeight() - App.getScreenWidth()) / 2, square.topMargin);
        assertEquals(0, square.leftMargin);
        assertTrue(GameHost.texts(settings.overlay).containsAll(Arrays.asList("Version:  1.0", "Volume", "Close")));
        SeekBar volume = seekBar(settings.overlay);
        assertEquals(37, volume.getProgress());
        volume.setProgress(57);
        // setProgress alone does not call this listener method, so the test calls it as a thumb
        // release would. The panel applies the volume there.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        assertEquals(.57f, App.getSoundManager().getVolume(), 1e-6);
        assertEquals(.57f, Prefs.getFloat("volume", app), 1e-6);
        // .57 is logged as 5 of 10, so the tenths are truncated.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(ShadowLog.getLogsForTag("Analytics").size() - 1).msg.contains("action=All vol=5/10"));

        // The Close label's parent is the view that takes the tap.
        GameHost.tap((View) GameHost.find(settings.overlay, "Close").getParent());
        assertFalse(settings.overlay.isShown());
        GameHost.tap(App.menuScreen.settingsButton.view);
        settings = (SettingsPanel) App.getBackListeners().get(App.getBackListeners().size() - 1);
        // Back also closes the panel and shows the start button again.
        host.activity.onBackPressed();
        assertFalse(settings.overlay.isShown());
        assertTrue(App.menuScreen.startButton.view.isShown());
    }

    @Test
    public void rotationRebuildsTheMenuAtTheNewSize() throws Exception {
        host = GameHost.start();
        host.load();
        host.stopTimer();
        MenuScreen portrait = App.menuScreen;
        // An ad is shown before the rotation, so the menu is rebuilt while the ad is up.
        host.activity.showAd();
        // Adding the land qualifier and sending the new configuration makes the activity rebuild
        // the menu in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        host.controller.configurationChange(app.getResources().getConfiguration());
        host.idle();
        assertNotEquals(portrait, App.menuScreen);
        assertFalse(portrait.rootLayout.isShown());
        assertTrue(App.getScreenWidth() > App.getScreenHeight());
        // The height share is truncated to an int before it is tripled. For example, a height of
        // 480 gives 67 × 3 = 201.
        assertEquals((int) (App.getScreenHeight() * .14f) * 3, App.menuScreen.startButton.layoutParams.width);
        assertTrue(App.menuScreen.startButton.view.isShown());
    }
}
