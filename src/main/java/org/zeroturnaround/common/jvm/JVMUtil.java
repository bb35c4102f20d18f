/*
 * Locates a Java launcher inside an installation directory, falling back to the plain command name
 * "java" when none is found.
 */
package org.zeroturnaround.common.jvm;

import java.io.File;

import org.zeroturnaround.common.Maybe;

public class JVMUtil {

  public static String getPathToJavaFallback() {
    String javaHomeProp = System.getProperty("java.home");
    File javaHome = javaHomeProp != null ? new File(javaHomeProp) : null;
    // With no java.home property, or no launcher under it, the result is "java".
    return getPathToJava(javaHome).getOrElse("java");
  }

  public static Maybe<String> getPathToJava(File installLocation) {
    if (installLocation != null) {
      File javaExe = findJavaExecutable(installLocation);
      if (javaExe != null) {
        return Maybe.some(javaExe.getAbsolutePath());
      }
    }
    return Maybe.none();
  }

  private static final String[] candidateJavaFiles = {"java", "java.exe", "j9", "j9.exe" };
  private static final String[] candidateJavaLocations = {"jre" + File.separatorChar + "bin" + File.separatorChar, "bin" + File.separatorChar };
  
  /**
   * File names are tried in the outer loop, so jre/bin/java and bin/java come before
   * jre/bin/java.exe, and the first regular file found wins; null if none exists.
   */
  public static File findJavaExecutable(File vmInstallLocation) {
    for (int i = 0; i < candidateJavaFiles.length; i++) {      
      for (int j = 0; j < candidateJavaLocations.length; j++) {
        File javaFile = new File(vmInstallLocation, candidateJavaLocations[j] + candidateJavaFiles[i]);
        if (javaFile.isFile()) { return javaFile; }
      }
    }
    return null;
  }
    
}
