package com.allavik.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Blocking file download (GET) with progress; run it off the UI thread. */
public class DownloadUtils {

	public interface DownloadListener {
		/** percent of this file done, 0..100 */
		void downloading(int progress);

		void downloaded();
	}

	/**
	 * Saves url into dest (appending to it when append is true). Throws on any HTTP or I/O failure;
	 * downloaded() is called either way, so that a caller counting its files always gets to the end.
	 */
	public static void download(String url, File dest, boolean append, DownloadListener listener) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// The timeouts are set before this call because getResponseCode opens the connection.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			// getContentLength is -1 when the server sends no length; progress is then reported
			// only as the final 100.
			long total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(dest, append);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
					done += n;
					if (total > 0) {
						// done * 100 is computed in long, so large files do not overflow before
						// dividing. For example, 4,000,000 of 8,000,000 bytes gives 50.
						listener.downloading((int) (done * 100 / total));
					}
				}
			} finally {
				os.close();
				is.close();
			}
			listener.downloading(100);
		} finally {
			conn.disconnect();
			// This runs after disconnect even when an exception is thrown.
			listener.downloaded();
		}
	}
}
