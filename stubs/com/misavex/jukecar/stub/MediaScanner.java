/*
 * Stand-in for the device's media scanner, which the Robolectric host lacks: on
 * ACTION_MEDIA_SCANNER_SCAN_FILE it adds the scanned audio file, or the audio files under a scanned
 * folder, to the media provider (title from the file name, album from its folder). It reads no
 * tags. The start and the tests register it.
 */
package com.misavex.jukecar.stub;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;

import java.io.File;

public class MediaScanner extends BroadcastReceiver {

	/**
	 * Registers a scanner that runs on its own thread, as the device's does.
	 */
	public static void register(Context context) {
		HandlerThread thread = new HandlerThread("MediaScanner");
		thread.start();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		filter.addDataScheme("file");
		context.registerReceiver(new MediaScanner(), filter, null, new Handler(thread.getLooper()));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		scan(context, new File(intent.getData().getPath()));
	}

	private static void scan(Context context, File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				scan(context, child);
			}
			return;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (!file.isFile() || dot < 0 || !name.substring(dot + 1).matches("(?i)mp3|m4a|aac|ogg|wav|flac")) {
			return;
		}
		Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID }, MediaStore.Audio.Media.DATA + "=?",
				new String[] { file.getAbsolutePath() }, null);
		boolean known = c.getCount() > 0;
		c.close();
		if (known) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Audio.Media.TITLE, name.substring(0, dot));
		values.put(MediaStore.Audio.Media.ARTIST, MediaStore.UNKNOWN_STRING);
		values.put(MediaStore.Audio.Media.ALBUM, file.getParentFile().getName());
		values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}
}
