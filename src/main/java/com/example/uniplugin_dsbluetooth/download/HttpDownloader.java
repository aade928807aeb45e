/*
 * Downloads a URL over HttpURLConnection and writes the body to a path through
 * FileUtil.write2SDFromInput, reducing every failure to -1.
 */
package com.example.uniplugin_dsbluetooth.download;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

	/**
	 * Saves the file at fileUrl to path: 0 when it was written, -1 on any failure.
	 */
	public int downlaodFile(String fileUrl, String path)
	{
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fileUrl).openConnection();
			// Any final status other than 200 fails without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return -1;
			}
			try (InputStream input = connection.getInputStream()) {
				// A null from write2SDFromInput counts as a failed write.
				return new FileUtil().write2SDFromInput(path, input) == null ? -1 : 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
