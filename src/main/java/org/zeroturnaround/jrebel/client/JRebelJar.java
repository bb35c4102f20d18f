/*
 * Wraps a jar file that the constructor checks is a regular file whose JarUtil specification title
 * is jrebel, and reads its version details through JarUtil on each call. copyTo copies the jar
 * once into a directory as jrebel.jar and remembers the copy, so later calls return that same copy
 * even when given another directory. getCopiedFile returns the copy once it exists, otherwise the
 * original. Both lock on the file object so that a copy and a read don't interleave.
 */
package org.zeroturnaround.jrebel.client;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.common.Version;
import org.zeroturnaround.jrebel.client.util.JarUtil;

public class JRebelJar {

  private final File file;
  private File copiedFile = null;
  
  public JRebelJar(File file) {
    if (file == null) {
      throw new IllegalArgumentException("Expected jrebel.jar, but argument was null");
    }
    // We perform few sanity checks, to see if it is jrebel.jar
    if (!file.isFile()) {
      throw new IllegalArgumentException("Expected jrebel.jar, but argument was not a file: " + file);
    }
    if (!"jrebel".equals(JarUtil.getJarSpecificationTitle(file))) {
      throw new IllegalArgumentException("The specified file is not a valid jrebel.jar");
    }
    this.file = file;
  }
  
  public File getFile() {
    return file;
  }

  public File getCopiedFile() {
    synchronized (file) {
      return copiedFile != null ? copiedFile : file;
    }
  }
  
  /**
   * Copies jrebel.jar to the specified directory.
   */
  protected File copyTo(File destDir) {
    synchronized (file) {
      if (copiedFile != null) return copiedFile;
      try {
        File destFile = new File(destDir, "jrebel.jar");
        // An old jrebel.jar is deleted before copying. The directory is only created when no old
        // file exists, since an existing file means the directory is already there.
        if (destFile.exists()) {
          destFile.delete();
        } else if (!destDir.exists()) {
          destDir.mkdirs();
        }
        FileUtils.copyFile(file, destFile);
        copiedFile = destFile;
        return copiedFile;
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public String getJRebelImplementation() {
    return JarUtil.getJRebelImplementation(file);
  }
  
  public String getImplementationTitle() {
    return JarUtil.getJarImplementationTitle(file);
  }
  
  public String getImplementationVersionString() {
    return JarUtil.getJarImplementationVersionString(file);
  }
  
  public Version getVersion() {
    return JarUtil.getJarSpecificationVersion(file);
  }
  
  public String getVersionString() {
    return JarUtil.getJarSpecificationVersionString(file);
  }

  public String getFullVersionString() {
    return JarUtil.getJarSpecificationVersionString(file) + " (" + JarUtil.getJarImplementationVersionString(file) + ")";
  }
}
