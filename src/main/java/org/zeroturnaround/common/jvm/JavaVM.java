/*
 * The queries about a Java runtime that JVMCache hands out.
 */
package org.zeroturnaround.common.jvm;

public interface JavaVM {

  String pathToJavaExe();
  boolean isIBM();
  boolean needsRebelBootstrap();
  long lastModified();
  String getDetailedVersion();
  
}
