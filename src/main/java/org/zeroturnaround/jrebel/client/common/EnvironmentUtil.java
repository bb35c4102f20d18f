/*
 * Tells whether the host is Windows from the prefix of the os.name property.
 */
package org.zeroturnaround.jrebel.client.common;

public class EnvironmentUtil {

  public static boolean isWindows() {
    return System.getProperty("os.name").toLowerCase().startsWith("windows");
  }

}
