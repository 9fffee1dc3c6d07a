/*
 * Shows the tracks of one playlist in a list screen and controls their playback through a bound
 * AudioService, with a bound AudioCacheService for downloads and saved progress, and
 * Audio112214_PlaylistManager for loading, saving and expanding the playlist off the screen.
 * Answers from those services come back as broadcasts to three receivers that onStart registers
 * and onStop removes, while the two connection objects fill in audioService and cacheService.
 * Track info is fetched by a background task that onPrepareDialog starts for the progress dialog,
 * and postTrackInfo hands each result to a runnable on uiHandler. Shuffle and repeat modes live in
 * the PREFS_NAME preferences and are pushed to both the local and the service playlist. The static
 * helpers at the end let the listener, receiver and runnable classes built with this activity read
 * and change its package-visible state.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio112214 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Id for the about dialog, which onCreateDialog builds through AboutDialogFactory.
	 */
	private static final int DLG_ABOUT = 0;
	/**
	 * Id for the dialog that lists the fetched track details; onPrepareDialog fills its rows each
	 * time it is shown.
	 */
	static final int DLG_TRACK_INFO = 2;
	/**
	 * Id for the spinner dialog; showing it is what starts a track info fetch, because
	 * onPrepareDialog launches the task for fetchingItem.
	 */
	static final int DLG_GETTING_TRACK_INFO = 3;
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState; the strings are used as they stand, and a changed key makes a saved
	 * bundle read as absent, which yields null, false or 0.
	 */
	private static final String STATE_LIST = "listState";
	private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String STATE_LAST_ERROR_HTML = "LastBad7Html";
	private static final String STATE_TI_SCROLL_POS = "TrackInfoScrollY";
	private static final String STATE_TI_TITLE = "TrackInfoTitle";
	private static final String STATE_TI_ALBUM = "TrackInfoAlbum";
	private static final String STATE_TI_ARTIST = "TrackInfoArtist";
	private static final String STATE_TI_YEAR = "TrackInfoYear";
	private static final String STATE_TI_DESCRIPTION = "TrackInfoDescription";
	private static final String STATE_SHOUTCAST_METADATA = "TrackInfoShoutcast";
	/**
	 * Holds progressPending, so a refresh spinner asked for before the menu existed is still shown
	 * after recreation.
	 */
	private static final String STATE_REFRESHING = "StartProgressWhenActionReady";
	/**
	 * Holds needRefreshAction, which decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private static final String STATE_CAN_REFRESH = "NeedRefreshAction";
	private static final String STATE_CAN_EXPAND = "PlaylistIsExpandable";
	private static final String STATE_STATUS_DISPLAY = "StatusText";
    /**
     * Shared by every instance of this screen; onCreate asks it for the action bar title.
     */
    private static ListHelper sHelper = new ListHelper();
    private static boolean sEnabled = true;

    /**
     * Group ids for context menu items; onCreateContextMenu stores the list position as the item
     * id and the action as the group id, and onContextItemSelected switches on the group id.
     */
    private static final int CONTEXT_RINGTONE_ID = 1;
    private static final int CONTEXT_NOTIFICATION_SOUND_ID = 2;
    private static final int CONTEXT_ALARM_SOUND_ID = 3;
    private static final int CONTEXT_SHARE_ID = 4;
    private static final int CONTEXT_VIEW_TRACK_INFO_ID = 6;
    private static final int CONTEXT_DOWNLOAD_PLAY_ID = 11;
    private static final int CONTEXT_DOWNLOAD_ID = 12;
    private static final int CONTEXT_DELETE_DOWNLOAD_ID = 13;
    private static final int CONTEXT_PLAY_ID = 14;
    private static final int CONTEXT_PLAY_FULL_ID = 15;
    private static final int CONTEXT_PAUSE_ID = 16;
    private static final int CONTEXT_STOP_ID = 17;
    private static final int CONTEXT_RESET_ID = 18;
    private static final int CONTEXT_DELETE_TRACK_ID = 19;

	/**
	 * Text color for the track title; onCreate passes it through the short-form check before
	 * Color.parseColor.
	 */
	private static final String COLOR_GRAY = "#bebebe";
	/**
	 * Name given to every playlist this screen builds, both the empty one in onCreate and the one
	 * handed to the manager in expandPlaylist.
	 */
	private static final String PLAYLIST = "Audio112214/playlist_564040_450419_112214";
	/**
	 * File name sent to the playlist manager for load, save and expand, so all three work on the
	 * same stored file.
	 */
	private static final String JSON_FILENAME = "Audio112214_playlist.json";
	/**
	 * Preferences file for the shuffle and repeat modes, each stored as an enum name() string and
	 * read back with valueOf.
	 */
	private static final String PREFS_NAME = "com.valmetro.bussumberjayatelolet.telolet.AudioActivity";
	private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_PREF = "REPEAT_MODE";

	/**
	 * Stays -1 until onCreate resolves it once through ThemeHelper; onStart and the share fallback
	 * text reuse the resolved value.
	 */
	int actionBarStyle;
	/**
	 * True when a saved playlist exists; it makes onStop save the playlist and onRestart reload or
	 * re-expand it.
	 */
	private boolean playlistExpandable;
	/**
	 * Null until onCreateOptionsMenu keeps the refresh item; while null, showRefreshProgress can
	 * only record progressPending.
	 */
	private MenuItem refreshMenuItem;
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner is requested before refreshMenuItem exists; onCreateOptionsMenu
	 * replays it, and showing or hiding the spinner clears it.
	 */
	private boolean progressPending;
	/**
	 * Drives the blinking of the current time view; startBlinking and stopBlinking use its
	 * handler, runnable and running flag.
	 */
	ProgressHider progressHider;
	/**
	 * When true, the next populateList may start track 0 if the service is busy with another
	 * playlist; populateList clears it after checking.
	 */
	boolean needsListRefresh;
	Playlist playlist;
	/**
	 * List view state from onRestoreInstanceState, applied once in onResume and then cleared so
	 * later resumes keep the user's scroll.
	 */
	private Parcelable listState;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause, so it is true only between a
	 * configuration-change hand-off and the next pause.
	 */
	private boolean retainingInstance;
	private ImageView backgroundImage;
	/**
	 * Restored from the bundle; while true, onPrepareDialog fills the info rows and onCreate loads
	 * the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the track info view, read from its scroll view in onSaveInstanceState and
	 * restored from the bundle in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated in onCreateDialog for DLG_TRACK_INFO and null before that; onPrepareDialog and
	 * onSaveInstanceState both check it.
	 */
	private View trackInfoView;
	/**
	 * Track info strings, filled by applyTrackInfo; a null or empty value hides the whole row
	 * (heading, line and text) in the info dialog.
	 */
	String trackInfoTitle;
	/**
	 * Last text passed to setTrackTitle; saved so onCreate can put it back on the title view after
	 * recreation.
	 */
	String statusText;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Created with the activity, so runnables posted here from a fetch task run on the thread that
	 * built the activity.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Item whose info is being fetched; saved as a Parcelable so a recreated screen knows a fetch
	 * was pending.
	 */
	AudioItem fetchingItem;
	/**
	 * Volatile so a value written on a task thread is seen by differsFromLastHtml on the UI
	 * thread; a live item whose path equals it gets empty info without a new fetch.
	 */
	volatile String lastBad7Html;
	private ServiceConnection playerConnection = new PlaybackServiceConnection(this);
	/**
	 * Together with bindRequested, keeps onStart from binding twice and tells onStop whether
	 * unbindService is needed.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Each receiver is null while unregistered; onStart registers it only when null, and onStop
	 * unregisters it and sets it back to null.
	 */
	private Audio112214$AudioServiceReceiver audioReceiver;
	private Audio112214$SetRingtoneReceiver ringtoneReceiver;
	private Audio112214$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Feature switches checked both when the context menu is built and when an item is chosen, so
	 * an item is never acted on while its switch is off.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of setting up its provider.
	 */
	private boolean shareMenuEnabled = true;
	boolean timeHidden = false;
	/**
	 * Stays -1 until onCreate reads the display rotation.
	 */
	private int lastRotation = -1;
	/**
	 * Added to a list position to get a playlist index; with an offset of 10, row 3 maps to index
	 * 13, and with 0 the two are equal.
	 */
	private int pageOffset;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Running track info task, cancelled in onDestroy; postTrackInfo and clearInfoTask set it to
	 * null once a result arrives.
	 */
	Loadable infoTask;
	AudioCacheStore loadTask;
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * Null until cacheConnection sets it; download, delete and reset fall back to service intents
	 * or do nothing while it is null.
	 */
	AudioCacheService cacheService;
	/**
	 * Holds what bindService returned, so onStop unbinds only a binding that was actually made.
	 */
	boolean cacheServiceBound;
	/**
	 * Refreshed from PodcastPreferences in every onStart.
	 */
	private PlayerMode streamMode = PlayerMode.STREAM;
	/**
	 * One toast reused for every status message, so a new message replaces the one on screen
	 * instead of queueing behind it.
	 */
	private Toast statusToast = null;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private MetadataTask metadataTask;
	/**
	 * Null until the playback connection sets it; most methods copy it to a local and check for
	 * null before each use.
	 */
	AudioService audioService;

	/**
	 * Builds the helpers that need this activity; timeUpdater is declared further down but is set
	 * here, before any lifecycle call can post it.
	 */
	public Audio112214() {
		actionBarStyle = -1;
		progressPending = false;
		serviceConnected = false;
		bindRequested = false;
		needsListRefresh = false;
		streamMode = PlayerMode.STREAM;
		statusToast = null;
        progressHider = new ProgressHider(new BlinkRunnable(this));
        timeUpdater = new ProgressUpdater(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflates the playback controls into the stub; NO_ID as the inflated id keeps the id the
        // controls layout gives its root view.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View widget = stub.inflate();
            // With nothing inflated the stub is hidden, and the control lookups below find nothing
            // and skip their listeners.
            if (widget == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView tv = (TextView) widget.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        final String color = COLOR_GRAY;
                        String normalized = null;
                        if (color.charAt(0) == '#') {
                            // Expand short forms like #rgb to #rrggbb
                            switch (color.length()) {
                                // The short form doubles each digit: "#abc" becomes "#aabbcc" and
                                // "#fabc" becomes "#ffaabbcc"; a seven-character value such as
                                // COLOR_GRAY matches neither case, so normalized stays null and
                                // the original string is parsed.
                                case 4:
                                case 5:
                                    normalized = "#";
                                    for (int i = 1; i < color.length(); i++) {
                                        final char c = color.charAt(i);
                                        normalized += c;
                                        normalized += c;
                                    }
                                    break;
                            }
                        }
                        else {
                            normalized = color;
                        }
                        // Color.parseColor throws IllegalArgumentException on a string it cannot
                        // read; the catch below keeps the layout's text color in that case.
                        tv.setTextColor(Color.parseColor(normalized != null ? normalized : color));
                    }
                    catch (IllegalArgumentException ex) {
                        // Ignore
                    }
                }
            }
        }
        // Buttons are cached in fields because updatePlayPauseButtons toggles their visibility
        // later; each null check allows a layout without that control.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Resolved only once, so a style already set is not looked up again.
        if (actionBarStyle == -1) {
            actionBarStyle = ThemeHelper.getActionBarStyle(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
           ThemeHelper.setupActionBar(ab, false, sHelper.getTitle(this, "list"));
		   ThemeHelper.applyActionBarStyle(this, ab, actionBarStyle);
        }

        ListView listView = getListView();
        // Registering the list makes a long press call onCreateContextMenu with the row position.
        registerForContextMenu(listView);

        // True when the saved bundle carried an unfinished fetch; it forces a playlist load with
        // max age 0, the same as a showing info dialog.
        boolean pendingInfo = false;

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio112214_background_image);
        }
        View view2 = findViewById(R.id.background_frosting);
        if (view2 != null) {
            // Tints the frosting layer over the background image with a fixed color.
            view2.setBackgroundColor(0x7F333333);
        }

        // Restores the fields onSaveInstanceState wrote; a key that was never written reads as
        // null, false or 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            lastBad7Html = savedInstanceState.getString(STATE_LAST_ERROR_HTML);
            fetchingItem = savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (fetchingItem != null) {
                pendingInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TI_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TI_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TI_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TI_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_SHOUTCAST_METADATA);
            trackInfoDescription = savedInstanceState.getString(STATE_TI_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TI_SCROLL_POS, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_DISPLAY);
            if (statusText != null) {
                // Puts the saved status text back on the title view, which setTrackTitle finds on
                // first use.
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(STATE_REFRESHING);
            needRefreshAction = savedInstanceState.getBoolean(STATE_CAN_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(STATE_CAN_EXPAND);
        }
        // Cleared here so the populateList call below cannot start track 0 for a freshly built
        // screen.
        needsListRefresh = false;

        // If the manager is idle, a saved playlist is loaded through the manager and arrives by
        // broadcast, while without one an empty playlist is built here and shown at once; if the
        // manager is busy, its broadcast will deliver the list, so only the flags are set and the
        // spinner is shown during an expand.
        if (!Audio112214_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.hasSavedPlaylist(this);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age is 0 when track info is showing or pending and DateUtils.DAY_IN_MILLIS
                // (86,400,000 ms) otherwise; the value is sent as MAX_AGE_MILLISECS.
                loadPlaylist(showingTrackInfo || pendingInfo ? 0 : DateUtils.DAY_IN_MILLIS);
            }
            else {
                playlist = new PlaylistBuilder(this).withName(PLAYLIST).withContext(this).withUpdateMode(UpdateMode.AUTOMATIC)
                        .withPlayOrder(getPlaylistMode()).withRepeatMode(getRepeatMode()).withOwner(getClass().getName()).build();
                populateList(listView);
            }
        }
        else {
            // On recreation these flags were already restored from the bundle, so they are
            // recomputed only on a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.hasSavedPlaylist(this);
                needRefreshAction = playlistExpandable;
            }
            if (Audio112214_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        AnalyticsHelper.trackActivity(this);

        // Records the rotation at creation time in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu only for a row whose offset index is valid in the playlist; each
     * item carries the row position as its item id so onContextItemSelected can map it back.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = mi.position + pageOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            // The track info entry is offered only when the row has an item; otherwise the header
            // falls back to a generic title.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_VIEW_TRACK_INFO_ID, mi.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs telephony; isPhoneCapable counts a missing TelephonyManager
            // as capable.
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(CONTEXT_RINGTONE_ID, mi.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_NOTIFICATION_SOUND_ID, mi.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_ALARM_SOUND_ID, mi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_SHARE_ID, mi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Inflates the list menu and then the default menu into the same Menu; the share provider gets
     * its intent now, so its text reflects the track playing when the menu was built.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    sap.setShareIntent(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        mi.inflate(R.menu.default_options_menu, menu);
        // Keeps the refresh item only when the screen can refresh, and replays a spinner request
        // made before the item existed.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The platform calls this once per dialog id and calls onPrepareDialog on every later show, so
     * anything that must happen per showing lives there.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg;
        switch (id) {
            case DLG_GETTING_TRACK_INFO:
			ProgressDialog pd = new ProgressDialog(this);
			dlg = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TaskCancelListener(this));
			break;
		case DLG_TRACK_INFO:
			// Kept in a field because onPrepareDialog fills this view and onSaveInstanceState
			// reads its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                    .setOnCancelListener(new CancelListener(this))
                    .create();
			break;
		case DLG_ABOUT:
			dlg = AboutDialogFactory.createAboutDialog(this);
			break;
		default:
			dlg = super.onCreateDialog(id);
        }
		return dlg;
	}

    /**
     * Cancels the info fetch so it cannot post into a destroyed screen, drops the service and item
     * references, and removes both drawables from the background image so the view no longer holds
     * them.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        fetchingItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Converts the row position to a playlist index with pageOffset; a negative index plays
     * nothing.
     */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = pageOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * A true result stops handling here; otherwise the item goes on to ThemeHelper and then the
     * superclass, which the shuffle cases always allow even after changing the mode.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        AudioService service;
		switch (item.getItemId()) {
            case R.id.refresh:
                saveListPosition();
                // The list position is saved first so the screen can scroll back to the same row
                // once the expanded playlist replaces the current one.
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.stop:
                service = audioService;
                if (service != null) {
                    Intent intent = new Intent(service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            // The repeat entries report the item as handled only when a local playlist exists to
            // receive the mode.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                else {
                    result = false;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                else {
                    result = false;
                }
                break;
            // Scrolls to the playing row only when the service has a track from this playlist; a
            // current index of 5 with offset 0 selects row 5, and every other case shows the
            // no-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService s = audioService;
                    if (s != null && s.hasCurrentTrack() && isPlayingFromPlaylist()) {
                        getListView().setSelection(playlist.getCurrentIndex() - pageOffset);
                        result = true;
                        break;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position on every pause, so the position stored in preferences is the last
     * one the user saw.
     */
    @Override
	protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

    /**
     * For the spinner dialog this starts the fetch that suits the item: a task on the path for a
     * live source, a metadata task on an opened asset for an asset, or a playlist load task on the
     * path otherwise. Each path ends in a posted runnable, either from the task's handler or
     * directly from here.
     */
    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
        TextView tv;
		switch (id) {
            case DLG_GETTING_TRACK_INFO:
                AudioItem item = fetchingItem;
                if (item != null) {
                    if (item.getSource().isLive()) {
                        // A live item whose path equals lastBad7Html, or whose path is null, skips
                        // the network task and gets empty info right away.
                        if (differsFromLastHtml(item.getPath())) {
                            fetchingItem = item;
                            TrackInfoHandler handler = new TrackInfoHandler(this, item);
                            SaveTask task = new SaveTask(handler);
                            infoTask = task;
                            task.execute(item.getPath());
                        }
                        else {
                            postTrackInfo(item, TrackInfo.empty());
                        }
                    }
                    else {
                        fetchingItem = item;
                        MetadataResultHandler handler = new MetadataResultHandler(this, item);
                        // Asset paths are relative to the playlist folder; a folder "audio" and a
                        // path "a.mp3" open "audio/a.mp3", while a null or empty folder leaves the
                        // path alone.
                        if (item.isAsset()) {
                            MetadataTask task = new MetadataTask(handler);
                            infoTask = task;
                            try {
                                String path = item.getPath();
                                String folder = playlist.getFolderPath();
                                if (folder != null && !"".equals(folder)) {
                                    path = folder + "/" + path;
                                }
                                AssetFileDescriptor afd = getAssets().openFd(path);
                                task.execute(afd);
                            }
                            catch (IOException ex) {
                                ex.printStackTrace();
                                infoTask = null;
                                fetchingItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new MetadataFallbackRunnable(this, item));
                                }
                            }
                        }
                        else {
                            PlaylistLoadTask task = new PlaylistLoadTask(handler);
                            infoTask = task;
                            task.execute(item.getPath());
                        }
                    }
                }
                else {
                    if (uiHandler != null) {
                        uiHandler.post(new TrackInfoErrorRunnable(this));
                    }
                }
                break;
            case DLG_TRACK_INFO:
                // Each optional row (heading, rule line and text) is shown only when its string is
                // non-empty and hidden all together otherwise; only the title row is always shown,
                // with a placeholder when empty.
                if (showingTrackInfo && trackInfoView != null) {
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        }
                        else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            // Posted to the scroll view so the saved offset is applied after the
                            // current pass, once the new description text has been set.
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollToRunnable(this, sv));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
        }
	}

    /**
     * Checks the submenu entries that match the stored modes; a stored "ONE_TRACK" repeat mode
     * checks repeat_mode_single, and any mode outside the three known cases checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                item = sub.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                default:
                    id = R.id.repeat_mode_off;
                }
                item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only a screen with a saved playlist reacts: a manager status of EXPANDED triggers a fresh
     * expand, SAVED reloads the file with a one-day max age, and any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.notifyRestart();
            LoadError status = Audio112214_PlaylistManager.readStatus(this);
            if (status == LoadError.EXPANDED) {
                expandPlaylist();
            }
            else if (status == LoadError.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    /**
     * Keeps the list state for onResume, which runs after this and restores it once the adapter is
     * in place.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(STATE_LIST);
	}

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    /**
     * Flags the configuration-change hand-off; onPause clears it again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    /**
     * Saves the list state and the track info fields; the fetching item is written only when a
     * fetch is pending, so its key is absent otherwise and onCreate reads null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(STATE_LIST, listState);
		if (fetchingItem != null) {
			outState.putParcelable(STATE_GETTING_TRACK_INFO, fetchingItem);
		}
		outState.putString(STATE_LAST_ERROR_HTML, lastBad7Html);
		outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is refreshed only while the info dialog is up; otherwise the key is
		// not written and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(STATE_TI_SCROLL_POS, trackInfoScrollY);
			}
		}
		outState.putString(STATE_TI_TITLE, trackInfoTitle);
		outState.putString(STATE_TI_ALBUM, trackInfoAlbum);
		outState.putString(STATE_TI_ARTIST, trackInfoArtist);
		outState.putString(STATE_TI_YEAR, trackInfoYear);
		outState.putString(STATE_SHOUTCAST_METADATA, trackInfoShoutcast);
		outState.putString(STATE_TI_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(STATE_REFRESHING, progressPending);
		outState.putBoolean(STATE_CAN_REFRESH, needRefreshAction);
		outState.putBoolean(STATE_CAN_EXPAND, playlistExpandable);
        outState.putString(STATE_STATUS_DISPLAY, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

		ActivityHooks.onStart(this);

        ThemeHelper.updateActionBarStyle(getSupportActionBar(), actionBarStyle);

		// Read these out of the prefs file
        streamMode = PodcastPreferences.getPlayerMode(this);

		// The bind sends the START action with player type 0; bindRequested is set before binding
		// so a second onStart before the connection arrives does not bind again.
		if (!serviceConnected && !bindRequested) {
			// Bind to the playback service so we can get updates
			bindRequested = true;
			Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheServiceBound) {
			// bindService returns whether the binding was made; storing that keeps onStop from
			// unbinding a connection that never existed.
			cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

        // The three filters cover playback state, ringtone results and playlist manager results;
        // each receiver is built and registered only when its field is null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.valmetro.bussumberjayatelolet.telolet.broadcast.STATE_CHANGED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.broadcast.POSITION_CHANGED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.broadcast.TRACK_CHANGED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio112214$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio112214$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio112214$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                AudioCacheService.registerLocalReceiver(this, playlistReceiver, filter);
            }
        }

		// Syncs the seek bar, time labels and play or pause button with whatever the service is
		// doing now.
		updatePlaybackControls();
    }

    /**
     * The item id is the row position set in onCreateContextMenu, and -1 means no position, which
     * goes to the superclass; a group this switch does not know also goes to the superclass, while
     * every known group reports true even when its action did nothing.
     */
    @Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean result;
		int id = aItem.getItemId();
		if (id != -1) {
			// Take the page offset into account when finding the AudioItem
			int index = pageOffset + id;
			switch (aItem.getGroupId()) {
			case CONTEXT_RINGTONE_ID:
                if (ringtoneEnabled) {
                    setRingtoneForItem(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case CONTEXT_NOTIFICATION_SOUND_ID:
                if (notificationEnabled) {
                    setRingtoneForItem(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case CONTEXT_ALARM_SOUND_ID:
                if (alarmEnabled) {
                    setRingtoneForItem(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Shares a description of the chosen item; when describeTrack gives an empty string,
            // the text names the source through ThemeHelper instead.
            case CONTEXT_SHARE_ID:
                if (shareEnabled) {
                    Intent share = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(index);
                        if (item != null) {
                            String message = describeTrack(item);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to, ThemeHelper.getSourceName(this, actionBarStyle));
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            // Records the item and shows the spinner; onPrepareDialog for that dialog starts the
            // actual fetch.
            case CONTEXT_VIEW_TRACK_INFO_ID:
                AudioItem item = null;
                if (playlist != null) {
                    item = playlist.getItem(index);
                    if (item != null) {
                        fetchingItem = item;
                        showDialog(DLG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Live or non-downloadable items are skipped; a bound cache service is called
            // directly, otherwise a DOWNLOAD intent with the same path and autoplay flag starts
            // the service.
            case CONTEXT_DOWNLOAD_PLAY_ID:
                if (playlist != null) {
                    item = playlist.getItem(index);
                    if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.download(item.getPath(), false, true);
                        }
                        else {
                            Context context = getApplicationContext();
                            Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", item.getPath());
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            // Same as download-and-play, but with autoplay off in both the direct call and the
            // intent.
            case CONTEXT_DOWNLOAD_ID:
                if (playlist != null) {
                    item = playlist.getItem(index);
                    if (item != null && item.isDownloadable() && !item.getSource().isLive()) {
                        if (cacheService != null) {
                            cacheService.download(item.getPath(), false, false);
                        }
                        else {
                            Context context = getApplicationContext();
                            Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", item.getPath());
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; with no binding nothing is sent.
            case CONTEXT_DELETE_DOWNLOAD_ID:
                if (playlist != null && cacheService != null) {
                    item = playlist.getItem(index);
                    if (item != null) {
                        cacheService.cancelDownload(item.getPath());
                    }
                }
                break;
            case CONTEXT_PLAY_ID:
                playTrack(index);
                break;
            case CONTEXT_PLAY_FULL_ID:
                playTrack(index);
                break;
            // Pause, stop and reset act on the service only when it is playing this playlist at
            // this very index, so a long press on another row never touches the playing track.
            case CONTEXT_PAUSE_ID:
                AudioService s = audioService;
                if (s != null && playlist != null ) {
                    boolean playing = playlist.isCurrentPlaylist(s.getPlaylist()) && playlist.isPlayingIndex(index);
                    if (playing) {
                        s.resetTrack();
                        s.setAutoAdvance(false);
                        Intent pause = new Intent(s.getPauseAction(), null, this, s.getClass());
                        startService(pause);
                    }
                }
                break;
            case CONTEXT_STOP_ID:
                s = audioService;
                if (s != null && playlist != null ) {
                    boolean playing = playlist.isCurrentPlaylist(s.getPlaylist()) && playlist.isPlayingIndex(index);
                    if (playing) {
                        s.resetTrack();
                        s.setAutoAdvance(false);
                        Intent pause = new Intent(s.getStopAction(), null, this, s.getClass());
                        startService(pause);
                    }
                }
                break;
            // For the playing track the service seeks to 0 and the stored progress is zeroed; for
            // any other track only the stored progress is zeroed; the adapter is then told to
            // redraw so the row shows the change.
            case CONTEXT_RESET_ID:
                s = audioService;
                if (s != null && playlist != null ) {
                    boolean playing = playlist.isCurrentPlaylist(s.getPlaylist()) && playlist.isPlayingIndex(index);
                    if (playing) {
                        s.resetTrack();
                        s.setAutoAdvance(false);
                        s.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getTrackKey(index), 0);
                        }
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else if (cacheService != null) {
                        cacheService.setProgress(playlist.getTrackKey(index), 0);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound service when there is one, or through a
            // DELETE intent otherwise.
            case CONTEXT_DELETE_TRACK_ID:
                if (playlist != null) {
                    item = playlist.getItem(index);
                    if (item != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(item.getPath());
                        }
                        else {
                            Context context = getApplicationContext();
                            Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.AudioCache.action.DELETE", null, context, AudioCacheService.class);
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.FROM_URI", item.getPath());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
				result = super.onContextItemSelected(aItem);
				return result;
			}
			result = true;
		}
		else {
			result = super.onContextItemSelected(aItem);
		}
		return result;
	}

    /**
     * Saves the playlist unless the manager is already saving or expanding, cancels the metadata
     * task, releases both bindings and all three receivers, drops cached views and hides the
     * refresh spinner.
     */
    @Override
	protected void onStop() {
		super.onStop();
        if (playlistExpandable && !Audio112214_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		// bindRequested counts as bound because bindService was already called even if the
		// connection callback has not run yet.
		if (serviceConnected || bindRequested) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
        }
		if (cacheServiceBound) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
		}
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
		// Dropping these views makes the next updatePlaybackControls and setTrackTitle look them
		// up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

    @Override
	protected void onUserLeaveHint() {
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the playback control buttons and the shuffle and repeat indicators; the button
     * actions reach the service as intents built from its own action names and class.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent;
            int viewId = v.getId();
            // Play hands the service the local playlist and starts it at the playlist's current
            // index, or at 0 when there is no playlist.
            if (viewId == R.id.play) {
                AudioService s = audioService;
                if (s != null) {
                    s.setPlaylist(playlist);
                    s.resetTrack();
                    intent = new Intent(s.getPlayAction(), null, this, s.getClass());
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                AudioService s = audioService;
                if (s != null) {
                    intent = new Intent(s.getPauseAction(), null, this, s.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                AudioService s = audioService;
                if (s != null) {
                    intent = new Intent(s.getStopAction(), null, this, s.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // isPlayingFromPlaylist is true only with a non-null service, so s is set here;
                // while the service plays something else, only the local selection moves and the
                // list is redrawn.
                if (isPlayingFromPlaylist()) {
                    AudioService s = audioService;
                    intent = new Intent(s.getPrevAction(), null, this, s.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    AudioService s = audioService;
                    intent = new Intent(s.getNextAction(), null, this, s.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // The shuffle indicator toggles between SEQUENTIAL and SHUFFLE, and any mode other
                // than SEQUENTIAL switches to SEQUENTIAL.
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // The repeat indicator cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                // toasting the new state each time.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
         }
    }

    /**
     * A null path always reads as not different, so a live item without a path gets empty info
     * instead of a fetch.
     */
    private boolean differsFromLastHtml(String html) {
        return html != null && !html.equals(lastBad7Html);
    }

    /**
     * Builds "Title (Artist, Album, Year)" leaving out empty parts, adds the path for file-based
     * items and wraps the result in the listening_to string; title T, no artist, album A and year
     * Y give "T (A, Y)". With no title the path alone is used, and with neither the result is the
     * empty string, not a wrapped one.
     */
    private String describeTrack(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result != null && result.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    result += " (";
                    if (hasArtist) {
                        result += artist;
                        if (hasAlbum) {
                            result += ", " + album;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        result += album;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        result += year;
                    }
                    result += ")";
                }
                if (item.isFileBased()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getPath();
                }
            }
            else {
                String path = item.getPath();
                if (path != null && path.length() > 0) {
                    result = item.getPath();
                }
                else {
                    result = "";
                }
            }
        }
        return result.length() > 0 ? getString(R.string.listening_to, result) : "";
    }

    /**
     * Sends the item to SetRingtoneService only when external storage is mounted, the source is
     * not live and, for a ringtone, the device has telephony; every refusal shows a toast naming
     * the sound type. The service answers through ringtoneReceiver.
     */
    private void setRingtoneForItem(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    // getTypeLabel throws for any type outside the three RingtoneManager
                    // constants, which are the only ones passed here.
                    if (item.getSource().isLive()) {
                        String message = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.AUDIO_FOLDER", playlist.getFolderPath());
                            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String message = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load JSON_FILENAME with the given max age; the result arrives
     * as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.LOAD", null, this, Audio112214_PlaylistManager.class);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME", JSON_FILENAME);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Creates the adapter once and only swaps its playlist afterwards, restores the row and pixel
     * offset saved by saveListPosition, then may start track 0 if a refresh was requested while
     * the service plays or pauses a different playlist.
     */
    private void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (needsListRefresh && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isCurrentPlaylist(audioService.getPlaylist());
                if ((audioService.isActive() || audioService.isPaused()) && !isSamePlaylist) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * A null TelephonyManager counts as capable, so only a known PHONE_TYPE_NONE hides the
     * ringtone option.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's current title, unless it is the no_track placeholder, and adds the
     * path for file-based items; with no current track in the service it describes the playlist's
     * current item, and an empty result falls back to naming the source.
     */
    private Intent createShareIntent() {
        String text = "";
        AudioService s = audioService;
        if (s != null && s.hasCurrentTrack()) {
            String title = s.getCurrentTitle();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = s.getCurrentItem();
            if (item != null && item.isFileBased()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getPath();
            }
        }
        else {
            // Without a current track in the service, describe the playlist's current item
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                text = describeTrack(item);
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeHelper.getSourceName(this, actionBarStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * With the refresh item present the spinner shows at once; otherwise progressPending makes
     * onCreateOptionsMenu show it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Clearing progressPending as well means a menu built later will not bring back a spinner that
     * was already hidden.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Built in the constructor with this activity; updatePlaybackControls posts it on the seek bar
     * one second later while the service is playing.
     */
    Runnable timeUpdater;

    /**
     * The seek bar is enabled only while the service plays from this playlist; a position or
     * duration of -1 shows "0:00", the seek listener is reinstalled and the play or pause button
     * is synced on each call.
     */
    final void updatePlaybackControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            AudioService s = audioService;
            if (s == null || !isPlayingFromPlaylist()) {
                seekBar.setEnabled(false);
            }
            else {
                seekBar.setEnabled(true);
                if (s.hasCurrentTrack()) {
                    seekBar.setMax(s.getDuration());
                    // The title is refreshed only when no title view is cached, which is why
                    // playTrack sets trackTitleView to null before calling this.
                    if (trackTitleView == null) {
                        setTrackTitle(s.getCurrentTitle());
                    }
                    int position = s.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = s.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    // One update is posted per call while playing, one second ahead.
                    if (s.isPlaying()) {
                        final long delayMillis = 1000;
                        seekBar.postDelayed(timeUpdater, delayMillis);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekChangeListener(this));

                updatePlayPauseButtons(s.isPlaying());
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels and throws IllegalArgumentException for
     * any other value.
     */
    String getTypeLabel(int type) {
        String label;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            label = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            label = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            label = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * Exactly one of the two buttons is visible: pause only while the service plays this playlist,
     * play in every other case.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean switchTo = playing && isPlayingFromPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (switchTo) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (switchTo) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Publishes the playlist to the manager through its static setter before sending SAVE, so the
     * save has a list to write.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.SAVE", null, this, Audio112214_PlaylistManager.class);
        intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME", JSON_FILENAME);
        Audio112214_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stores the first visible row and its child's top edge in pixels, which is negative when the
     * row is partly scrolled off; with no children the top is 0. The playlist's state name and
     * current index go into the same preferences, and commit writes them before returning.
     */
    private void saveListPosition() {
        int first = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int pos = v == null ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", first);
                editor.putInt("listTop", pos);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
        if (image != null) {
            switch (mode) {
            case SEQUENTIAL:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Sets the order on the local and the service playlist, reshuffling each once; when they are
     * the same object only the local reshuffle runs, so the list is not shuffled twice. The mode
     * is then stored and optionally toasted.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        // Set the mode in the local playlist
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.reshuffle();
            }
        }
        // Set the mode in the service playlist, if there is one
        Playlist sp = null;
        AudioService service = audioService;
        if (service != null) {
            sp = service.getPlaylist();
        }
        if (sp != null) {
            sp.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null ? !sp.isSameObject(playlist) : true) {
                    // The service's list is not the local one, so shuffle it separately
                    sp.reshuffle();
                }
            }
        }
        // Set the mode in the icon
        updateShuffleIndicator(mode);
        // Save the state in the preferences
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode outside the three known cases shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            int resId;
            switch (mode) {
            case OFF:
                resId = R.drawable.ic_indicator_repeat_off;
                break;
            case ONE_TRACK:
                resId = R.drawable.ic_indicator_repeat_one;
                break;
            case ALL_TRACKS:
                resId = R.drawable.ic_indicator_repeat_all;
                break;
            default:
                resId = R.drawable.ic_indicator_repeat_off;
            }
            indicator.setImageDrawable(getResources().getDrawable(resId));
        }
    }

    /**
     * Applies the mode to the service and the local playlist, whichever exist, then updates the
     * icon and stores the mode's name in preferences.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Set it in the service, if there is one
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        // Set it in the local playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Change the icon
        updateRepeatIndicator(mode);
        // Save the preference
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }
        // Let the user know
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Creates the shared toast on first use and replaces its text, so quick taps show only the
     * newest message.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Looks up the view on first use and after onStop clears nothing here, so the cached view
     * stays until the activity is rebuilt.
     */
    final void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * The local index is set even when the service is missing; with a service, the play intent
     * carries the index and auto-advance is turned off. If the service is not connected yet, the
     * same intent is used to bind, and the controls are updated once the connection arrives
     * instead of now.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if (getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
			audioService.resetTrack();
			audioService.setAutoAdvance(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.extra.TRACK_INDEX", index);
			startService(intent);

            // Force recheck
            trackTitleView = null;

			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackControls();
			}
		}
	}

    /**
     * Clears the fetch state first so a screen saved after this point does not restart the fetch,
     * then posts the result through uiHandler.
     */
    private void postTrackInfo(AudioItem item, TrackInfo info) {
        infoTask = null;
        fetchingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackLoadedRunnable(this, item, info));
        }
    }

    /**
     * Records the text in statusText even when no title view exists, so it can be saved and
     * restored.
     */
    final void setTrackTitle(String description) {
        statusText = description;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(description);
        }
    }

    /**
     * True only when both the service and a local playlist exist and the service's playlist is
     * this one.
     */
    final boolean isPlayingFromPlaylist() {
        boolean result;
        AudioService s = audioService;
        if (s == null || playlist == null) {
            result = false;
        }
        else {
            result = playlist.isCurrentPlaylist(s.getPlaylist());
        }
        return result;
    }

    /**
     * Builds a new playlist with the current modes, publishes it to the manager and sends EXPAND
     * with the resource arrays for files, titles, descriptions and track types, asking the manager
     * to save afterwards; if the builder returns null, the current list is shown again instead.
     */
    final void expandPlaylist() {
        Context context = getApplicationContext();
        Intent intent = new Intent("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.EXPAND", null, context, Audio112214_PlaylistManager.class);

		Playlist expanded = new PlaylistBuilder(this)
            .withName(PLAYLIST)
            .withUpdateMode(UpdateMode.AUTOMATIC)
            .withPlayOrder(getPlaylistMode())
            .withRepeatMode(getRepeatMode())
            .withOwner(getClass().getName())
            .build();
        if (expanded != null) {
            Audio112214_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILES_RES_ID", R.array.Audio112214_track_files);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio112214_track_titles);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio112214_track_descriptions);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio112214_track_types);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME", JSON_FILENAME);
            intent.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Reads the stored name, defaulting to SEQUENTIAL; PlayOrder.valueOf throws
     * IllegalArgumentException for a name that is not a constant. The playlist, service and
     * SEQUENTIAL fallbacks are reached only when no preferences object is returned.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String name = prefs.getString(PLAYLIST_MODE_PREF, PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(name);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            }
            else if (audioService != null) {
                mode = audioService.getPlayOrder();
            }
            else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same lookup as getPlaylistMode for the repeat mode, with OFF as the stored default and the
     * final fallback.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Lets the helper classes rebuild the list through populateList.
     */
    static void refreshList(Audio112214 audio, ListView listView) {
        audio.populateList(listView);
    }

    // Fills the track info fields from the item and, when available, its stream metadata
    static void applyTrackInfo(Audio112214 audio, AudioItem item, TrackInfo info) {
        // Info counts as present only when it is not the shared empty instance; then the stream
        // title follows the item title after a blank line and the server figures become a block of
        // lines. Artist, album and year are always cleared, so the dialog hides those rows for
        // every item.
        if (info != null && info != TrackInfo.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getStreamTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + newline + newline + info.getStreamTitle();
            }
            else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(info.getServerStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners())).append(newline)
                    .append(audio.getString(R.string.metadata_peak_listeners, info.getPeakListeners())).append(newline)
                    .append(audio.getString(R.string.metadata_max_listeners, info.getMaxListeners())).append(newline)
                    .append(audio.getString(R.string.metadata_bitrate, info.getBitrate())).toString();
        }
        else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    static boolean canShowTrackInfo() {
        return true;
    }

    /**
     * True only when the cache service is bound, the path is non-empty and the file it maps to
     * exists on disk.
     */
    static boolean isCached(Audio112214 audio, String path) {
        return audio.cacheService != null && path != null && path.length() > 0
                && new File(audio.cacheService.getFilePath(path)).exists();
    }

    static void deliverTrackInfo(Audio112214 audio, AudioItem item, TrackInfo info) {
        audio.postTrackInfo(item, info);
    }

    // Hands the given playlist to the service, keeping the service's current track selected
    static void updateServicePlaylist(Audio112214 audio, Playlist playlist) {
        // If the service holds some other list that is not the same playlist as the one given, the
        // service is left alone. Otherwise the service's current track is carried over: its index
        // is kept when the item there matches, or is looked up by item and then by path, and is
        // applied only when valid.
        if (audio.audioService != null && playlist != null) {
            Playlist current = audio.audioService.getPlaylist();
            if (current != null) {
                if (!current.isSameObject(audio.playlist)) {
                    if (!current.isCurrentPlaylist(playlist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(playlist.getItem(index), audio.audioService.getCurrentItem())) {
                        AudioItem item = audio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfPath(item.getPath());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service's play state onto the new playlist before the service is
                // given it.
                playlist.setState(audio.audioService.getState());
            }
            audio.audioService.setPlaylist(playlist);
            audio.audioService.resetTrack();
        }
    }

    static void refreshPlayPauseButtons(Audio112214 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    static boolean isDebugBuild() {
        return false;
    }

    /**
     * Gives the helper classes access to the lastBad7Html comparison.
     */
    static boolean isNewHtml(Audio112214 audio, String html) {
        return audio.differsFromLastHtml(html);
    }

    static boolean canShowErrors() {
        return true;
    }

    /**
     * Returns 0 alongside the reset so callers can use the new value directly.
     */
    static int resetTrackInfoScroll(Audio112214 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isVerbose() {
        return false;
    }

    static AudioItem clearFetchingItem(Audio112214 audio) {
        audio.fetchingItem = null;
        return null;
    }

    static Loadable clearInfoTask(Audio112214 audio) {
        audio.infoTask = null;
        return null;
    }

    /**
     * Removes the pending blink runnable, marks the hider stopped and makes sure the time text is
     * left visible rather than caught mid-blink.
     */
    static void stopBlinking(Audio112214 audio) {
        if (audio.progressHider != null && audio.timeCurrentView != null) {
            ProgressHider hider = audio.progressHider;
            hider.handler.removeCallbacks(hider.runnable);
            hider.running = false;
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if onStop dropped it, then shows position 0 and "0:00".
     */
    static void resetSeekBar(Audio112214 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTimeText("0:00");
    }

    /**
     * The running flag keeps a second call from posting a second blink runnable while one is
     * already scheduled.
     */
    static void startBlinking(Audio112214 audio) {
        if (audio.progressHider != null) {
            ProgressHider hider = audio.progressHider;
            if (!hider.running) {
                hider.handler.postDelayed(hider.runnable, hider.delayMillis);
                hider.running = true;
            }
        }
    }

    /**
     * Redraws both mode icons from the stored preferences.
     */
    static void updateModeIndicators(Audio112214 audio) {
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio112214 audio) {
        audio.playTrack(0);
    }

    /**
     * Returns false alongside the reset so callers can use the new value directly.
     */
    static boolean clearListRefresh(Audio112214 audio) {
        audio.needsListRefresh = false;
        return false;
    }

    /**
     * Returns null alongside the reset so callers can use the new value directly.
     */
    static AudioCacheStore clearLoadTask(Audio112214 audio) {
        audio.loadTask = null;
        return null;
    }
}
