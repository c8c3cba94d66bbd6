/*
 * Android activity base that keeps app-wide state in static fields: the root FrameLayout, the game
 * view, a timer thread, a background thread pool, a stack of back-press listeners and the sound,
 * ad and error-reporting services. onCreate builds a fullscreen layout, installs the crash
 * handler, creates the services and puts the subclass's game view at the bottom of the layout.
 * onResume starts a fresh ticker and opens either a pause menu or the main menu, depending on
 * whether the ad network is ready, and onPause stops the pool and interrupts the ticker. Static
 * helpers show a top-right message, run work in the background, prompt for a store rating and sum
 * per-level scores kept in Prefs.
 */
package app;

import app.core.GameView;
import app.game.LevelBase;
import app.util.BitmapLoader;
import app.util.Prefs;
import app.menu.BasePanel;
import app.menu.EmbossTextView;
import app.menu.MenuScreen;
import app.menu.PauseMenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Abstract base activity that keeps app-wide state in static fields, so only the most recently
 * created instance is reachable through them. Subclasses supply the game view via
 * createGameView.
 */
public abstract class App extends Activity {

    public static String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * Built lazily by showToast and reused afterwards, and reset in onCreate; while it is null,
     * updateToast falls back to showToast.
     */
    public static EmbossTextView messageView;
    public static AdControl.AdNetwork adNetwork;
    /**
     * Set in onCreate; most static helpers below dereference it, so they can only be used after
     * the first onCreate.
     */
    private static App activity;
    private static ErrorReporter errorReporter;
    private static RatesLoader ratesLoader;
    private static SoundManager soundManager;
    private static int screenWidth;
    private static AdControl adControl;
    private static int screenHeight;
    private static FrameLayout rootLayout;
    private static GameView gameView;
    private static GameTimerThread ticker;
    private static ExecutorService executor;
    /**
     * Read once at class initialization, before installCrashHandler replaces the default, so it
     * holds the earlier handler and a second onCreate never chains the custom handler to itself.
     */
    private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Used as a stack: onBackPressed calls the last element, and releaseListeners walks it from
     * the end.
     */
    private static final ArrayList<Component> backListeners = new ArrayList<>();
    private static final ArrayList<BasePanel> overlays = new ArrayList<>();
    public static String trackingId;
    public static MenuScreen menuScreen;
    public static LevelBase game;

    {
        System.out.println("MainActivity ActivityAbstract");
        adControl = new AdControl();
    }

