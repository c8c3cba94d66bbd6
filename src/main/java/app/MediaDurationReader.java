/*
 * Measures a media item's length in milliseconds by preparing a throwaway MediaPlayer on it; the
 * source is chosen by the exact class of res: an Integer raw resource id, a String path or a File.
 */
package app;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.File;

public class MediaDurationReader {
    public static long getDuration(Context ctx, Object res) {
        MediaPlayer mp = new MediaPlayer();
        int duration = 0;
        try {
            Class r = res.getClass();
            // Class equality, not instanceof, so a subclass or any other type sets no source;
            // prepare then throws and the result is 0.
            if (r==Integer.class) {
                AssetFileDescriptor afd = ctx.getResources().openRawResourceFd((Integer) res);
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }

            else if (r==String.class) {
                mp.setDataSource((String) res);
            }
            else if (r==File.class) {
                mp.setDataSource(((File)res).getAbsolutePath());
            }

            mp.prepare();
            duration = mp.getDuration();
        } catch(Exception ex) {

        } finally {
            mp.release();
        }

        // 0 stands for unknown: a null res, an unreadable source or any thrown exception; the
        // finally block releases the player on every path.
        return duration;
    }
}
