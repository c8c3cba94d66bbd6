/*
 * Builds a colour picker view: a ColorButton list on the left and, on the right half, a palette
 * bitmap painted with hue bands and light and dark overlays, with a cross cursor over it. Clicking
 * a button makes it the selected one, restores its saved palette position and tints all buttons.
 * Touching the palette then reads the pixel under the finger, moves the cursor there, writes the
 * colour into the selected button's rgb array and stores the position in Prefs. The selected
 * button, the palette canvas and its cached backing bitmap are shared by these paths, and a button
 * must be clicked before the palette is touched.
 */
package app.menu;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import app.App;
import app.AppResources;
import app.util.BitmapLoader;
import app.util.Prefs;

// графический выбор цвета
// палитра с градиентом и крстиком, пиктограммы с выбранным цветом



public class ColorPicker {

    /**
     * Buttons in construction order; a button's index here is part of its Prefs keys, so changing
     * the order of addButton calls changes which saved positions each button reads.
     */
    public ArrayList<ColorButton> buttons = new ArrayList<>();
    public int width;
    public int height;
    public LinearLayout colorList;
    public FrameLayout root;
    public int itemHeight;
    public int halfWidth;
    public int selectedColor;
    private int cursorSize;
    public int highlightColor = Color.RED;
    ImageView gradientView, cursorView;
    ColorButton selected;
    Canvas canvas;
    /**
     * Backing bitmap of canvas, fetched on the first colour read and reused afterwards; it stays
     * null while the fetch fails.
     */
    Bitmap bitmap;

    public ColorPicker(int width, int height)
    {
        this.width = width;
        this.height = height;
        // The palette gets the rounded-down half and the list the rest: width 601 gives halfWidth
        // 300 and a 301-pixel list.
        halfWidth=width/2;
        root = new FrameLayout(App.getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,height);
        root.setLayoutParams(lp);
        buildLayout(); // create gradientView and cursorView
        createList(width-halfWidth,height);
        setupTouch();
        // Set after the list is built but before any addButton call, which needs it for both the
        // button bounds and the row height; a 300-pixel list gives 100-pixel rows.
        itemHeight=(width-halfWidth)/3;



    }


    // reads the canvas' backing bitmap via reflection
    private Bitmap getBitmap(Canvas canvas)
    {
        // Any Throwable, whether from the reflective lookup or from BitmapLoader.checkBitmap, is
        // logged and turned into null; updateColor then leaves selectedColor as it was and tries
        // again on the next read.
        try
        {
            Field field;
            field = Canvas.class.getDeclaredField("mBitmap");
            field.setAccessible(true);
            Bitmap bitmap = (Bitmap)field.get(canvas);
            BitmapLoader.checkBitmap(bitmap);
            return bitmap;

        }
        catch(Throwable e)
        {
            Log.e("getBitmap", e.toString());
            return null;
        }
    }


