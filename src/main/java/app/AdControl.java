/*
 * Manages interstitial ads and an in-app promotion screen. Each ad network adapter registers
 * itself in a shared static map under a numeric key, and AdControl forwards every Activity
 * lifecycle call to each registered adapter. showAd walks priorityOrder and shows the first ready
 * adapter, subject to a minimum interval between shows. AdSettings fills priorityOrder and the
 * promoted package from a settings file on a background thread, then starts loading the promotion
 * image that PromotionView draws on an overlay. ErrorReporter receives every caught failure and a
 * usage event for each ad shown.
 */
package app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.util.BitmapLoader;
import app.util.FileCache;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdControl {
    private final String logTag="AD Control";
    /**
     * Static and keyed by network id, so adapters built from any AdControl instance land in the
     * same map; putting a second adapter under an existing key replaces the first. Iteration order
     * of a HashMap is unspecified, so lifecycle calls reach adapters in no fixed order.
     */
    private static HashMap<Integer, AdNetwork> adapters = new HashMap<Integer, AdNetwork>();
    /**
     * Holds adapter keys, tried in list order by showAd. Keys with no registered adapter are
     * skipped and logged. The settings file rewrites it in the background while showAd reads a
     * copy on the UI thread.
     */
    private List<Integer> priorityOrder = new CopyOnWriteArrayList<Integer>();

    public PromotionAd promotion;
    private String[] providerNames = new String[]{};
    /**
     * Minimum gap between two shows, in milliseconds (60 000 = one minute).
     */
    public int minIntervalMs = 60 * 1000;
    /**
     * Starts at 0, so the first showAd call always passes the interval check because the current
     * time is far past it.
     */
    public long lastShownTime;

    public AdControl() {
        promotion = new PromotionAd();
    }


    /**
     * Only adapters already in the map at this point get initialize(); an adapter registered later
     * is never initialized by this method.
     */
    public void onCreate() {
        // The instance is not kept: its constructor alone starts the background settings load.
        new AdSettings();

        // Each adapter is wrapped in its own try so one failing SDK is reported and the rest still
        // get the call; the same pattern repeats in every lifecycle method below.
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onCreate "+a.name);
                a.initialize();
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
    }

    public void onStart() {
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onStart "+a.name);
                a.onStart();
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
    }

    public void onResume() {
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onResume "+a.name);
                a.onResume();
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
    }

    public void onPause() {
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onPause "+a.name);
                a.onPause();
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
    }

    public void onStop() {
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onStop "+a.name);
                a.onStop();
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
    }

    public void onDestroy() {
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onDestroy "+a.name);
                a.onDestroy();
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
    }

    /**
     * Returns true as soon as any adapter consumes the back press, so later adapters are not
     * asked; false means the caller should handle it.
     */
    public boolean onBackPressed() {
        for (AdNetwork a : adapters.values()) {
            try {
                Log.d(logTag,"onBackPressed "+a.name);
                if (a.onBackPressed())
                    return true;
            } catch (Throwable t) {
                App.getErrorReporter().reportException(t, logTag);
            }
        }
        return false;
    }

    public void showAd() {
        Log.d(logTag, "showAD");
        // Throttle check runs on the caller's thread; e.g. shown at t=1 000 000 and called again
        // at t=1 030 000 gives 30 000 < 60 000, so nothing is shown.
        if (System.currentTimeMillis() - lastShownTime < minIntervalMs) {
            Log.d(logTag, "AD delay time.");
            return;
        }
        // Showing is done on the UI thread, which the ad SDK views require.
        App.getActivity().runOnUiThread(new Runnable() {


            @Override
            public void run() {
                // Copying gives a stable snapshot while AdSettings may clear and refill
                // priorityOrder from another thread.
                List<Integer> order = new ArrayList<Integer>(priorityOrder);
                for (int i = 0; i < order.size(); i++) {
                    // A key listed in the settings but never registered yields null and is only
                    // logged.
                    AdNetwork a = adapters.get(order.get(i));
                    if (a != null && a.isReady())
                        try {
                            Log.d(logTag,"show ads:"+a.name);
                            // The first ready adapter ends the loop whether show() returns true or
                            // false; the event is sent and lastShownTime is reset in both cases,
                            // so a false result still starts a new interval.
                            boolean showed = a.show();
                            App.getErrorReporter().sendEvent(logTag, a.name);
                            lastShownTime = System.currentTimeMillis();
                            if (!showed) {
                                Log.d(logTag, "ad return false");
                                return;
                            }
                            return;
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                            // A throwing adapter is reported and the loop falls through to the
                            // next key in priority order.
                            App.getErrorReporter().report(e);
                        }
                    else
                        Log.d(logTag,"ad:"+ ((a==null)?i+"==null":a.name+" not ready"));
                }
            }
        });
    }


    /**
     * Loads the ad configuration: priority keys from lines tagged "interstitial" and the promoted
     * package from a line tagged "exit".
     */
    class AdSettings {
        final String settingsTag = "SETTINGS";
        final String settingsFileName = "ad_settings.txt";
        String cachedSettings = null;

        public AdSettings() {
            Log.d(settingsTag, "new AdSettings");
            // Applies any copy already on disk first, so priorities are available before the async
            // read of the same file completes.
            App.runInBackground(new Runnable() {

                @Override
                public void run() {
                    readSettingsFile();
                    // loadAndApply is handed to FileCache.readFileAsync as its callback.
                    FileCache.readFileAsync(settingsFileName, loadAndApply);
                }
            });
        }

        private Runnable loadAndApply=new Runnable() {
            @Override
            public void run() {
                // Defaults are set first so that, if the file is missing or empty,
                // readSettingsFile returns early and the defaults stay in force.
                setDefaultPriority();
                readSettingsFile();
                // The image load needs promotedPackage, so it must run after the file has been
                // parsed.
                promotion.loadImageAsync();
            }
        };

        /**
         * Expected line form is optional prefix, then "[param]", then value, e.g.
         * "[interstitial]3" adds key 3 and "[exit]some.package" sets the promoted package.
         */
        private void readSettingsFile() {
            Log.d(settingsTag, "start read settings file");
            try {
                ArrayList<String> lines = FileCache.readLines(settingsFileName, App.getActivity());
                // A null or empty result leaves priorityOrder untouched, so an earlier list or the
                // defaults remain.
                if (lines == null)
                    return;
                if (lines.isEmpty())
                    return;
                // Cleared only once the file has content, so the file fully replaces the current
                // order rather than appending to it.
                priorityOrder.clear();
                for (String line : lines) {
                    try {
                        boolean myLine = true;
                        {
                            // A prefixed line applies only when the prefix is "=" followed by this app's package name
                            String prefix = line.substring(0, line.indexOf("["));
                            // Prefix lengths 0 or 1 always apply; e.g. "=other.app[interstitial]0"
                            // is skipped when this package differs, while "x[interstitial]0" is
                            // accepted. A line without "[" throws on substring(0, -1) and is
                            // dropped by the per-line catch.
                            if (prefix.length() > 1 && !(prefix.substring(1).equalsIgnoreCase(App.getActivity().getPackageName()) && prefix.substring(0, 1).equalsIgnoreCase("=")))
                                myLine = false;
                        }
                        if (myLine) {
                            // Text between the first "[" and the first "]" selects the setting;
                            // unknown params are ignored.
                            String param = line.substring(line.indexOf("[") + 1, line.indexOf("]"));
                            switch (param) {
                                case "interstitial":
                                    // Duplicates are kept, and a non-numeric value throws
                                    // NumberFormatException, dropping only that line.
                                    priorityOrder.add(Integer.parseInt(line.substring(line.indexOf("]") + 1)));
                                    break;
                                case "exit":
                                    // A later "exit" line overwrites an earlier one.
                                    promotion.promotedPackage = line.substring(line.indexOf("]") + 1);
                                    break;
                            }
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                Log.d(settingsTag, "end read settings file." + "adPriority=" + priorityOrder.toString() + "   myAD.appToPromoute=" + promotion.promotedPackage);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * Fallback order tried by showAd: keys 7, 0, 3, 8.
         */
        private void setDefaultPriority() {
            Log.d(settingsTag, "set defoults ADPriority");
            priorityOrder.clear();
            priorityOrder.add(7);
            priorityOrder.add(0);
            priorityOrder.add(3);
            priorityOrder.add(8);
        }
    }


    /**
     * Promotion shown instead of a network ad: it needs both a promoted package name and a loaded
     * image, and its view opens the store page for that package.
     */
    public class PromotionAd {
        String promotedPackage = null;
        Bitmap promoImage = null;
        int screenSize;
        int imageSize;

        int displayDuration = 5;
        /**
         * ARGB color used as the overlay background behind the image.
         */
        int overlayColor = Color.parseColor("#99000000");
        int highlightColor = Color.WHITE;


        /**
         * The enclosing AdControl constructor also stores this instance, so both assignments refer
         * to the same object.
         */
        public PromotionAd() {
            AdControl.this.promotion = this;
        }

        /**
         * Both values come from background work (settings parse, then image load), so this stays
         * false until both have finished.
         */
        public boolean isReady() {
            boolean ready = promotedPackage != null && promoImage != null;

            if (!ready)
                Log.e(logTag, "appToPromoute=" + promotedPackage + "   image=" + promoImage);

            return ready;
        }

        void loadImageAsync() {
            App.runInBackground(loadTask);
        }

        private Runnable loadTask = new Runnable() {
            @Override
            public void run() {
                String res;
                if (promotedPackage == null)
                    res="no app to promoute :(";
                else {
                    // Image side is two thirds of the shorter screen edge, capped at 512: e.g.
                    // 1080x1920 gives 720, capped to 512; 600x1024 gives 400.
                    screenSize = Math.min(App.getScreenWidth(), App.getScreenHeight());
                    imageSize=Math.min((screenSize * 2) / 3,512);

                    // The first load result is kept as a fallback before the cached jpg file is
                    // deleted and loaded again.
                    promoImage = BitmapLoader.loadBitmap(App.getActivity(), promotedPackage + ".jpg", imageSize, imageSize);
                    FileCache.delete(promotedPackage+".jpg");
                    Bitmap im=BitmapLoader.loadBitmap(App.getActivity(), promotedPackage + ".jpg", imageSize, imageSize);
                    // Only a non-null second load replaces the first, so a failed reload keeps the
                    // earlier bitmap.
                    if(im!=null)
                        promoImage =im;
                    // The png name is tried only when both jpg loads gave null.
                    if (promoImage == null)
                        promoImage = BitmapLoader.loadBitmap(App.getActivity(), promotedPackage + ".png", imageSize, imageSize);
                    res="appToPromoute=" + promotedPackage + "  image=" + promoImage;
                }
                Log.e(logTag,res);
            }
        };

        /**
         * Full-window overlay holding the promotion image; a click anywhere on it opens the store
         * page.
         */
        public class PromotionView {
            public FrameLayout overlay;
            /**
             * Resolved once, when the view is created, from the Activity's content container.
             */
            View parentView = App.getActivity().getWindow().getDecorView().findViewById(android.R.id.content);


            public PromotionView() {
                overlay = new FrameLayout(App.getActivity());
                // Without a parent the overlay is built but never attached, so nothing appears on
                // screen.
                if (parentView != null)
                    ((ViewGroup) parentView).addView(overlay);
                else Log.e(logTag,"parent==null");
                overlay.setBackgroundColor(overlayColor);
                drawAd();
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStore();
                    }
                });
            }

            /**
             * Paints the labels directly into promoImage, so it must be non-null and mutable,
             * since Android's Canvas rejects immutable bitmaps; callers should check isReady
             * first.
             */
            @SuppressLint("RtlHardcoded")
            private void drawAd() {
                ImageView img = new ImageView(App.getActivity());
                FrameLayout.LayoutParams params;

                BlurMaskFilter filter = new BlurMaskFilter(5, BlurMaskFilter.Blur.NORMAL);

                Canvas c=new Canvas(promoImage);
                Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
                p.setTextSize(40);
                Rect bounds=new Rect();
                p.getTextBounds("ad", 0,"ad".length(), bounds);
                // "ad" goes near the bottom-left: x is one text width in, and the baseline is one
                // text height above the bottom edge.
                int x = bounds.width();
                int y = promoImage.getHeight()-bounds.height();

                // Each label is drawn twice at the same spot: first in gray through a blur filter
                // of radius 5 as a soft shadow, then sharp in color on top.
                p.setColor(Color.GRAY);
                p.setMaskFilter(filter);
                c.drawText("ad", x, y, p);

                p.setColor(Color.BLUE);
                p.setMaskFilter(null);
                c.drawText("ad", x, y, p);

                p.getTextBounds("Try new game", 0, "Try new game".length(), bounds);
                // Centres "Try new game" horizontally when the bitmap is square, with the baseline
                // one text height below the top edge.
                x = ((promoImage.getHeight() - bounds.width()) / 2);
                y = bounds.height();

                p.setColor(Color.GRAY);
                p.setMaskFilter(filter);
                c.drawText("Try new game", x, y, p);

                p.setColor(Color.GREEN);
                p.setMaskFilter(null);
                c.drawText("Try new game", x, y, p);

                img.setImageBitmap(promoImage);

                // Margins centre the image on screen: e.g. 1080x1920 with side 512 gives left
                // (1080-512)/2=284 and top (1920-512)/2=704.
                params = new FrameLayout.LayoutParams(imageSize, imageSize);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.topMargin = (App.getScreenHeight() - imageSize) / 2;
                params.leftMargin = (App.getScreenWidth() - imageSize) / 2;
                overlay.addView(img, params);
            }


            public void openStore() {
                try {
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("market://details?id=" + promotedPackage));
                    // NO_HISTORY keeps the store screen out of the back stack once the user leaves
                    // it.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    // The click is logged before the launch, so it is counted even when the launch
                    // fails.
                    App.getErrorReporter().sendEvent(logTag, "My Ad click. " + promotedPackage);
                    App.getActivity().startActivity(goToMarket);
                } catch (Exception | Error e) {
                    App.getErrorReporter().report(e);
                }
            }

            public void removeOverlay() {
                // Removal is posted to the parent's queue so it runs on the UI thread whatever
                // thread calls this.
                if (parentView != null)
                    parentView.post(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup) parentView).removeView(overlay);
                        }
                    });
            }
        }

        public PromotionView createView() {
            return new PromotionView();
        }
    }


    /**
     * Contract each ad network adapter fulfils: initialize once, report readiness, show, and
     * receive the Activity lifecycle calls that AdControl forwards.
     */
    public abstract class AdNetwork {
        public String name;
        /**
         * Counts failed interstitial loads so a subclass can cap how often it retries.
         */
        int loadFailures = 0;

        public abstract void initialize();

        public abstract boolean isReady();

        public abstract  boolean show();

        public abstract void onStart();

        public abstract void onResume();

        public abstract void onPause();

        public abstract void onStop();

        public abstract void onDestroy();

        public abstract boolean onBackPressed();
    }


    public class ChartboostNetwork extends AdNetwork {
        String appId;
        String appSignature;

        /**
         * Registers itself under key 3 as soon as it is constructed, which is the key the default
         * priority list uses for this network.
         */
        public ChartboostNetwork(String id, String signature) {
            appId = id;
            appSignature = signature;
            adapters.put(3, this);
            name = "CHARTBOOST";
        }

        @Override
        public void initialize() {

            Log.d(logTag, name + " - start initialize()");
            try {

                Chartboost.a(App.getActivity(), true);
                Chartboost.startWithAppId(App.getActivity(), appId, appSignature);
                Chartboost.setDelegate(listener);
                Chartboost.onCreate(App.getActivity());
                Log.d("AD Control", name + " end initialize()");

            } catch (Exception | Error e) {
                App.getErrorReporter().report(e);
                Log.d(logTag, name + " - initialize Error");
            }
            // Runs even when SDK setup threw, so a load is still requested after a setup failure.
            loadInterstitial();
        }


        /**
         * Requests the interstitial on a background thread; the result arrives through the
         * delegate callbacks below.
         */
        private void loadInterstitial() {
            App.runInBackground(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, name + " -  start load()");
                    Chartboost.cacheInterstitial("Game Over");
                }
            });

        }

        @Override
        public boolean isReady() {
            // The location string "Game Over" must match the one used in loadInterstitial and
            // show, or the cached ad is not found.
            return Chartboost.hasInterstitial("Game Over");
        }

        @Override
        public boolean show() {
            // Readiness is checked again because the cached ad may have been used or expired since
            // showAd checked it.
            if (isReady()) {
                Chartboost.showInterstitial("Game Over");
                return true;
            } else Log.d(logTag, name + " - not ready! cant show");
            return false;
        }

        @Override
        public void onStart() {
            Chartboost.onStart(App.getActivity());
        }

        @Override
        public void onResume() {
            Chartboost.onResume(App.getActivity());
        }

        @Override
        public void onPause() {
            Chartboost.onPause(App.getActivity());
        }

        @Override
        public void onStop() {
            Chartboost.onStop(App.getActivity());
        }

        @Override
        public  void onDestroy() {
            Chartboost.onDestroy(App.getActivity());
        }

        @Override
        public boolean onBackPressed() {
            return Chartboost.onBackPressed();
        }

        /**
         * Delegate passed to the SDK; besides the retry on a failed load, the callbacks only log,
         * and the should* ones return true so requests and displays are always allowed.
         */
        ChartboostDelegate listener = new ChartboostDelegate() {
            @Override
            public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                Log.i(name, "DID FAIL TO LOAD INTERSTITIAL '" + (location == null ? "null" : location) + " Error: " + error.name());
                Log.d(logTag, name + " - failed load()");
                loadFailures++;
                // loadFailures only grows here, so failures 1 to 50 each trigger an immediate
                // reload and the 51st and every later failure stop retrying.
                if (loadFailures > 50) {
                    Log.d(logTag, name + " -too many loads. Stop!");
                    return;
                }
                loadInterstitial();
            }

            @Override
            public boolean shouldRequestInterstitial(String location) {
                Log.i(name, "SHOULD REQUEST INTERSTITIAL '" + (location == null ? "null" : location));
                return true;
            }

            @Override
            public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
                Log.i(name, "DID FAIL TO LOAD MOREAPPS " + (location == null ? "null" : location) + " Error: " + error.name());
            }

            @Override
            public boolean shouldDisplayInterstitial(String location) {
                Log.i(name, "SHOULD DISPLAY INTERSTITIAL '" + (location == null ? "null" : location));
                return true;
            }

            @Override
            public void didCacheInterstitial(String location) {
                Log.i(name, "DID CACHE INTERSTITIAL '" + (location == null ? "null" : location));
                Log.d(logTag, name + " - loaded and ready");
            }

            @Override
            public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                Log.i(name, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location == null ? "null" : location), error.name()));
            }

            @Override
            public void didDismissInterstitial(String location) {
                Log.i(name, "DID DISMISS INTERSTITIAL: " + (location == null ? "null" : location));
            }

            @Override
            public boolean shouldDisplayRewardedVideo(String location) {
                Log.i(name, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
                return true;
            }

            @Override
            public void didCloseInterstitial(String location) {
                Log.i(name, "DID CLOSE INTERSTITIAL: " + (location == null ? "null" : location));
            }

            @Override
            public void didCacheRewardedVideo(String location) {
                Log.i(name, String.format("DID CACHE REWARDED VIDEO: '%s'", (location == null ? "null" : location)));
            }

            @Override
            public void didClickInterstitial(String location) {
                Log.i(name, "DID CLICK INTERSTITIAL: " + (location == null ? "null" : location));
            }

            @Override
            public void didDisplayInterstitial(String location) {
                Log.i(name, "DID DISPLAY INTERSTITIAL: " + (location == null ? "null" : location));
            }

            @Override
            public void didDismissRewardedVideo(String location) {
                Log.i(name, String.format("DID DISMISS REWARDED VIDEO '%s'", (location == null ? "null" : location)));
            }

            @Override
            public void didCloseRewardedVideo(String location) {
                Log.i(name, String.format("DID CLOSE REWARDED VIDEO '%s'", (location == null ? "null" : location)));
            }

            @Override
            public void didFailToRecordClick(String location, CBError.CBClickError error) {
                Log.i(name, "DID FAILED TO RECORD CLICK " + (location == null ? "null" : location) + ", error: " + error.name());
            }

            @Override
            public void didClickRewardedVideo(String location) {
                Log.i(name, String.format("DID CLICK REWARDED VIDEO '%s'", (location == null ? "null" : location)));
            }

            @Override
            public void didCompleteRewardedVideo(String location, int reward) {
                Log.i(name, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location == null ? "null" : location), reward));
            }

            @Override
            public void didDisplayRewardedVideo(String location) {
                Log.i(name, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
            }

            @Override
            public void willDisplayVideo(String location) {
                Log.i(name, String.format("WILL DISPLAY VIDEO '%s", location));
            }
        };

    }


}
