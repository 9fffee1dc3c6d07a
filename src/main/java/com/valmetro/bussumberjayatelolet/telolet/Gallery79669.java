/*
 * Shows a grid of bundled photo assets and lets the user set one as wallpaper or share it from a
 * long-press context menu. onCreate sizes the grid cells from the screen, installs the adapter,
 * the click listener and a wallpaper-change receiver that onDestroy unregisters. Each context menu
 * item carries the grid position as its item id, which getPhotoAssetPath turns into an asset path.
 * For wallpaper, either the asset is streamed straight to WallpaperManager, or it is copied into a
 * public Pictures folder, found or inserted in the MediaStore and offered to an ACTION_ATTACH_DATA
 * chooser. Sharing hands a content URI built from the asset path to a send chooser.
 */
package com.valmetro.bussumberjayatelolet.telolet;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery79669 extends SherlockActivity {

	/**
	 * Static, so every instance of this activity uses the same helper; here it only supplies the
	 * action bar title.
	 */
	private static ListHelper m_listHelper = new ListHelper();
	GalleryAdapter m_adapter;
	/**
	 * -1 means not resolved yet; onCreate fills it from ThemeHelper once and onStart reapplies it
	 * each time.
	 */
	int m_actionBarStyle = -1;

	private int m_pendingId = -1;

	/**
	 * Read once when the instance is built; it gates both the wallpaper menu item and the
	 * wallpaper branch of onContextItemSelected.
	 */
	private boolean m_wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean m_shareEnabled = true;

	// Set while a wallpaper change started here is still pending
	boolean m_wallpaperBusy = false;

	// The system broadcasts this action whenever the wallpaper gets changed
	private final BroadcastReceiver m_wallpaperReceiver = new WallpaperChangeReceiver(this);

	/**
	 * Edge length in pixels of one grid cell; stays 0 until onCreate computes it, which happens
	 * before the adapter is built.
	 */
	int m_galleryItemSize = 0;
	private int m_numGridColumns = 0;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.photo_index_gallery79669);

		// Register for wallpaper-change broadcasts
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(m_wallpaperReceiver, wallpaperFilter);

		// Set up and display branded ActionBar
		if (m_actionBarStyle == -1) {
			m_actionBarStyle = ThemeHelper.getActionBarStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (null != actionBar) {

			ThemeHelper.setupActionBar(actionBar, false,
					m_listHelper.getTitle(this, "list"));

			ThemeHelper.applyActionBarStyle(this, actionBar, m_actionBarStyle);
		}

		GridView gv = (GridView)findViewById(R.id.gridview);
		if (gv != null) {

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// for grid sizing to look good always use the smaller edge to drive how big it is on screen
			m_galleryItemSize = (display.getWidth() / 3 < display.getHeight() / 3) ? display.getWidth() / 3 : display.getHeight() / 3;

			// figure out how many columns we're going to display, and adjust
			// based on left over space
			m_numGridColumns = (display.getWidth() / m_galleryItemSize);
			// Integer division floors, so any remainder adds a column. For 1280x720: cell 240,
			// 1280/240 gives 5 but 5.33 is larger, so 6 columns and cells of 1280/6 - 4 = 209. For
			// 720x1280: 720/240 is exactly 3, no extra column, cells of 236.
			if ( m_numGridColumns < (double) display.getWidth() / m_galleryItemSize )
			{
				m_numGridColumns++;
			}

			// resize so we get nice even column sizes
			m_galleryItemSize =  (display.getWidth() / m_numGridColumns) - 4;

			m_adapter = new GalleryAdapter(this, this);

			gv.setNumColumns(m_numGridColumns);
			gv.setAdapter(m_adapter);
			// The context menu is only hooked up when it would contain at least one entry.
			if (m_wallpaperEnabled || m_shareEnabled) {
                registerForContextMenu(gv);
            }

			// click event handling
			gv.setOnItemClickListener(new ItemClickListener(this));
		}

		// Shared hooks get the content layout after the grid is set up; the same helper is called
		// from every lifecycle method below.
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		AnalyticsHelper.trackActivity(this);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// The cast holds because the menu is only registered on the GridView, an AdapterView.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		if (m_wallpaperEnabled) {
			// Group 1 means wallpaper and group 3 means share; the item id is the grid position,
			// which onContextItemSelected reads back with getItemId.
			menu.add(1, info.position, 0, R.string.photo_context_menu_wallpaper);
		}

		if (m_shareEnabled) {
			menu.add(3, info.position, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		boolean handled = false;

		final int id = item.getItemId();
		// An id of -1 skips every case and leaves the item to the superclass.
		if (id != -1) {

			switch (item.getGroupId()) {

			case 1: {
				if (m_wallpaperEnabled) {
					// Are we running on a device that is pre-API 9? 
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !IntentFallbackHelper.hasAttachDataSupport()) {
						if (m_wallpaperEnabled) {
							String resName = getPhotoAssetPath(id);

							if (resName != "") {

								try {
									// The flag is raised before applying the stream and lowered
									// only when opening or applying fails, so on success it
									// remains set.
									m_wallpaperBusy = true;
									InputStream is = getResources().getAssets().open(resName);
									try {
										WallpaperManager.getInstance(this).setStream(is);
									} finally {
										is.close();
									}
								} catch (IOException e2) {
									m_wallpaperBusy = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}
						}

					} else {
						if (m_wallpaperEnabled) {

							String resName = getPhotoAssetPath(id);

							if (resName != "") {

								// Passing true names the copy "wallpaper" plus the asset's
								// extension, numbered if that name is taken.
								Uri fuloc = copyPhotoToStorage(id,
										m_wallpaperEnabled);

								File file = new File(fuloc.getPath());
								String fPath = file.getAbsolutePath();

								// Looks up an existing MediaStore row for the copied file by its
								// absolute path; if none exists but the file does, a new row is
								// inserted. If neither yields a URI nothing is launched.
								Cursor c = getContentResolver()
										.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												new String[] { MediaStore.Images.Media._ID },
												MediaStore.Images.Media.DATA + "=? ",
												new String[] { fPath }, null);

								Uri u = null;

								if (c != null && c.moveToFirst()) {
									int Id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
									u = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + Id);
								} else if (file.exists()) {
									ContentValues values = new ContentValues();

									values.put(MediaStore.Images.Media.DATA, fPath);

									u = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
								}
								if (c != null) {
									c.close();
								}

								if (null != u) {
									Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
									intent.setDataAndType(u, "image/*");
									intent.putExtra("mimeType", "image/*");

									Intent ci = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
									// The chooser is started in a new task.
									ci.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

									try {
										startActivity(ci);
									} catch (ActivityNotFoundException e) {

										// Without an activity to handle the chooser, the helper's
										// fallback wins; only when there is none does the code
										// stream the asset directly.
										if ( IntentFallbackHelper.hasFallback() ) {
											IntentFallbackHelper.showFallback(this);
										}
										else {

											// some devices simply don't support this method
											// in that case, we punt back to using the setStream method
											// of setting the wallpaper
											try {
												if (resName != "") {

													try {
														m_wallpaperBusy = true;
														InputStream is = getResources().getAssets().open(resName);
														try {
															WallpaperManager.getInstance(this).setStream(is);
														} finally {
															is.close();
														}
													} catch (IOException e2) {
														m_wallpaperBusy = false;
														Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
													}
												}

											} catch (NullPointerException unexpect) {
											}
										}
									}
								}
							}
						}
					}
				}
				// The item counts as handled whatever the outcome, so the superclass never sees
				// wallpaper clicks.
				handled = true;
				break;
			}

			// Group 2 is consumed with no action; this activity never adds items in it.
			case 2: {
				handled = true;
				break;
			}

			case 3: {
				if (m_shareEnabled) {
					Intent share = null;
					if (m_shareEnabled) {
						Intent sendIntent = new Intent(Intent.ACTION_SEND);
						sendIntent.setType("image/jpeg");
						String resName = getPhotoAssetPath(id);

						if (resName != "") {
							// The asset path is appended to the provider authority, so the
							// receiving app reads the image through that content URI and not a
							// file path.
							Uri uri = Uri
									.parse("content://com.valmetro.bussumberjayatelolet.telolet.provider.FileAssetProvider/"
											+ resName);

							sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
							share = Intent.createChooser(sendIntent,	getString(R.string.share_using));
						}
					}

					if (share != null) {
						startActivity(share);
					}
				}

				handled = true;
				break;
			}

			}
		}

		// Only ids of -1 or unknown groups reach the superclass.
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater inflater = getSupportMenuInflater();
		if (null != inflater) {
			inflater.inflate(R.menu.default_options_menu, menu);
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// ThemeHelper gets first chance at the item; the superclass runs only if it returns false.
		return ThemeHelper.handleOptionsItem(this, item)
			|| super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		switch (id) {
		// Dialog id 0 produces the about dialog; any other id is left to the framework.
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
 
		// Reapply the action bar style
		ThemeHelper.updateActionBarStyle(getSupportActionBar(), m_actionBarStyle);
	}

	@Override
	protected void onStop() {
		super.onStop();

		ActivityHooks.onStop(this);
	}

	@Override
	protected void onPause() {
		// Hooks run before the superclass on pause and destroy, and after it on start, resume and
		// stop.
		ActivityHooks.onPause(this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActivityHooks.onResume(this);
	}

	@Override
	public void onDestroy() {
		ActivityHooks.onDestroy(this);

		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(m_wallpaperReceiver);
	}

	/**
	 * Returns the asset path for a grid position, or "" when that array entry is empty. For entry
	 * "a.jpg" the result is "Gallery79669/gallery_564040_450419_79669/a.jpg". The position must
	 * lie within the array.
	 */
	String getPhotoAssetPath(int position) {
		String resName = "";

		String[] photoFiles = getResources().getStringArray(R.array.Gallery79669_photo_files);
		if (photoFiles[position] != "") {	resName = "Gallery79669/gallery_564040_450419_79669/" + photoFiles[position]; }

		return resName;
	}

	/*
	 * Copies the selected photo asset to the public Pictures directory,
	 * taking care not to overwrite any existing file, and returns the
	 * file URI of the copy.
	 */

	private Uri copyPhotoToStorage(int id, boolean isWallpaper) {

		Uri fsUri;
		String resName = "";

		resName = getPhotoAssetPath(id);

		if (resName != "") {

			Uri u = Uri.parse(resName);
			if (u != null) {

				String fileName = "image";
				String extName = ".jpg";

				String fname = u.getLastPathSegment();

				// Keeps the dot: a last segment of "a.jpg" gives ".jpg".
				extName = fname.substring(fname.lastIndexOf("."));
				
				// Wallpaper copies get the fixed base name "wallpaper"; other copies use the
				// asset's file name.
				if (isWallpaper) {
					if (fname != null && !"".equals(fname)) {
						fileName = "wallpaper";
					}
				} else {

					if (fname != null && !"".equals(fname)) {
						fileName = fname;
					}
				}

				File destDir = null;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

					// Android versions < 2.2 don't know this directory; they use
					// the Pictures folder on external storage instead
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Bus Subur Jaya Telolet");

				} else {
					destDir = new File(Environment.getExternalStorageDirectory()
							+ File.separator	+ "Pictures" + File.separator + "Bus Subur Jaya Telolet");
				}

				// Create the destination directory if it does not exist yet
				if (!destDir.exists()) {
					destDir.mkdirs();
				}

				// Do we have a path to the destination directory?
				String dirPath = destDir.getAbsolutePath();
				String filePath = null;
				if (dirPath != null) {
					filePath = uniqueFileUri(dirPath, fileName, extName);
				}

				fsUri = null;

				if (filePath != null) {
					fsUri = Uri.parse(filePath);

					if (fsUri != null) {
						File destFile = new File(fsUri.getPath());

						// This can throw lots of exceptions
						try {
							AssetFileDescriptor ris = getResources().getAssets().openFd(resName);
							copyStream(ris, destFile);

							// Asks the media scanner to index the new file only after the copy
							// succeeded.
							sendBroadcast(new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fsUri));
						}
						catch (IOException e) {
							e.printStackTrace();
							// A failed copy removes the partial file, but the URI is still
							// returned to the caller.
							destFile.delete();
						}
					}
				}
				return fsUri;
			}
		}
		return null;
	}

	private static String uniqueFileUri(String dirName, String fileName, String extName) {

		String newFilePath = null;

		String tryName = fileName + extName;
		File f;
		int count = 0;
		f = new File(dirName, tryName);
		while (f.exists()) {
			count++;

			tryName = fileName + count + extName;
			f = new File(dirName, tryName);
		}

		newFilePath = "file://" + dirName + File.separator + tryName;

		return newFilePath;
	}

	/**
	 * Copies the asset's bytes through buffered streams in 8 KiB chunks, closing both streams in
	 * finally so the buffered output is flushed; any IOException is printed and rethrown to the
	 * caller.
	 */
	private static void copyStream(AssetFileDescriptor in, File destFile) throws IOException {

		InputStream is = null;
		OutputStream os = null;

		try {
			// Allocate a copy buffer
			byte[] buffer = new byte[8 * 1024];

			is = new BufferedInputStream(in.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destFile));

			int readByteCount;

			// read returns -1 at end of stream; each write uses only the bytes actually read, so a
			// short last chunk is not padded.
			while ((readByteCount = is.read(buffer)) != -1) {
				os.write(buffer, 0, readByteCount);
			}

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {

			try {
				if (is != null)
					is.close();

				if (os != null)
					os.close();

			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}


}
