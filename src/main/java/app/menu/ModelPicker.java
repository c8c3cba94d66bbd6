/*
 * Lays out a vertical list of horizontally scrolling rows; each ModelRow adds itself to the
 * picker's view as it is constructed. Each picture is decoded near the size it needs. A matrix
 * then scales it so that its share-sized top-left part fills an itemSize square cell. A click on a
 * picture writes the choice array, saves the index in Prefs and dims every other picture. select
 * can also be called on its own to mark a choice without storing it.
 */
package app.menu;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.App;
import app.util.BitmapLoader;
import app.util.Prefs;

/**
 * Rows of pictures to choose from, itemSize square each. A tap on a picture stores its index in
 * the row's choice array, where the renderer reads it, and saves it under the row's key.
 */
public class ModelPicker {
    public LinearLayout view;
    private App app;
    private int itemSize;

    public ModelPicker(App app, int width, int height, int itemSize)
    {
        this.app = app;
        this.itemSize = itemSize;
        view = new LinearLayout(app);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public class ModelRow {
        private ImageView[] items;

        public ModelRow(int[] pictures, int[] choice, String key)
        {
            this(pictures, choice, key, 1);
        }

        /**
         * share is the part of each picture's width and height that its cell shows.
         */
        public ModelRow(int[] pictures, final int[] choice, final String key, float share)
        {
            HorizontalScrollView row = new HorizontalScrollView(app);
            LinearLayout list = new LinearLayout(app);
            row.addView(list);
            // Each row spans the picker's full width and is itemSize high.
            view.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, itemSize);
            items = new ImageView[pictures.length];
            for (int i = 0; i < pictures.length; i++)
            {
                // Requested at itemSize / share, for example 100 / 0.5 = 200 px, the size at which
                // half the picture fills a 100 px cell. BitmapLoader only halves, so the bitmap
                // may still come out larger.
                Bitmap picture = BitmapLoader.loadBitmap(app, pictures[i], (int) (itemSize / share), (int) (itemSize / share), 0);
                Matrix matrix = new Matrix();
                // Maps the picture's share of each side onto itemSize. A 400 px wide bitmap with
                // share 0.5 gives 100 / 200 = 0.5, so its left 200 px fill the cell.
                matrix.setScale(itemSize / (picture.getWidth() * share), itemSize / (picture.getHeight() * share));
                items[i] = new ImageView(app);
                items[i].setImageBitmap(picture);
                items[i].setScaleType(ImageView.ScaleType.MATRIX);
                items[i].setImageMatrix(matrix);
                // A final copy of i, since the listener must capture a value that doesn't change
                // as the loop goes on.
                final int index = i;
                items[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // choice is an array so the caller holding it sees the new index; only
                        // element 0 is used.
                        choice[0] = index;
                        Prefs.setInt(key, app, index);
                        select(index);
                    }
                });
                list.addView(items[i], itemSize, itemSize);
            }
        }

        /**
         * Marks the picture at index as the chosen one: the others are dimmed.
         */
        public void select(int index)
        {
            for (int i = 0; i < items.length; i++)
                items[i].setAlpha(i == index ? 1f : .4f);
        }
    }
}
