/*
 * Keeps named files in the cache folder and refreshes them over HTTP. fetch joins the files_url
 * base with the name, writes a 200 response over the cached file and reports whether it succeeded.
 * readFileAsync runs fetch through App.runInBackground and then a callback, after which readLines
 * reads whatever copy exists. BitmapLoader calls file and fetch directly for pictures.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Files fetched over HTTP from the base address in the preference "files_url" and kept in the
 * app's cache folder. Without that preference nothing is fetched and only cached copies are read.
 */
public class FileCache {

    static File file(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    /**
     * Replaces the cached copy of name with a fresh one. Returns false, leaving any cached copy
     * alone, when none could be had.
     */
    static boolean fetch(String name) {
        String base = Prefs.getString("files_url", App.getActivity());
        // Without a base address the network is never touched.
        if (base == null) return false;
        try {
            // name is appended as it stands, so the base must end with the separator.
            HttpURLConnection connection = (HttpURLConnection) new URL(base + name).openConnection();
            try {
                // Any other status, such as 404, leaves the cached file untouched, because the
                // output file has not been opened yet.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file(App.getActivity(), name));
                byte[] buffer = new byte[1024];
                int length;
                while ((length = in.read(buffer)) > 0) out.write(buffer, 0, length);
                in.close();
                out.close();
                return true;
            } finally {
                // Runs on every way out of the inner try, including the early false.
                connection.disconnect();
            }
        } catch (IOException e) {
            // Errors are only logged and become false, so callers see nothing but the boolean.
            Log.d("FileCache", "can't fetch " + name + ": " + e);
            return false;
        }
    }

    /**
     * Fetches a fresh copy in the background, then runs then, also when no copy could be had.
     */
    public static void readFileAsync(final String name, final Runnable then) {
        App.runInBackground(new Runnable() {
            @Override
            public void run() {
                fetch(name);
                then.run();
            }
        });
    }

    /**
     * The cached copy's lines, or null when there is none.
     */
    public static ArrayList<String> readLines(String name, Context context) {
        File file = file(context, name);
        if (!file.exists()) return null;
        ArrayList<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) lines.add(line);
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null, the same as a missing file.
            return null;
        }
        return lines;
    }

    public static void delete(String name) {
        file(App.getActivity(), name).delete();
    }
}
