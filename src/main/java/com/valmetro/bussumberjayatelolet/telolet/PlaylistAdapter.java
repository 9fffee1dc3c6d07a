/*
 * Feeds a list view from a Playlist. getCount and getItem read the held playlist. getView reuses a
 * recycled row or inflates a one-line text row, then fills it with the track title. setPlaylist
 * swaps the list and makes the attached view redraw.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// A row per track, by title; the current track in bold
final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // The attached list view asks for the count and rows again only after this notification,
        // so without it the old rows would stay on screen.
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // With no playlist there are zero rows, so the list view never asks for a row.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public final AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids follow rows, not tracks, when the playlist
        // changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is always one this adapter inflated from simple_list_item_1, which is a
        // TextView, so the cast holds.
        TextView row = (TextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(getItem(position).getTitle());
        // Normal is set explicitly because a recycled row may still be bold from the row it showed
        // before.
        row.setTypeface(null, position == playlist.getCurrentIndex() ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
