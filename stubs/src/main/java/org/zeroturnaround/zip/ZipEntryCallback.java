/*
 * Stand-in for zt-zip's ZipEntryCallback (org.zeroturnaround.zip), which is not available here:
 * only the member this client calls.
 */
package org.zeroturnaround.zip;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;

public interface ZipEntryCallback {

  /**
   * Called for each entry; the stream reads the entry's contents and must not be closed.
   */
  void process(InputStream in, ZipEntry zipEntry) throws IOException;

}