    @SuppressLint("RtlHardcoded")
    private void buildLayout()
    {
        FrameLayout palette = new FrameLayout(App.getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(halfWidth,height);
        // The palette sits on the right half; the list's ScrollView, added later without gravity,
        // takes the top-left.
        lp.gravity=Gravity.RIGHT;
        root.addView(palette,lp);
        gradientView = new ImageView(App.getActivity());
        Bitmap bm = BitmapLoader.createBitmap(halfWidth,height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bm);
        // Each gradient starts at canvas x 0 and spans one band width, so with MIRROR tiling every
        // second band runs reversed: for halfWidth 300 the bands read red to magenta, magenta to
        // blue, blue to cyan, cyan to green, green to yellow, yellow to red, a continuous hue
        // sweep.
        drawGradient(0,halfWidth/6,true,Color.RED,Color.MAGENTA);
        drawGradient(halfWidth/6,halfWidth*2/6,true,Color.BLUE,Color.MAGENTA);
        drawGradient(halfWidth*2 /6,halfWidth*3/6,true,Color.BLUE,Color.CYAN);
        drawGradient(halfWidth*3/6,halfWidth*4/6,true,Color.GREEN,Color.CYAN);
        drawGradient(halfWidth*4/6,halfWidth*5/6,true,Color.GREEN,Color.YELLOW);
        drawGradient(halfWidth*5/6,halfWidth*6/6,true,Color.RED,Color.YELLOW);
        // Vertical overlays: the top half fades from white at the top to clear at the middle, and
        // the mirrored second gradient fades from clear at the middle to black at the bottom.
        drawGradient(0,height/2,false,Color.WHITE,Color.TRANSPARENT);
        drawGradient(height/2,height,false,Color.BLACK,Color.TRANSPARENT);
        gradientView.setImageBitmap(bm);
        palette.addView(gradientView,halfWidth,height);
        gradientView.invalidate();
        cursorView= new ImageView(App.getActivity());
        // A fifth of the shorter palette side: 300 by 600 gives 60.
        cursorSize = Math.min(halfWidth,height)/5;
        cursorView.setImageBitmap(BitmapLoader.loadBitmap(App.getActivity(), AppResources.DrawableResources.krestik,cursorSize,cursorSize,0));
        palette.addView(cursorView,cursorSize,cursorSize);
    }

    /**
     * color is kept by reference and overwritten with 0..1 channel values whenever this button is
     * selected and the palette is touched; defaultPosition holds x and y as fractions of the
     * palette size.
     */
    public void addButton(float[] color,int bgPicture, float[] defaultPosition)

    {
        ColorButton cb = new ColorButton(color,bgPicture, defaultPosition);
        colorList.addView(cb.view,width-halfWidth,itemHeight);
    }

    private void drawGradient(int x0, int x1, boolean horizontal, int c0, int c1)
    {
        ShapeDrawable rec = new ShapeDrawable(new RectShape());
        // The gradient runs from the canvas origin over x1-x0 pixels along one axis, not from x0,
        // which is what gives the alternating band directions above.
        Shader shader = new LinearGradient(0,0,horizontal? x1-x0:0, horizontal? 0:x1-x0,new int[]{c0,c1}, null, Shader.TileMode.MIRROR);
        rec.getPaint().setShader(shader);
        rec.getPaint().setStyle(Paint.Style.FILL);
        // horizontal bands span the full height, vertical bands the full palette width
        int left = horizontal ? x0 : 0;
        int top = horizontal ? 0 : x0;
        int right = horizontal ? x1 : halfWidth;
        int bottom = horizontal ? height : x1;


        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setShader(shader);
        // Only this Paint draws; the pixels land in the bitmap behind canvas, which gradientView
        // shows.
        canvas.drawRect(left,top,right,bottom,p);
        Log.d("drawGradient", "x0, y0, x1, y1,"+left+","+top+","+right+","+bottom);


    }


    @SuppressLint("ClickableViewAccessibility")
    private void setupTouch()
    {
        gradientView.setOnTouchListener(new View.OnTouchListener() {
            private void savePosition(int x, int y)
            {
                // Positions are stored as fractions of the palette size under keyPrefix plus the
                // button index, e.g. x 150 on a 300-wide palette stores 0.5; the colour itself
                // goes under keyPrefix alone.
                Prefs.putFloat(selected.keyPrefix+buttons.indexOf(selected)+"_x",gradientView.getContext(), 1.0f*x/halfWidth);
                Prefs.putFloat(selected.keyPrefix+buttons.indexOf(selected)+"_y",gradientView.getContext(), 1.0f*y/height);
                Prefs.setInt(selected.keyPrefix,gradientView.getContext(),selectedColor);

            }

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                // Clamping keeps getPixel and the cursor inside the palette when a drag leaves the
                // view.
                if (x<0) x=0;if (x>=gradientView.getWidth()) x=gradientView.getWidth()-1;
                if (y<0) y=0;if (y>=gradientView.getHeight()) y=gradientView.getHeight()-1;
                // Order matters: moveCursor copies selectedColor into the selected button, so the
                // colour is read first. selected must already be set by onClick before any touch
                // arrives.
                updateColor(x,y);
                moveCursor(x,y);
                savePosition(x,y);
                Log.d("color", "selected color x="+ (x*1.0f/halfWidth)+"   y="+(y*1.0f/height)+"  color="+selectedColor);

                // Consuming the event keeps the following move events coming, so dragging updates
                // the colour continuously.
                return true;
            }


        });

    }

