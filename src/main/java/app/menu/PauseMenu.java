/*
 * Shows a resume button on the app's root layout and registers as the one active back listener
 * after releasing whatever was registered before. Resume releases the menu, removing the button
 * and its registration; Back does the same and then finishes the host.
 */
package app.menu;

import android.graphics.Color;

import app.App;
import app.AppResources;

public class PauseMenu implements App.Component {



    private App host;
    private ResumeButton resumeButton;

    public PauseMenu(App host)
    {
        this.host=host;
        resumeButton = new ResumeButton();

        // hide all active components
        for (int i=App.getBackListeners().size()-1;i>=0;i--)
        {
            // Walking from the end keeps the indices valid even when a release call removes its
            // own entry from the list.
            App.getBackListeners().get(i).release();
        }

        // register this menu as an active component
        App.getBackListeners().add(this);


    }

    @Override
    public void handleBack()
    {
        // Back while this menu is shown closes the menu and exits the host.
        release();
        host.finish();
    }

    @Override
    public void release()
    {
        App.getBackListeners().remove(this);
        resumeButton.detach();
    }

    private class ResumeButton extends BaseButton
    {

        public ResumeButton()
        {
            // Height is 14% of the screen height, width three heights, top at 34%, centred
            // horizontally: a 1920 by 1080 screen gives 453 by 151 at top 367, left 733.
            super(new Bounds((int) (App.getScreenHeight()*0.14f)*3,
                            (int) (App.getScreenHeight()*0.14f),
                            (int) (App.getScreenHeight()*0.34f),
                            (int)(App.getScreenWidth()-App.getScreenHeight()*0.14f*3.0f)/2),
                    AppResources.DrawableResources.button_0_fon,
                    AppResources.DrawableResources.button_0_decor,
                    host.getString(AppResources.StringResources.resume), null, Color.WHITE, host,MenuScreen.accentColor, MenuScreen.dimColor);
            App.getRootLayout().addView(view,layoutParams);
        }

        @Override
        public void onClick() {
            release();
        }

        void detach()
        {
            App.getRootLayout().removeView(view);
        }
    }


}
