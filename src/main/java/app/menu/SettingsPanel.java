/*
 * Builds a modal settings overlay: a darkened full-screen layer that swallows touches, holding a
 * centred square panel with a stretched background, a framed scrolling list and a close button.
 * show must run before addVolumeBar or addVersionLabel, since they fill the list and panel it
 * creates, and it builds the overlay without attaching it anywhere. While shown the panel is a
 * back listener; Back, Close and release all detach the overlay, clear it and unregister.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import app.App;
import app.AppResources;
import app.util.BitmapLoader;

public class SettingsPanel implements App.Component {
    public FrameLayout overlay;
    protected LinearLayout list;
    /**
     * ARGB with alpha 0xdd over black, so the screen behind shows through dimly.
     */
    private int overlayColor = Color.parseColor("#dd000000");
    private FrameLayout panel;
    /**
     * These initialisers run once at construction from the screen size; panelTop and panelLeft are
     * fixed then, from panelHeight and panelSize at that moment. On 1920 by 1080 the panel is 1080
     * square at top 0, left 420.
     */
    protected int panelSize=Math.min(App.getScreenWidth(),App.getScreenHeight());
    protected int panelHeight = panelSize;
    private int panelTop = (App.getScreenHeight()-panelHeight)/2;
    private int panelLeft = (App.getScreenWidth()-panelSize)/2;

    @SuppressLint("RtlHardcoded")
    private void addPanel()
    {
        panel = new FrameLayout(App.getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(panelSize,panelHeight);
        lp.gravity=Gravity.LEFT | Gravity.TOP;
        lp.topMargin = panelTop;
        lp.leftMargin=panelLeft;
        overlay.addView(panel,lp);
        ImageView bg = new ImageView(App.getActivity());
        // The background bitmap is loaded at most 512 pixels per side and stretched over the panel
        // by FIT_XY.
        bg.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), AppResources.DrawableResources.rates_fon,Math.min(512,panelSize),Math.min(512,panelHeight),0));
        bg.setScaleType(ImageView.ScaleType.FIT_XY);
        panel.addView(bg);


    }

    @SuppressLint("RtlHardcoded")
    private void addScrollArea()
    {
        ScrollView scroller = new ScrollView(App.getActivity());
        scroller.setBackgroundResource(AppResources.DrawableResources.frame1);
        scroller.setPadding((int) (panelSize*0.02f),(int) (panelHeight *0.02f),(int) (panelSize*0.02f),(int) (panelHeight *0.02f));
        // The scroller takes 90% by 70% of the panel, 15% from its top and 5% from its left: a
        // 1080 panel gives 972 by 756 at top 162, left 54.
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams((int) (panelSize*0.9f),(int) (panelHeight *0.7f));
        lp1.gravity=Gravity.LEFT | Gravity.TOP;
        lp1.topMargin=(int) (panelHeight * 0.15f);
        lp1.leftMargin=(int) (panelSize * 0.05f);
        panel.addView(scroller,lp1);
        list = new LinearLayout(App.getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(list);
        CloseButton close = new CloseButton();
        panel.addView(close.view,close.layoutParams);
    }

    private void createOverlay()
    {
        overlay = new FrameLayout(App.getActivity());
        overlay.setBackgroundColor(overlayColor);
        overlay.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so nothing under the overlay reacts while
                // it is open.
                return true;
            }
        });
    }
    @Override
    public void handleBack() {
        release();
    }

    @Override
    public void release() {
        // The parent check makes a second release harmless; the listener entry is removed either
        // way.
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if(parent!=null) {
            parent.removeView(overlay);
            overlay.removeAllViews();
        }
        App.getBackListeners().remove(this);

    }

    public void show()
    {
        // Order matters: the panel is added to the overlay and the scroller to the panel.
        createOverlay();
        addPanel();
        addScrollArea();

        App.getBackListeners().add(this);


    }



    @SuppressLint("RtlHardcoded")
    public void addVolumeBar()
    {
        FrameLayout volumeBar = new FrameLayout(App.getActivity());
        volumeBar.setBackgroundResource(AppResources.DrawableResources.strings_fon);
        // Each volume row is a sixth of the panel height.
        list.addView(volumeBar,FrameLayout.LayoutParams.MATCH_PARENT,panelHeight /6);
        SeekBar seek = new SeekBar(App.getActivity());
        seek.setMax(100);
        seek.setProgress((int) (App.getSoundManager().getVolume()*100));
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0..100 maps straight to volume 0..1, e.g. 37 gives 0.37, on every
                // change including mid-drag.
                App.getSoundManager().setVolume(progress/100f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int level=seekBar.getProgress()*10/seekBar.getMax(); // volume level scaled to 0..10
                // Integer division rounds down, so 37 reports as 3/10, and the event is sent only
                // when a drag ends.
                App.getErrorReporter().sendEvent("Settings","All vol="+level+"/10");
            }
        });
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(panelSize /2,FrameLayout.LayoutParams.WRAP_CONTENT);
        slp.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
        // The bar starts at a third of the panel width and spans half of it; the label fills the
        // first third.
        slp.leftMargin=panelSize /3;
        volumeBar.addView(seek,slp);

        LabelView label= new LabelView(App.getActivity());
        label.setText(AppResources.StringResources.volume);
        label.setTextColor(Color.WHITE);

        label.setGravity(Gravity.CENTER);
        label.setPadding(0,3,0,3);
        volumeBar.addView(label,panelSize /3,FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @SuppressLint("RtlHardcoded")
    public void addVersionLabel()
    {
        ShadowTextView version = new ShadowTextView(App.getActivity());
        version.setTextColor(Color.YELLOW);
        // Stays empty if the package lookup fails, leaving a blank label.
        String s="";

        try {
            s=App.getActivity().getString(AppResources.StringResources.version)+":  "+App.getActivity().getApplicationContext().getPackageManager().getPackageInfo(App.getActivity().getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(s);
        version.setGravity(Gravity.CENTER);
        // Centred across half the panel width in its top 12%, above the scroll area, which starts
        // at 15%.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (panelSize*0.5f),(int) (panelHeight*0.12f));
        lp.gravity=Gravity.LEFT | Gravity.TOP;
        lp.topMargin = 0;
        lp.leftMargin=(int) (panelSize*0.25f);
        panel.addView(version,lp);
    }


    class CloseButton extends BaseButton {

        public CloseButton() {
            // Half the panel wide and 15% high, placed 84% down and centred: on a 1080 panel, 540
            // by 162 at top 907, left 270, ending 11 pixels above the bottom.
            super(new Bounds(panelSize / 2, (int) (panelHeight * 0.15f), (int) (panelHeight * 0.84f), panelSize / 4),
                    AppResources.DrawableResources.button_1_fon,
                    AppResources.DrawableResources.button_1_decor,
                    App.getActivity().getString(AppResources.StringResources.Close),
                    null, Color.WHITE,App.getActivity(),MenuScreen.accentColor, MenuScreen.dimColor);
        }

        @Override
        public void onClick() {
            release();
        }
    }

}
