/*
 * Handles a back press by building an overlay from the ready house promotion, with an Exit and a
 * Resume button, or by finishing the activity when no promotion is ready. The constructor
 * registers the screen as a back listener, so a further back press reaches handleBack. handleBack
 * finishes the activity within a second of opening and otherwise calls release. release removes
 * the overlay, when there is one, and unregisters the listener. Resume calls release, while Exit
 * finishes the activity.
 */
package app;

import app.AppResources.DrawableResources;
import app.AppResources.StringResources;
import app.menu.BaseButton;
import app.menu.Bounds;
import app.menu.MenuScreen;

import android.util.Log;

/**
 * Exit screen: it shows the house promotion with Exit and Resume buttons, or closes the activity
 * at once if no promotion is ready.
 */
public class ExitScreen implements App.Component {
    /**
     * The smaller screen side, so the Bounds of both buttons come out the same in portrait and
     * landscape.
     */
    private int screenMin;
    private AdControl.PromotionAd.PromotionView promoView;
    /**
     * Opening time in milliseconds, measured against the clock in handleBack. A press 400 ms after
     * opening gives 400 < 1000 and finishes; one at 1500 ms only releases.
     */
    private long openedAt;

    public ExitScreen() {
        Log.d("ActivityASD", "ExitAPP");
        screenMin = Math.min(App.getScreenWidth(), App.getScreenHeight());
        openedAt = System.currentTimeMillis();

        // Registered before the promotion check, so release() also removes it on the path that
        // finishes the activity.
        App.getBackListeners().add(this);

        if (App.getAdControl().promotion.isReady()) {
            promoView = App.getAdControl().promotion.createView();
            // The buttons add themselves to promoView's overlay, so they must be created after
            // promoView.
            new ExitButton();
            new ResumeButton();
        } else
            App.getActivity().finish();
    }

    @Override
    public void handleBack() {
        // A second back press within one second of opening closes the app. A later press only
        // dismisses the overlay.
        if ((System.currentTimeMillis() - openedAt) < 1000) {
            App.getActivity().finish();
        } else
            release();
    }

    @Override
    public void release() {
        // promoView is null when no promotion was ready.
        if (promoView != null)
            promoView.removeOverlay();
        if (App.getBackListeners() != null)
            App.getBackListeners().remove(this);
    }

    class ResumeButton extends BaseButton {

        public ResumeButton() {
            // The title comes from a string resource, and the icon is null so the decor drawable
            // shows. The Bounds arguments match ExitButton's except the last, which differs by
            // screenMin / 3.
            super(new Bounds(screenMin / 3, screenMin / 6, App.getScreenHeight() / 2 + (screenMin / 6) * 2, App.getScreenWidth() / 2), DrawableResources.button_0_fon, DrawableResources.button_0_decor, App.getActivity().getString(StringResources.resume), null, -1, App.getActivity(), MenuScreen.accentColor, MenuScreen.dimColor);
            promoView.overlay.addView(view, layoutParams);
        }

        @Override
        public void onClick() {
            // Only dismisses the overlay and stops listening for back; the activity keeps running.
            release();
        }
    }

    class ExitButton extends BaseButton {

        public ExitButton() {
            super(new Bounds(screenMin / 3, screenMin / 6, App.getScreenHeight() / 2 + (screenMin / 6) * 2, App.getScreenWidth() / 2 - (screenMin / 3)), DrawableResources.button_0_fon, DrawableResources.button_0_decor, App.getActivity().getString(StringResources.exit), null, -1, App.getActivity(), MenuScreen.accentColor, MenuScreen.dimColor);
            promoView.overlay.addView(view, layoutParams);
        }

        @Override
        public void onClick() {
            // Ends the activity outright, with no call to release first.
            App.getActivity().finish();
        }


    }


}
