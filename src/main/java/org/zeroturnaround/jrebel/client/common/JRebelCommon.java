/*
 * Resolves the per-user settings directory: the rebel.metadata.path system property when it is
 * set, otherwise a fixed folder under user.home, with both properties read again on every call.
 */
package org.zeroturnaround.jrebel.client.common;

import java.io.File;

public class JRebelCommon {
  private static final String  USER_HOME_JREBEL_DIR = ".jrebel";
  public static final String PARAMETER_REBEL_METADATA_PATH = "rebel.metadata.path";

  public static File getUserHomeDir() {
    final String metadata = System.getProperty(PARAMETER_REBEL_METADATA_PATH);
    if (metadata == null) {
      return new File(System.getProperty("user.home"), USER_HOME_JREBEL_DIR);
    } else {
      return new File(metadata);
    }
  }
}
