/*
 * Fetches and shows a leaderboard over a plain TCP socket. start discards any earlier request,
 * then a RatesConnection opens a socket in a background task, writes one pipe-separated line with
 * device id, login, package name and version, reads one reply line, parses it into level, name and
 * score entries, and fills the given ScrollView with one row per entry. The device id is made once
 * and kept in preferences under "device_id".
 */
package app;

import app.AppResources.DrawableResources;
import app.menu.EmbossTextView;
import app.util.BitmapLoader;
import app.util.Prefs;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class RatesLoader {
    /**
     * Default server address and port; connect always uses this port, and this host unless a
     * preference overrides it.
     */
    private String serverHost = "203.0.113.10";
    private int serverPort = 36487;

    /**
     * The most recent request; a connection compares itself against this field before touching the
     * view.
     */
    private RatesConnection connection;

    RatesLoader() {
    }

    /**
     * Closing the earlier socket makes its blocked readLine throw, so that request ends in
     * readRates with nothing shown.
     */
    public void start(ScrollView sc) {
        if (connection != null)
            connection.close();
        connection = new RatesConnection(sc);
    }

    /**
     * Returns the stored id, or on first call takes ANDROID_ID; if that is null or under 7
     * characters it joins two random numbers of up to eight digits, e.g. 12345678 and 9 give
     * "123456789". The result is saved, so later calls return the same id.
     */
    private String getDeviceId() {
        String id = Prefs.getString("device_id", App.getActivity());
        if (id == null) {
            id = Settings.Secure.getString(App.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() < 7) id = (int) (Math.random() * 100000000) + "" + (int) (Math.random() * 100000000);
            Prefs.putString("device_id", App.getActivity(), id);

        }
        return id;
    }



    private class RatesConnection {
        private PrintWriter out;
        private BufferedReader in;
        private ScrollView scrollView;
        private Socket socket;

        public RatesConnection(ScrollView scrollView) {
            this.scrollView = scrollView;
            // All network work runs through App.runInBackground, never on the calling thread. The socket
            // is closed after a normal finish and after a reported failure.
            App.runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("Network_Log", "GameRatesDawnloader started");
                        connect();
                        if (in == null) return;
                        if (out == null) return;
                        Log.i("Network_Log", "GameRatesDawnloader Socket connection created");
                        sendRequest();
                        Log.i("Network_Log", "GameRatesDawnloader sendRequest");
                        readRates();
                        Log.i("Network_Log", "GameRatesDawnloader ends");

                    } catch (Exception | Error e) {
                        App.getErrorReporter().reportException(e, "Exception in GameRatesDawnloader run");
                    }
                    close();
                }
            });
        }

        private void close() {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void sendRate(String s) {
            // Wraps the payload between the "game_rate" tag and the "|?!|!|!?|" end marker; the
            // writer was made with autoflush, so println sends the line at once.
            if (out != null)
                out.println("game_rate" + "|" + s + "|?!|!|!?|");
        }

        /**
         * Medal images for the first three rows, in rank order.
         */
        int[] medals = {DrawableResources.gold, DrawableResources.silver, DrawableResources.bronze};

        @SuppressLint("RtlHardcoded")
        private void showRates(List<RateEntry> levelRates) {
            if (levelRates == null) return;
            // Sizes come from the ScrollView's set width: each row is width by h with h = width /
            // 7, so a 700 px width gives 100 px rows, a 100 px medal or level cell, a 500 px name
            // cell at x=100 and a 100 px score cell at x=600.
            int width = scrollView.getLayoutParams().width;
            int h = width / 7;

            final LinearLayout linearLayout = new LinearLayout(App.getActivity());
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            FrameLayout[] rows = new FrameLayout[levelRates.size()];
            for (int i = 0; i < levelRates.size(); i++) {
                int color;
                // The last entry is drawn green and all others white.
                if (i == levelRates.size() - 1) {
                    color = Color.GREEN;
                } else {
                    color = Color.WHITE;
                }
                View view;

                Log.i("fillLinearLayout", "levelRates.get(i).deviceID=" + levelRates.get(i).name + " getLogin()=" + App.getLoginPref());
                rows[i] = new FrameLayout(App.getActivity());
                rows[i].setBackgroundResource(DrawableResources.strings_fon);
                // Rows 0 to 2 show a medal in place of their level number; later rows show the
                // level as text.
                if (i < 3) {
                    view = new ImageView(App.getActivity());
                    ((ImageView) view).setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), medals[i], h, h, 0));
                    rows[i].addView(view, h, h);
                } else {
                    view = new EmbossTextView(App.getActivity());
                    ((EmbossTextView) view).setText(String.valueOf(levelRates.get(i).level));
                    ((EmbossTextView) view).setTextColor(color);
                    ((EmbossTextView) view).setGravity(Gravity.CENTER);
                    rows[i].addView(view, h, h);
                }

                view = new EmbossTextView(App.getActivity());
                String name = levelRates.get(i).name;
                // Names are fitted to a fixed width: under 2 characters become "    You   ", over
                // 10 are cut to their first 9, and the rest are padded with spaces to 10, so "Bob"
                // gets seven trailing spaces.
                if (name.length() < 2) name = "    You   ";
                if (name.length() > 10) name = name.substring(0, 9);
                else while (name.length() < 10) name += " ";
                ((EmbossTextView) view).setText(name);
                ((EmbossTextView) view).setTextColor(color);
                ((EmbossTextView) view).setGravity(Gravity.CENTER);
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width - h * 2, h);
                flp.leftMargin = h;
                flp.gravity = Gravity.LEFT | Gravity.TOP;
                rows[i].addView(view, flp);

                view = new EmbossTextView(App.getActivity());
                ((EmbossTextView) view).setText(String.valueOf(levelRates.get(i).score));
                ((EmbossTextView) view).setTextColor(color);
                ((EmbossTextView) view).setGravity(Gravity.CENTER);
                flp = new FrameLayout.LayoutParams(h, h);
                flp.leftMargin = width - h;
                flp.gravity = Gravity.LEFT | Gravity.TOP;
                rows[i].addView(view, flp);
            }

            // Rows are built on the thread that called showRates; only placing them in the
            // ScrollView is posted to the UI thread below.
            for (FrameLayout f : rows) linearLayout.addView(f, width, h);

            App.getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Replaces the ScrollView content on the UI thread, so an empty list clears
                    // it. A request that start has since replaced shows nothing.
                    if (RatesLoader.this.connection != RatesConnection.this) return;
                    scrollView.removeAllViews();
                    scrollView.addView(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                }
            });
        }

        /**
         * One parsed entry of the reply; name is kept as received and fitted only when shown.
         */
        private class RateEntry {
            int level;
            int score;
            String name;

            public RateEntry(int level, int score, String name) {
                this.level = level;
                this.score = score;
                this.name = name;
            }
        }

        private void readRates() {
            if (in == null) return;
            String s = null;
            try {
                // A read error or end of stream leaves s null, and then nothing is shown.
                s = in.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (s != null && s.contains("|?!|!|!?|")) {
                // Drops the first field. The rest is read as level|name|score triples.
                s = s.substring(s.indexOf("|") + "|".length());
                // Parsing stops at the first triple whose level or score is not an integer,
                // keeping earlier entries. On "x|3|Bob|120|?!|!|!?|" one entry (3, 120, Bob) is
                // kept; the marker then splits into level "?!", name "!", score "!?", and the
                // failed parse ends the loop. 11 is only a starting capacity.
                List<RateEntry> rates = new ArrayList<RateEntry>(11);
                while (s.contains("|")) {
                    String level = s.substring(0, s.indexOf("|"));
                    s = s.substring(s.indexOf("|") + "|".length());
                    // A triple cut short by the end of the line is dropped.
                    if (!s.contains("|")) break;
                    String name = s.substring(0, s.indexOf("|"));
                    s = s.substring(s.indexOf("|") + "|".length());
                    if (!s.contains("|")) break;
                    String score = s.substring(0, s.indexOf("|"));
                    s = s.substring(s.indexOf("|") + "|".length());

                    try {
                        rates.add(new RateEntry(Integer.parseInt(level), Integer.parseInt(score), name));
                    } catch (Exception e) {
                        break;
                    }
                }
                showRates(rates);
            }
        }

        private void sendRequest() {
            // Fields are joined as id|login|package|version, so the sent line reads
            // game_rate|id|login|package|version|?!|!|!?|.
            String s = getDeviceId();
            s += "|" + App.getLoginPref();
            s += "|" + App.getActivity().getPackageName();
            s += "|" + App.getActivity().getAppVersion();
            sendRate(s);
        }

        private void connect() {
            try {
                // The preference "rates_host" points the request at another server.
                String host = Prefs.getString("rates_host", App.getActivity());
                // Name lookup and connecting both block the calling thread, which here is the
                // background task.
                socket = new Socket(InetAddress.getByName(host != null ? host : serverHost), serverPort);
                in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                out = new PrintWriter(socket.getOutputStream(), true);
            } catch (IOException e) {
                // An unknown host or refused connection ends here; in and out stay null, and the
                // caller then returns without sending.
                Log.e("Network_Log", "Can't create connection");
            }
        }
    }
}
