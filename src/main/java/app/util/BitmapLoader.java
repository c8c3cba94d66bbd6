/*
 * Static bitmap helpers. Both loadBitmap overloads first read the image's size with a bounds-only
 * decode, let fit pick a power-of-two sample size, and then decode at that reduced size. One
 * overload reads a drawable resource; the other reads a FileCache file, fetched on demand. The
 * rest reads the display size, creates blank bitmaps and checks a bitmap before it is drawn.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.File;

public class BitmapLoader {

    public static Point getScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Decodes the drawable halved as often as needed to fit width by height. No option is defined
     * for options; callers pass 0.
     */
    public static Bitmap loadBitmap(Context context, int resId, int width, int height, int options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeResource(context.getResources(), resId, bounds);
        return BitmapFactory.decodeResource(context.getResources(), resId, fit(bounds, width, height));
    }

    /**
     * A mutable bitmap of a FileCache file, fetched first when it is not cached; null when it
     * can't be had.
     */
    public static Bitmap loadBitmap(Context context, String name, int width, int height) {
        File file = FileCache.file(context, name);
        if (!file.exists() && !FileCache.fetch(name)) return null;
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        BitmapFactory.Options options = fit(bounds, width, height);
        // inMutable lets callers draw on the decoded bitmap.
        options.inMutable = true;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    private static BitmapFactory.Options fit(BitmapFactory.Options bounds, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles until both sides fit. A 1000 x 600 picture for 300 x 300 tries 1 (1000 wide),
        // then 2 (500), then 4 (250 x 150), so it decodes at a quarter. The result is never larger
        // than width by height.
        while (bounds.outWidth / options.inSampleSize > width || bounds.outHeight / options.inSampleSize > height)
            options.inSampleSize *= 2;
        return options;
    }

    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    public static void checkBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            throw new IllegalStateException("no bitmap: " + bitmap);
    }

    /**
     * Fails on a missing or recycled bitmap, and builds the bitmap's drawing caches before GL reads it.
     */
    public static void prepare(Bitmap bitmap) {
        checkBitmap(bitmap);
        bitmap.prepareToDraw();
    }
}
