package com.allavik.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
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
	 * Saves url into dest. With append, an existing part of dest is kept and only the rest is
	 * asked for (Range). Throws on any HTTP or I/O failure; downloaded() is then not called.
	 */
	public static void download(String url, File dest, boolean append, DownloadListener listener) throws Exception {
		long done = append && dest.exists() ? dest.length() : 0;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		if (done > 0) {
			conn.setRequestProperty("Range", "bytes=" + done + "-");
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			long length = conn.getContentLength();
			long total = length < 0 ? -1 : length + done;
			is = conn.getInputStream();
			os = new FileOutputStream(dest, done > 0);
			byte[] buf = new byte[8192];
			int lastPercent = -1;
			int n;
			if (listener != null) {
				listener.downloading(0);
			}
			while ((n = is.read(buf)) != -1) {
				os.write(buf, 0, n);
				done += n;
				if (listener != null && total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						listener.downloading(percent);
					}
				}
			}
			os.flush();
			if (listener != null && lastPercent != 100) {
				listener.downloading(100);
			}
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
		if (listener != null) {
			listener.downloaded();
		}
	}
}
