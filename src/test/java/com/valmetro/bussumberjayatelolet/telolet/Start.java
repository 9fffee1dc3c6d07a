/*
 * For each of the two launcher screens in turn, the single test builds the activity, lets AppHost
 * settle and walks the decor view to print what is visible. It then draws that same view into a
 * bitmap of its own size. The text goes to standard output and the PNG to a path relative to the
 * working directory. Nothing is asserted, so the test fails only on an exception.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app: each launcher screen is created, started and resumed in Robolectric, with AppHost
 * playing Android's part; then a PNG of each screen is written under target/ and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws IOException {
        AppHost host = new AppHost();
        for (Class<? extends Activity> screen : new Class[] {Audio112214.class, Gallery79669.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            host.settle();
            View root = activity.getWindow().getDecorView();
            System.out.println("== " + screen.getSimpleName() + " ==");
            print(root);
            // createBitmap throws on a zero width or height, so setup must already have laid out
            // the window.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = "target/" + screen.getSimpleName() + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screen saved as " + file + ")");
        }
    }

    // The texts of the shown views, and a line per photo cell
    private static void print(View view) {
        // Hidden views are skipped together with their whole subtree, whether INVISIBLE or GONE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with empty text prints nothing, since it is neither an ImageView nor a
        // ViewGroup.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView && view.getParent() instanceof android.widget.GridView) {
            System.out.println("[photo " + view.getTag() + " " + view.getWidth() + "x" + view.getHeight()
                    + (((ImageView) view).getDrawable() != null ? ", shown]" : ", empty]"));
        } else if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so lines follow the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
