/*
 * A JavaExeJVM for an installation directory, using its found launcher or falling back to "java".
 */
package org.zeroturnaround.common.jvm;

import java.io.File;

public class JavaHomeJVM extends JavaExeJVM {

  public final File javaHome;
  
  public JavaHomeJVM(String javaHome, File tmpDir) {
    super(JVMUtil.getPathToJava(new File(javaHome)).getOrElse("java"), tmpDir);
    this.javaHome = new File(javaHome);
  }

}
