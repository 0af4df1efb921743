/*
 * Gzip-compresses a byte array in memory and returns the compressed bytes, or null when any
 * exception is caught.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	public static byte[] compress(byte[] content) {
		byte[] compressedBytes = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzop = new GZIPOutputStream(bos);
			gzop.write(content);
			// finish writes the gzip trailer so the buffer holds a complete stream before it is
			// copied.
			gzop.finish();
			gzop.close();
			compressedBytes = bos.toByteArray();
			bos.close();
		} catch (Exception e) {
			LogUtil.warn("GzipUtil", " gzip exception ", e);
		}
		return compressedBytes;
	}

}
