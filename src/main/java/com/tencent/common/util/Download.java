/*
 * Streams a URL's body into a file, opening the connection with 30-second connect and read
 * timeouts and copying through an 8 KB buffer; both streams are closed in finally blocks even when
 * the copy fails.
 */
package com.tencent.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Blocking file download; call it off the main thread.
 */
public class Download {
  private static final int TIMEOUT = 30000;

  /**
   * Fetches url into path, creating its folder. Throws on any failure, including an HTTP status
   * other than 200.
   */
  public static void downloadFile(String url, String path) throws IOException {
    File file = new File(path);
    File dir = file.getParentFile();
    // A bare file name has no parent and skips this; a folder that already exists is left alone.
    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create " + dir);
    }
    URLConnection conn = new URL(url).openConnection();
    conn.setConnectTimeout(TIMEOUT);
    conn.setReadTimeout(TIMEOUT);
    // Non-HTTP connections such as file URLs skip the status check.
    if (conn instanceof HttpURLConnection
        && ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
      throw new IOException("HTTP " + ((HttpURLConnection) conn).getResponseCode() + " for " + url);
    }
    InputStream in = conn.getInputStream();
    try {
      OutputStream out = new FileOutputStream(file);
      try {
        byte[] buffer = new byte[8192];
        int count;
        // read returns -1 at the end of the body, which ends the loop.
        while ((count = in.read(buffer)) > 0) {
          out.write(buffer, 0, count);
        }
      } finally {
        out.close();
      }
    } finally {
      in.close();
    }
  }
}
