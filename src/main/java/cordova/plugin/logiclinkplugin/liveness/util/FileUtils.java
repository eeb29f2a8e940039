/*
 * Static helpers that move image data between content URIs, bitmaps, files and byte arrays, plus a
 * converter from the HTTP region type to the camera library's Rect. Each method stands alone and
 * none keeps state.
 */
package cordova.plugin.logiclinkplugin.liveness.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.bribetra.android.dot.dto.Rect;

import cordova.plugin.logiclinkplugin.liveness.http.dto.Roi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public static Rect toRect(Roi roi) {
		if (roi == null) {
			return null;
		}
		// Roi holds an origin and a size, while Rect takes left, top, right and bottom. For
		// example, x 10, y 20, width 100 and height 50 become 10, 20, 110, 70.
		return new Rect(roi.getX(), roi.getY(), roi.getX() + roi.getWidth(), roi.getY() + roi.getHeight());
	}

	public static byte[] readUriBytes(Context context, Uri uri) throws IOException {
		InputStream inputStream = context.getContentResolver().openInputStream(uri);
		try {
			return readStream(inputStream);
		} finally {
			// Closing in finally means a failed read still releases the provider's stream.
			inputStream.close();
		}
	}

	private static byte[] readStream(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		byte[] bytes = new byte[1024];
		try {
			int count;
			// Reads in 1024-byte chunks until read reports the end of the stream; an empty stream
			// gives an empty array.
			while ((count = inputStream.read(bytes)) > 0) {
				outputStream.write(bytes, 0, count);
			}
		} finally {
			// Closing a ByteArrayOutputStream has no effect on its buffer, so toByteArray still
			// works afterwards.
			outputStream.close();
		}

		return outputStream.toByteArray();
	}

	public static byte[] toJpegBytes(Bitmap bitmap) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Quality 90 on the 0 to 100 scale.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

		byte[] imageBytes = outputStream.toByteArray();
		outputStream.close();

		return imageBytes;
	}

	public static void writeBytes(byte[] data, Uri uri) {
		// Only the URI's path is used, so the URI must name a local file, such as one from
		// createTempPhotoFile.
		final File outputFile = new File(uri.getPath());

		// The stream is closed on failure too.
		try (OutputStream photoOutputStream = new FileOutputStream(outputFile)) {
			photoOutputStream.write(data);
			photoOutputStream.flush();
		} catch (Exception e) {
			throw new RuntimeException("Unable to store data.", e);
		}
	}

	public static File createTempPhotoFile(Context context) {
		try {
			// Makes a uniquely named photo_ file with a .jpg suffix in the app cache directory;
			// any failure surfaces as an unchecked exception.
			return File.createTempFile("photo_", ".jpg", context.getCacheDir());
		} catch (IOException e) {
			throw new RuntimeException("Unable to create photo file.");
		}
	}
}
