/*
 * Static helpers for the ActionBarSherlock action bar and the options menu. They set the title and
 * the up button, apply a style's background, answer the About item and give the app name.
 * updateActionBarStyle skips a null bar and passes the bar's themed context on to
 * applyActionBarStyle.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

final class ThemeHelper {

    // The app's theme, which styles the action bar
    static int getActionBarStyle(Context context) {
        // Gives the theme resource id from the application info, which is 0 when the manifest sets
        // no theme.
        return context.getApplicationInfo().theme;
    }

    static void setupActionBar(ActionBar actionBar, boolean showUp, String title) {
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(showUp);
    }

    // Gives the action bar the background of the theme's action bar style
    static void applyActionBarStyle(Context context, ActionBar actionBar, int style) {
        // Values are resolved through the theme's actionBarStyle attribute, with style as the
        // default style resource.
        TypedArray a = context.obtainStyledAttributes(null, com.actionbarsherlock.R.styleable.SherlockActionBar,
                com.actionbarsherlock.R.attr.actionBarStyle, style);
        Drawable background = a.getDrawable(com.actionbarsherlock.R.styleable.SherlockActionBar_background);
        // The TypedArray is recycled once the drawable has been read, as the framework requires.
        a.recycle();
        // Without a background in the style, the bar keeps its current one.
        if (background != null) {
            actionBar.setBackgroundDrawable(background);
        }
    }

    static void updateActionBarStyle(ActionBar actionBar, int style) {
        if (actionBar != null) {
            applyActionBarStyle(actionBar.getThemedContext(), actionBar, style);
        }
    }

    // Opens the About dialog (id 0) for the About item of default_options_menu
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            // True tells the caller the item was handled; any other item gives false so the caller
            // can handle it.
            return true;
        }
        return false;
    }

    static String getSourceName(Context context, int style) {
        return context.getString(R.string.app_name);
    }
}
