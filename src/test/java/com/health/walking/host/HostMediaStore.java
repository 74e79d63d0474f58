package com.health.walking.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's part: its media store (authority "media"), which Robolectric lacks. It knows picture
 * files by content URI (content://media/external/images/media/N) and answers their path as the
 * column _data, and it scans a file Android hands it: for apps targeting below 30, Android turns the
 * file URI of a camera intent's EXTRA_OUTPUT into such a content URI through MediaStore.scanFile.
 */
public class HostMediaStore extends ContentProvider {

	private final List<File> files = new CopyOnWriteArrayList<>();

	/** Installs the media store for the running test. */
	public static HostMediaStore install() {
		return Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
	}

	/** The content URI of a picture file, as the gallery hands it on. */
	public Uri add(File file) {
		files.add(file);
		return Uri.parse("content://media/external/images/media/" + files.size());
	}

	/** The file a content URI of this store stands for, or null. */
	public File file(Uri uri) {
		int id = Integer.parseInt(uri.getLastPathSegment());
		return id >= 1 && id <= files.size() ? files.get(id - 1) : null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA});
		File file = file(uri);
		if (file != null) {
			cursor.addRow(new Object[] {uri.getLastPathSegment(), file.getAbsolutePath()});
		}
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		if ("scan_file".equals(method)) {
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
		}
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
