package com.valmetro.bussumberjayatelolet.telolet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    static AlertDialog createAboutDialog(Context context) {

        String title = context.getString(R.string.about_dialog_title,
                context.getString(R.string.app_name));
        // The same themed wrapper is used to inflate the layout and to create the builder, so the
        // content and the dialog frame share the AboutDialog style.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(wrapper, R.layout.about_dialog, null);

        TextView view = (TextView) layout.findViewById(R.id.app_version);
        if (view != null) {
            // Html.fromHtml renders any markup in the format resource. The version name shown is
            // empty if the package lookup failed.
            view.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getVersionName(context))));
        }

        view = (TextView) layout.findViewById(R.id.app_developer);
        if (view != null) {
            view.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by,
                    "<b>sampledev</b>")));
            // This line is made visible explicitly, so it shows even if the layout starts it
            // hidden.
            view.setVisibility(View.VISIBLE);
        }

        view = (TextView) layout.findViewById(R.id.build_version);
        if (view != null) {
            view.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/336"));
        }

        view = (TextView) layout.findViewById(R.id.copyright);
        if (view != null) {
            view.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View part = layout.findViewById(R.id.about_separator);
        if (part != null) {
            part.setVisibility(View.VISIBLE);
        }

        part = layout.findViewById(R.id.about_andromo);
        if (part != null) {
            part.setVisibility(View.GONE);
        }

        part = layout.findViewById(R.id.andromo_logo);
        if (part != null) {
            part.setVisibility(View.GONE);
        }

        part = layout.findViewById(R.id.andromo_banner);
        if (part != null) {
            part.setVisibility(View.GONE);
        }

        view = (TextView) layout.findViewById(R.id.custom_text);
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        Analytics.isEnabled();
        part = layout.findViewById(R.id.analytics_notice);
        if (part != null) {
            part.setVisibility(View.GONE);
        }

        // A null listener on the OK button means a click only dismisses the dialog.
        return new AlertDialog.Builder(wrapper).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok,
                null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    private static String getVersionName(Context context) {
        // Starts as an empty string, so a NameNotFoundException leaves the caller with an empty
        // string rather than null.
        String appVersion = "";

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return appVersion;
    }
}
