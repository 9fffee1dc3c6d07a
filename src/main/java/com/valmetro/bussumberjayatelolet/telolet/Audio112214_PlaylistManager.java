/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued LOAD, EXPAND
 * or SAVE intent at a time, and keeps the result in a static current playlist that other
 * components read through the static accessors. Each step records its progress as a LoadError,
 * both in a field and in SharedPreferences, so the static checks can poll it without a service
 * instance. The outcome of each step is announced by a broadcast carrying the file name, the
 * playlist id or the status name. CANCEL is acted on in onStartCommand, on the calling thread, so
 * it can reach a load or expansion already running in onHandleIntent, which checks for
 * cancellation after the work returns.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio112214_PlaylistManager extends IntentService {

	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 * Nothing in this class clears it, so once set every later LOAD or EXPAND on this instance
	 * reports cancellation.
	 */
	private volatile boolean cancelled;

	// Playlist currently loaded/expanded (and perhaps saved in a file)
	private static Playlist currentPlaylist;

	// status of the current playlist (loaded, expanded, saved...)
	private volatile LoadError status = LoadError.UNKNOWN;

	// playlist being loaded from or saved to a file
	private volatile CachedPlaylist cache;

	// builder expanding a playlist
	private volatile PlaylistBuilder expander;

	public Audio112214_PlaylistManager() {
		super("Audio112214_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}
	
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.PLAYLIST_ID",
					playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * Returns the cached playlist only when its timestamp is within maxAgeMillis of now; any
	 * failure returns null, with the reason left in status. Example: with a one-day limit, a file
	 * written 30 hours earlier gives an age above the limit, so STALE is saved and null is
	 * returned. A limit of zero or less turns the age check off, and a timestamp in the future
	 * (negative age) also counts as stale.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist pl = null;
		cache = new CachedPlaylist();
		if (cache != null) {
			try {
				// The time is taken before reading, so time spent loading does not add to the
				// file's age.
				long now = System.currentTimeMillis();
				cache.load(this, filename);
				// When the load was cancelled, no status is saved here; the caller detects the
				// cancellation and reports it.
				if (!cache.isCancelled() && !(cache.state == TaskState.ERROR)) {
					long age = now - cache.timestamp;
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						// serialized file too old
						saveStatus(LoadError.STALE);
					} else {
						// deserialized playlist is current
						pl = new Playlist(cache, this);
						saveStatus(LoadError.FRESH);
					}
				} else if (cache.state == TaskState.ERROR) {
					saveStatus(LoadError.ERROR_LOADING);
				}
			} catch (FileNotFoundException e1) {
				// serialized file not found
				saveStatus(LoadError.NOT_FOUND);
			} catch (IOException e2) {
				// another error while loading serialized
				// playlist
				e2.printStackTrace();
				saveStatus(LoadError.ERROR_LOADING);
			}
		}
		return pl;
	}

	/**
	 * These checks read the persisted status rather than the instance field, so they work from any
	 * component holding a context.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		LoadError status = readStatus(context);
		return ((status == LoadError.LOADING) || (status == LoadError.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		LoadError status = readStatus(context);
		return ((status == LoadError.SAVING) || (status == LoadError.EXPANDING));
	}

	static boolean isExpanding(ContextWrapper context) {
		LoadError status = readStatus(context);
		return ((status == LoadError.EXPANDING));
	}

	@Override
	public void onCreate() {
			super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.LOAD".equals(action)) {
				// load compressed playlist
				saveStatus(LoadError.LOADING);
				final String filename = intent
						.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME");
				// Without this extra, files older than one day are rejected.
				final long maxage = intent
						.getLongExtra(
								"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.MAX_AGE_MILLISECS",
								DateUtils.DAY_IN_MILLIS);
				boolean load = ((filename != null) && !"".equals(filename));
				Playlist pl = null;
				if (load) {
					pl = loadPlaylist(filename, maxage);
					// Cancellation can be flagged by onStartCommand while the load runs, so it is
					// checked only after loadPlaylist returns. The expander test sees a builder
					// left over from an earlier EXPAND on this instance.
					if (cancelled || ((cache != null) && cache.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						// Task cancelled
						saveStatus(LoadError.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (pl != null) {
						// Playlist successfully loaded
						if (pl != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist see the new one. The status stays FRESH
							// as set by loadPlaylist.
							currentPlaylist = pl;
							broadcast
									.putExtra(
											"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME",
											filename);
							sendBroadcast(broadcast);
						}
					} else {
						// Playlist NOT loaded
						// Notify broadcast receiver that the
						// playlist was
						// not loaded
						Intent notLoadedBroadcast = new Intent();
						notLoadedBroadcast
								.setAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// The status tells receivers why nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING.
						notLoadedBroadcast.putExtra(
								"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.STATUS",
								status.name());
						notLoadedBroadcast.putExtra(
								"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME",
								filename);
						sendBroadcast(notLoadedBroadcast);
					}
				} else {
					// no file name given
					saveStatus(LoadError.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand an already loaded playlist
				Playlist pl = null;
				saveStatus(LoadError.EXPANDING);
				// Expansion starts from a snapshot of the current playlist, so a replacement made
				// elsewhere meanwhile does not affect this run.
				final Playlist oldPl = currentPlaylist;
				if (oldPl != null) {
					String oldPlId = oldPl.getId();
					// The four ids name string-array resources listing the added tracks' files,
					// titles, descriptions and track types.
					final int filesId = intent
							.getIntExtra(
									"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesId = intent
							.getIntExtra(
									"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsId = intent.getIntExtra(
							"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int tracktypesId = intent
							.getIntExtra(
									"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);
					final String outputFilename = intent
							.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME");
					// Saving needs SAVE_AFTER_EXPANDING to be true and a non-empty name. A null
					// name passes this test, but savePlaylist then rejects it and broadcasts
					// ERROR_SAVING.
					boolean save = ((!"".equals(outputFilename)) && intent
							.getBooleanExtra(
									"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false));
					if (cancelled) {
						saveStatus(LoadError.CANCELLED_EXPANDING);
						broadcastError(null, oldPl.getId());
					} else if (oldPl != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistBuilder(oldPl.getId(), oldPl.getName());
							if (expander != null) {
								final String[] files = resources
										.getStringArray(filesId);
								final String[] titles = resources
										.getStringArray(titlesId);
								final String[] descriptions = resources
										.getStringArray(descriptionsId);
								final String[] tracktypes = resources
										.getStringArray(tracktypesId);
								// The new playlist keeps the old tracks, current index, repeat
								// mode and play order, and the tracks from the four arrays are
								// appended by expand.
								pl = expander.withTracks(oldPl.getTracks())
										.with(oldPl.getCurrentIndex())
										.with(oldPl.getRepeatMode())
										.with(oldPl.getPlayOrder())
										.expand(files, titles, descriptions, tracktypes)
										.build();

							}
						}
					}
					// Checked again because onStartCommand can cancel the builder while expand is
					// running.
					if (cancelled || ((expander != null) && expander.isCancelled())) {
						saveStatus(LoadError.CANCELLED_EXPANDING);
						broadcastError(null, oldPlId);
					} else if (pl != null) {
						// Playlist successfully expanded
						saveStatus(LoadError.EXPANDED);
						if (pl != null) {
							final Intent broadcast = new Intent();
							broadcast
									.setAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting, for the same reason as after a load.
							currentPlaylist = pl;

							broadcast
									.putExtra(
											"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.PLAYLIST_ID",
											pl.getId());
							sendBroadcast(broadcast);
						}
						if (save) {
							savePlaylist(pl, outputFilename);
						}
					} else {
						// Playlist NOT expanded
						// Notify broadcast receiver that the playlist was not expanded
						saveStatus(LoadError.ERROR_EXPANDING);
						broadcastError(null, oldPlId);
					}
				} else {
					// no playlist to expand
					saveStatus(LoadError.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.SAVE".equals(action)) {
				// save an already loaded playlist
				saveStatus(LoadError.SAVING);
				final String filename = intent
						.getStringExtra("com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME");
				// A null current playlist or a missing file name leads savePlaylist to report
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread even while onHandleIntent is busy, which is how a CANCEL
		// reaches the cache or builder in use. The intent is still passed to super and queued, but
		// the handler does nothing with it.
		if (intent != null) {
			if ("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.action.CANCEL"
					.equals(intent.getAction())) {
				cancelled = true;
				if (cache != null) {
					cache.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A cache that is being written is not marked cancelled, so a save in progress is not
		// flagged as cancelled when the service is destroyed; the builder is cancelled in every
		// status.
		if (status != LoadError.SAVING) {
			if ((cache != null)
					&& ((cache.state == TaskState.PENDING)||(cache.state == TaskState.RUNNING))) {
				cache.state = TaskState.CANCELLED;
			}
		}
		if ((expander != null)
				&& (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}


	/**
	 * Wraps the playlist in a CachedPlaylist and writes it to an app-private file, replacing any
	 * earlier content, while the cache state moves from RUNNING to DONE or ERROR. Success returns
	 * early, so the error tail at the end runs only for a null playlist, a null or empty name, or
	 * an IOException.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			saveStatus(LoadError.SAVING);
			this.cache = new CachedPlaylist(playlist);
			try {
				if (this.cache != null) {
					cache.state = TaskState.RUNNING;
					DataOutputStream ds = null;
					try {

						ds = new DataOutputStream(new BufferedOutputStream(
								openFileOutput(filename, Context.MODE_PRIVATE)));
						cache.write(ds);
						cache.state = TaskState.DONE;
					} catch (IOException e) {
						cache.state = TaskState.ERROR;
						// The rethrown exception reaches the outer catch and then the ERROR_SAVING
						// broadcast.
						throw e;
					} finally {
						// Flush and close are nested so the stream is closed even when flush
						// throws; an exception from either also takes the error path.
						if (ds != null) {
							try {
								ds.flush();
							} finally {
								ds.close();
							}
						}
					}
					saveStatus(LoadError.SAVED);
					final Intent broadcast = new Intent();
					broadcast
							.setAction("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(
							"com.valmetro.bussumberjayatelolet.telolet.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(broadcast);
				}
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		saveStatus(LoadError.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * saves the status (in a std Shared Preference)
	 * @param value the new status of the (un)loading/saving playlist
	 */
	private void saveStatus(LoadError value) {
		// commit() writes synchronously, so a readStatus call from another component sees the new
		// value as soon as this returns.
		status = value;
		SharedPreferences sp = getSharedPreferences("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", value.name());
				editor.commit();
			}
		}
	}

	/**
	 * return the status of the loading/expanding/saving task
	 * @param context context used to read the shared preferences
	 * @return the status of the loading/expanding/saving task
	 */
	static LoadError readStatus(ContextWrapper context) {
		LoadError status = LoadError.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.valmetro.bussumberjayatelolet.telolet.Audio112214.PlaylistManager", Context.MODE_PRIVATE);
		if ((sp != null) && sp.contains("STATUS")) {
			String valueStr = sp.getString("STATUS", LoadError.UNKNOWN.name());
			// saveStatus stores enum names, so valueOf maps the stored string back to its
			// constant.
			status = LoadError.valueOf(valueStr);
		}
		return status;
	}


}
