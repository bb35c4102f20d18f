/*
 * Reads single values from the main section of a jar file's manifest. Each public getter passes
 * one attribute name to getJarManifestEntry, which opens the jar, reads the value and closes the
 * jar again, so every call reopens the file. A missing attribute and any failure both come back as
 * null.
 */
package org.zeroturnaround.jrebel.client.util;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;

import org.zeroturnaround.common.Version;

/**
 * Utility class for extracting information from jar files.
 */
public class JarUtil {

  /**
   * Custom main-section manifest attribute, looked up like the standard names below.
   */
  private static final Attributes.Name JREBEL_IMPLEMENTATION = new Attributes.Name("JRebel-Implementation");

  public static String getJarSpecificationTitle(File file) {
    return getJarManifestEntry(file, Attributes.Name.SPECIFICATION_TITLE);
  }

  public static String getJarImplementationTitle(File file) {
    return getJarManifestEntry(file, Attributes.Name.IMPLEMENTATION_TITLE);
  }

  public static String getJRebelImplementation(File file) {
    return getJarManifestEntry(file, JREBEL_IMPLEMENTATION);
  }

  public static Version getJarSpecificationVersion(File file) {
    String specVer = getJarSpecificationVersionString(file);
    // A missing or blank value such as "  " trims to "" and maps to Version.EMPTY, not null.
    if (specVer == null || "".equals(specVer.trim()))
      return Version.EMPTY;
    else
      return new Version(specVer);
  }

  public static String getJarSpecificationVersionString(File file) {
    return getJarManifestEntry(file, Attributes.Name.SPECIFICATION_VERSION);
  }

  public static String getJarImplementationVersionString(File file) {
    return getJarManifestEntry(file, Attributes.Name.IMPLEMENTATION_VERSION);
  }

  private static String getJarManifestEntry(File file, Attributes.Name field) {
    JarFile jar = null;
    try {
      jar = new JarFile(file);
      // getManifest returns null for a jar with no manifest; the NullPointerException that follows
      // is caught below and turns into null.
      Attributes manifest = jar.getManifest().getMainAttributes();
      return manifest.getValue(field);
    } catch (Exception e) {
      return null;
    } finally {
      // Closing in finally frees the file handle on success and on failure alike; errors from
      // close are ignored.
      if (jar != null)
        try {
          jar.close();
        } catch (IOException e) {
        }
    }
  }

}
