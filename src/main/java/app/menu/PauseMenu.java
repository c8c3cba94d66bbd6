package app.menu;

import android.graphics.Color;

import app.App;
import app.AppResources;

public class PauseMenu implements App.Component {



    private App host;
    private ResumeButton menu;

    public PauseMenu(App host)
    {
        this.host=host;
        menu = new ResumeButton();

        // hide all active components
        for (int i=App.getComponents().size()-1;i>=0;i--)
        {
            App.getComponents().get(i).hide();
        }

        // register this menu as an active component
        App.getComponents().add(this);


    }

    @Override
    public void pause()
    {
        // Pausing while this menu is shown closes the menu and exits the host.
        hide();
        host.exit();
    }

    @Override
    public void hide()
    {
        App.getComponents().remove(this);
        menu.detach();
    }

    private class ResumeButton extends BaseButton
    {

        public ResumeButton()
        {
            super(new Bounds((int) (App.getWidth()*0.14f)*3,
                            (int) (App.getWidth()*0.14f),
                            (int) (App.getWidth()*0.34f),
                            (int)(App.getHeight()-App.getWidth()*0.14f*3.0f)/2),
                    AppResources.DrawableResources.button_0_fon,
                    AppResources.DrawableResources.button_0_decor,
                    host.getString(AppResources.StringResources.resume), null, Color.WHITE, host,MenuScreen.accentColor, MenuScreen.dimColor);
            // The button attaches itself to the root when it is built, and detach() is the only
            // place that removes it.
            App.getRoot().addView(view,params);
        }

        @Override
        public void onSelect() {
            hide();
        }

        void detach()
        {
            App.getRoot().removeView(view);
        }
    }


}
