/*
 * Caches one JavaVM per path string and hands back the stored one unless the Java binary on disk
 * is newer than when it was cached. Both lookups share the byPath map under the instance lock.
 */
package org.zeroturnaround.common.jvm;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class JVMCache {
  
  private static JVMCache instance;
  private final File tmpDir;
  private final Map<String, JavaVM> byPath = new HashMap<String, JavaVM>();
  
  public JVMCache(File tmpDir) {
    this.tmpDir = tmpDir;
  }
  
  /**
   * Only the first call's tmpDir is used; later calls return that instance whatever directory they
   * pass.
   */
  public synchronized static JVMCache getInstance(File tmpDir) {
    if (instance == null) {
      instance = new JVMCache(tmpDir);
    }
    return instance;
  }

  public synchronized JavaVM getJavaExeJVM(String pathToJava) {
    JavaVM vm = byPath.get(pathToJava);
    if (vm == null) {
      vm = new JavaExeJVM(pathToJava, tmpDir);
      byPath.put(pathToJava, vm);
    } else if (!"java".equals(pathToJava)) {
      try {
        File newJava = new File(pathToJava).getCanonicalFile();
        if (vm.lastModified() < newJava.lastModified()) {
          vm = new JavaExeJVM(pathToJava, tmpDir);
          byPath.put(pathToJava, vm);
        }
      } catch (IOException ignore) {
      }
    }
    return vm;
  }
  
  public synchronized JavaVM getJavaHomeJVM(String javaHome) {
    JavaVM vm = byPath.get(javaHome);
    if (vm == null) {
      vm = new JavaHomeJVM(javaHome, tmpDir);
      byPath.put(javaHome, vm);
    } else {
      // A fresh instance is built on every hit just to read the current timestamp of its launcher.
      JavaHomeJVM newVM = new JavaHomeJVM(javaHome, tmpDir);
      if (vm.lastModified() < newVM.lastModified()) {
        vm = newVM;
        byPath.put(javaHome, vm);
      }
    }
    return vm;
  }

}
