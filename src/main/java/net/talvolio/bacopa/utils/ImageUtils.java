/*
 * Loads large images at reduced size and writes bitmaps out as JPEG. Both decoders make two
 * passes. The first pass, with inJustDecodeBounds set, reads only the image size into outWidth and
 * outHeight. calculateInSampleSize turns that size into a power-of-two factor, and the second pass
 * decodes the pixels at that factor.
 */
package net.talvolio.bacopa.utils;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.easemob.chatuidemo.BacopaApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	/**
	 * Decodes the image downsampled by a power of two so that it is no smaller than reqWidth x
	 * reqHeight.
	 */
	public static Bitmap decodeSampleBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Makes the same two passes as the file version. A content stream can be read only once, so
	 * the URI is opened a second time for the pixel pass. The resolver throws
	 * FileNotFoundException when it cannot open the URI.
	 */
	public static Bitmap decodeSampleBitmapFromUri(Uri uri, int reqWidth, int reqHeight) throws FileNotFoundException {
		ContentResolver resolver = BacopaApplication.getInstance().getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		InputStream in = resolver.openInputStream(uri);
		BitmapFactory.decodeStream(in, null, options);
		close(in);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		in = resolver.openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		close(in);
		return bitmap;
	}

	/**
	 * Writes the bitmap as JPEG into a new file under the image cache.
	 */
	public static File compressBitmapToFile(Bitmap bitmap) throws IOException {
		File file = FileUtils.generateImageTempFile();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return file;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles the factor while the next halving still meets both targets. Example: a 4000x3000
		// image asked for at 1000x1000 gives 2, because 4000/4 = 1000 passes but 3000/4 = 750 does
		// not.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	private static void close(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
