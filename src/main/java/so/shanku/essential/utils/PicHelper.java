/*
 * Resolves a picture Uri to a file path by one of three routes. From Android 4.4, document Uris
 * are mapped by authority to a primary-storage path, a download row or a media row. Content Uris
 * are queried directly, and file Uris give their own path. getDataColumn runs each query for the
 * "_data" column.
 */
package so.shanku.essential.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uri a picture chooser returns into the picture's file path.
 */
public class PicHelper {

	/**
	 * Handles document Uris (Android 4.4 and later: external storage, downloads and media
	 * documents), content Uris (read through the "_data" column) and file Uris. Returns null when
	 * the path cannot be found.
	 */
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// A docId such as "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg",
				// giving the external storage directory plus "/DCIM/a.jpg". Other volumes fall
				// through to null.
				String[] split = docId.split(":");
				if ("primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
						Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// A docId such as "image:42" queries the images table for _id 42. A type other
				// than image, video or audio leaves contentUri null, and getDataColumn then
				// returns null.
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		if (uri == null) {
			return null;
		}
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { column }, selection, selectionArgs,
					null);
			// An empty result makes moveToFirst false and yields null; only the first row is read.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(column));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
