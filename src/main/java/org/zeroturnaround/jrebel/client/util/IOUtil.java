package org.zeroturnaround.jrebel.client.util;

import java.io.Closeable;

public final class IOUtil {

  private IOUtil() {
  }

  /**
   * Closes the closeable resource and ignores any exceptions during this
   * process.
   * 
   * @param closeable resource can be null and exceptions are skipped.
   */
  public static void silentClosing(Closeable closeable) {
    if (closeable != null) {
      // Throwable is caught, not just IOException, so no error from close ever reaches the caller.
      try {
        closeable.close();
      } catch (Throwable thr) {
        // Ignore the close exceptions as closing this resource was only
        // "best effort" for releasing it
      }
    }
  }

}