    private void createList(int width, int height)
    {
        ScrollView scroller = new ScrollView(App.getActivity());
        root.addView(scroller,width, height);
        colorList = new LinearLayout(App.getActivity());
        colorList.setOrientation(LinearLayout.VERTICAL);
        scroller.addView(colorList);

    }

    private void updateColor(int x, int y)
    {
        if(bitmap==null)
            bitmap=getBitmap(canvas);
        if(bitmap!=null)
            selectedColor=bitmap.getPixel(x,y);
    }

    @SuppressLint("RtlHardcoded")
    public void moveCursor(int x, int y)
    {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)cursorView.getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // Margins centre the cursor on the point: x 150 with a 60-pixel cursor gives leftMargin
        // 120; near the edges the margin goes negative and part of the cursor hangs outside.
        lp.leftMargin=x-cursorSize/2;
        lp.topMargin=y-cursorSize/2;
        cursorView.setLayoutParams(lp);
        // Channels are divided by 255, so 255 becomes 1.0. This writes into the same array that
        // was passed to addButton.
        selected.rgb[0]=   Color.red(selectedColor)/255.0f;
        selected.rgb[1] =   Color.green(selectedColor)/255.0f;
        selected.rgb[2] =   Color.blue(selectedColor)/255.0f;
    }

    public class ColorButton extends BaseButton
    {
        /**
         * Resource entry name of bgPicture; buttons sharing a picture share the colour key, while
         * their position keys differ by index.
         */
        String keyPrefix;
        float[] rgb;
        float[] defaultPosition;
        public ColorButton(float[] color,int bgPicture, float[] defaultPosition)
        {
            super(new Bounds(ColorPicker.this.width-ColorPicker.this.halfWidth,ColorPicker.this.itemHeight,0,0),
                    AppResources.DrawableResources.button_1_fon,
                    AppResources.DrawableResources.button_1_decor,
                    null,bgPicture,-1,App.getActivity(),
                    MenuScreen.accentColor, MenuScreen.dimColor);
            this.defaultPosition = defaultPosition;
            rgb=color;
            this.bgPicture = bgPicture;
            keyPrefix = App.getActivity().getResources().getResourceEntryName(bgPicture);
            // Self-registration is what gives the button its index in buttons.
            buttons.add(this);

        }

        @Override
        public void onClick() {
            selected=this;
            float[] position = new float[]{
                    Prefs.getFloat(keyPrefix+buttons.indexOf(selected)+"_x",App.getActivity()),
                    Prefs.getFloat(keyPrefix+buttons.indexOf(selected)+"_y",App.getActivity())
            };
            // A stored (0,0) counts as unset and falls back to defaultPosition, so the exact
            // top-left corner is never restored.
            if(position[0]==0 && position[1]==0)
                position=defaultPosition;
            // Fractions become pixels again, e.g. 0.5 of 300 gives 150; the colour is read before
            // moveCursor copies it into rgb.
            updateColor((int) (halfWidth*position[0]),(int) (height*position[1]));
            moveCursor((int) (halfWidth*position[0]),(int) (height*position[1]));
            // Only the selected button gets highlightColor; every other one is reset to the accent
            // colour, multiplied into its icon.
            for (BaseButton b: buttons)
            {
                b.tint=b==selected?highlightColor: MenuScreen.accentColor;
                b.icon.setColorFilter(b.tint, PorterDuff.Mode.MULTIPLY);
            }

            }


        }
    }