    /**
     * Routes uncaught throwables from any thread to errorReporter, then to the handler the process
     * had before, which ends it. onCreate calls this only after errorReporter is assigned.
     */
    private void installCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, final Throwable exception) {
                errorReporter.report(exception);
                if (defaultHandler != null) defaultHandler.uncaughtException(thread, exception);
            }
        });
    }

    private void shutdownExecutor() {
        executor.shutdownNow();
    }

    private void updateScreenSize() {
        Point size = BitmapLoader.getScreenSize(this);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * The pool of 10 threads is created lazily, and again after onPause's shutdownNow has stopped
     * it.
     */
    public static void runInBackground(Runnable runnable) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(10);
        }

        try {
            executor.execute(runnable);
        } catch (RejectedExecutionException ignored) {
            executor.shutdownNow();
            executor = Executors.newFixedThreadPool(10);
        }
    }

    /**
     * Builds the message view once for each activity, on the UI thread, then only updates its
     * text. Exceptions are printed so a failure here never crashes the UI thread.
     */
    public static void showToast(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @SuppressLint("RtlHardcoded")
            @Override
            public void run() {
                try {
                    if (messageView == null) {
                        messageView = new EmbossTextView(getActivity());
                        messageView.setTextColor(Color.WHITE);
                        messageView.setGravity(Gravity.CENTER);
                        // The smaller screen side sets the size; for example, on a 1920x1080
                        // screen minSize is 1080 and the view is 360 by 120 pixels.
                        int minSize = Math.min(screenWidth, getScreenHeight());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(minSize / 3, minSize / 9);
                        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;

                        messageView.setBackgroundResource(AppResources.DrawableResources.frame1);
                        // Index 1 puts it above the game view at index 0 and beneath views added
                        // later at the end.
                        rootLayout.addView(messageView, 1, layoutParams);
                    }
                    messageView.setText(message);
                    messageView.setVisibility(View.VISIBLE);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });
    }

    public static RatesLoader getRatesLoader() {
        return ratesLoader;
    }

    public static void updateToast(final String message) {
        // messageView is checked on the UI thread, so the check and showToast's creation never
        // race with each other.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (messageView != null) {
                    messageView.setText(message);
                } else {
                    showToast(message);
                }
            }
        });
    }

    public static GameTimerThread getTicker() {
        return ticker;
    }

    public static ArrayList<Component> getBackListeners() {
        return backListeners;
    }

    public static ArrayList<BasePanel> getOverlays() {
        return overlays;
    }

    public static AdControl.AdNetwork getAdNetwork() {
        return adNetwork;
    }

    public static GameView getGameView() {
        return gameView;
    }

    public static FrameLayout getRootLayout() {
        return rootLayout;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static SoundManager getSoundManager() {
        return soundManager;
    }

    public static AdControl getAdControl() {
        return adControl;
    }

    public static ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public static LevelBase getGame() {
        return game;
    }

    public static App getActivity() {
        return activity;
    }

    public static String getLoginPref() {
        String r = Prefs.getString("login", activity);
        // A missing login preference comes back as an empty string rather than null.
        return (null == r) ? "" : r;
    }

    /**
     * Counts calls in Prefs and shows the dialog only once the stored count is at least 10 before
     * incrementing. With counts 0 through 9 the first ten calls only increment, and the eleventh
     * call sees 10 and asks. After that the stored flag stops every later call at the first check.
     */
    public static void showFeedbackPrompt() {
        if (Prefs.getBoolean(FEEDBACK, activity)) {
            return;
        }
        int i = Prefs.getInt(FEEDBACK_COUNT, activity);
        Prefs.setInt(FEEDBACK_COUNT, activity, i + 1);
        if (i >= 10) {
            adControl.lastShownTime = System.currentTimeMillis();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(activity.getResources().getString(AppResources.StringResources.feedback2))
                            .setCancelable(true)
                            .setIcon(AppResources.DrawableResources.enot)
                            .setTitle(AppResources.StringResources.feedback1)
                            .setPositiveButton(activity.getResources().getString(AppResources.StringResources.feedback),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                String appPackageName = activity.getPackageName();
                                                // The market scheme opens the store listing for this
                                                // package; a failure to start it, such as no app
                                                // handling the scheme, is caught below and reported
                                                // rather than thrown.
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                Prefs.setBoolean(FEEDBACK, activity, true);
                                                getErrorReporter().sendEvent("Feedback", "yes");
                                                activity.startActivity(intent);
                                            } catch (Exception | Error error) {
                                                getErrorReporter().report(error);
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(activity.getResources().getString(AppResources.StringResources.Close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getErrorReporter().sendEvent("Feedback", "no");
                                        }
                                    }
                            );
                    AlertDialog alertDialog = builder.create();
                    // The flag is stored when the dialog is built, so positive, negative or cancel
                    // all suppress future prompts.
                    Prefs.setBoolean(FEEDBACK, activity, true);
                    getErrorReporter().sendEvent("Feedback", "ask");
                    alertDialog.show();
                }
            });
        }
    }

    private final static String FEEDBACK = "feedback";
    private final static String FEEDBACK_COUNT = "feedback_count";

    public static void releaseListeners() {
        // Walks from newest to oldest; if a release removes its own entry, the lower indices still
        // to be visited are unaffected. A failing listener is reported and the rest are still
        // released.
        for (int i = backListeners.size() - 1; i >= 0; --i) {
            try {
                backListeners.get(i).release();
            } catch (Exception error) {
                getErrorReporter().report(error);
            }
        }
    }

    public static int getLevelId() {
        return Prefs.getInt("levelId", activity);
    }

    public static void showScore() {
        int n = 0;
        // Sums level_0 through level_(levelId-1); for example, levelId 3 adds levels 0, 1 and 2,
        // and levelId 0 gives a score of 0.
        for (int i = 0; i < getLevelId(); i++) {
            n += Prefs.getInt("level_" + i, activity);
        }
        updateToast(activity.getString(AppResources.StringResources.score) + String.valueOf(n));
    }

    /**
     * Same sum as showScore, but returned rather than displayed; getLevelId is re-read from Prefs
     * on each loop test.
     */
    public int getTotalScore() {
        int m = 0;
        for (int i = 0; i < getLevelId(); i++) {
            m += getLevelScore(i);
        }
        return m;
    }

    public int getLevelScore(int levelId) {
        return Prefs.getInt("level_" + levelId, getActivity());
    }

    public void onLevelChanged(int levelId) {
    }


    protected GameView createGameView() {
        return null;
    }

    public void createGame(int level) {
    }

    public void restartGame() {
    }

    /**
     * game must already be assigned, since it is dereferenced without a check.
     */
    public void updateGame() {
        game.update();
    }

    public void updateMenu() {
    }

    public String getAppVersion() {
        try {
            // The version name comes from the installed package; an empty string is returned if
            // the package can't be found.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void showAd() {

        getAdNetwork().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is ignored; otherwise the result extra is logged as an AD event
        // whatever the request code.
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("result");
        getErrorReporter().sendEvent("AD", result);
        Log.d("AD", result);
    }

    @Override
    public void onBackPressed() {

        // adControl gets the first chance to consume the back press. Otherwise the most
        // recently added listener handles it, and with no listeners the menu opens.
        if (adControl.onBackPressed()) {
            return;
        }

        try {
            if (backListeners.isEmpty()) {
                openMenuScreen();
            } else {

                backListeners.get(backListeners.size() - 1).handleBack();
            }
        } catch (Throwable error) {
            getErrorReporter().report(error);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The screen size is refreshed first so the menu built below uses the new dimensions. All
        // listeners are released before a fresh pause menu or main menu is opened, the same choice
        // onResume makes.
        updateScreenSize();
        releaseListeners();
        if (isAdReady()) {

            new PauseMenu(this);
        } else {
            openMenuScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int fullscreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(fullscreen, fullscreen);
        rootLayout = new FrameLayout(this);
        // A message view left by an earlier instance belongs to that instance's layout.
        messageView = null;
        setContentView(rootLayout);
        // Assigned before the services and createGameView, so code they run can reach this
        // instance through getActivity.
        activity = this;
        errorReporter = new ErrorReporter();
        installCrashHandler();
        ratesLoader = new RatesLoader();
        soundManager = new SoundManager();
        // The screen size is measured before the game view is created and before any message view
        // is sized.
        updateScreenSize();
        // Subclasses are expected to override createGameView. Index 0 keeps it beneath the
        // message view and the panels.
        gameView = createGameView();
        rootLayout.addView(gameView, 0);
        adControl.onCreate();
    }

    @Override
    protected void onDestroy() {

        adControl.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("Activity", "pause");

        // shutdownNow interrupts running tasks and drops queued ones; runInBackground builds a new
        // pool on its next call.
        shutdownExecutor();
        ticker.interrupt();
        adControl.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Activity", "resume");

        // A ticker left over from an earlier resume is interrupted before being replaced by a new
        // thread.
        if (ticker != null) {
            ticker.interrupt();
        }

        ticker = new GameTimerThread();
        ticker.start();

        // Same test as isAdReady: a ready ad network leads to the pause menu, otherwise the main
        // menu opens.
        if (adNetwork == null || !adNetwork.isReady()) {
            openMenuScreen();
        } else {

            new PauseMenu(this);
        }
        adControl.onResume();
    }

    @Override
    protected void onStart() {

        adControl.onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {

        adControl.onStop();
        super.onStop();
    }

    /**
     * Builds a new MenuScreen on the UI thread on every call and keeps only the latest in the
     * static field.
     */
    public void openMenuScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                menuScreen = new MenuScreen();
            }
        });
    }

    /**
     * False when no ad network has been assigned yet.
     */
    protected boolean isAdReady() {
        return (null != adNetwork) && adNetwork.isReady();
    }

    public void onSettingsChanged() {
    }

    /**
     * Back-press handler pushed onto backListeners: handleBack runs only for the top entry,
     * release runs for every entry during releaseListeners.
     */
    public interface Component {
        void handleBack();

        void release();
    }
}
