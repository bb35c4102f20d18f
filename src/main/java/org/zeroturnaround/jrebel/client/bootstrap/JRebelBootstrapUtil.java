/*
 * Finds or builds the JRebel bootstrap jar for a given JVM and returns its path. getBootstrapPath
 * consults a BootstrapCache keyed by the JRebel implementation version and the JVM's detailed
 * version. When no usable entry exists, it falls back to generateBootstrap, which runs one of two
 * generators as a long-running monitored task in the bootstrap cache directory. The Griffin
 * generator launches the JVM with the agent and a target path, while the other runs a core command
 * and then renames the jar it leaves behind to a unique name. A generation failure detected by
 * either generator ends in an exception rather than a null path.
 */
package org.zeroturnaround.jrebel.client.bootstrap;

import java.io.File;

import org.zeroturnaround.common.exec.SafeExec;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class JRebelBootstrapUtil {

  public static final String JREBEL_BOOTSTRAP_GENERATED_FILENAME_PREFIX = "_jrebel_bootstrap_";
  private static final String JREBEL_BOOTSTRAP_JAR = "jrebel-bootstrap.jar";

  /**
   * If the bootstrap jar for jvm is found in the cache returns that, otherwise generates a new one and adds its location
   * to the cache. If bootstrap generation fails an exception is thrown.
   * 
   * There's no synchronization on the cache reading and writing, which might potentially cause bugs if running the launcher
   * concurrently. 
   */
  public static String getBootstrapPath(final JRebel jrebel, final JavaVM jvm, ProgressMonitor monitor) throws Exception {
    monitor.subTask("Looking up JRebel bootstrap jar");
    BootstrapCache cache = new BootstrapCache(jrebel);
    
    String javaVersion = jvm.getDetailedVersion();
    // Without a detailed version no cache key can be built, so a fresh jar is generated on each
    // call and never recorded.
    if (javaVersion == null) {
      String bootstrapPath = generateBootstrap(jrebel, jvm, monitor);
      JRebelClientAdapter.getInstance().info("Generated JRebel bootstrap jar: " + bootstrapPath);
      return bootstrapPath;
    }
    
    BootstrapKey key = new BootstrapKey(jrebel.getImplementationVersion(), javaVersion);
    if (cache.containsKey(key)) {
      String bootstrapPath = cache.get(key);
      // A cached entry is used only if its file still exists; otherwise a new jar is generated and
      // replaces the stale entry under the same key.
      if (new File(bootstrapPath).exists()) {
        return bootstrapPath;
      } else {
        // bootstrap file is missing, generate a new one
        String newBootstrapPath = generateBootstrap(jrebel, jvm, monitor);
        JRebelClientAdapter.getInstance().info("Generated JRebel bootstrap jar: " + newBootstrapPath);
        cache.put(key, newBootstrapPath);
        return newBootstrapPath;
      }
    } else {
      String bootstrapPath = generateBootstrap(jrebel, jvm, monitor);
      JRebelClientAdapter.getInstance().info("Generated JRebel bootstrap jar: " + bootstrapPath);
      cache.put(key, bootstrapPath);
      return bootstrapPath;
    }
  }
  
  private static String generateBootstrap(final JRebel jrebel, final JavaVM jvm, ProgressMonitor monitor) throws Exception {
    File bootstrapDir = jrebel.getBootstrapCacheDir();
    // Created here as well because the generators write into this directory before the cache file
    // is ever saved.
    if (!bootstrapDir.exists()) {
      bootstrapDir.mkdirs();
    }
    return monitor.syncExecLongRunningSubTask("Generating new JRebel bootstrap jar", new ProgressMonitor.Task<String, Exception>() {
      @Override
      public String run(ProgressMonitor monitor) throws Exception {
        // isGriffin selects which generator runs; both return the path of the new jar.
        return (jrebel.isGriffin()) ? generateGriffinBootstrap(jrebel, jvm) : generateJRebelBootstrap(jrebel, jvm);
      }
    });
  }

  private static String generateGriffinBootstrap(JRebel jrebel, JavaVM jvm) throws Exception {
    String bootstrapDir = jrebel.getBootstrapCacheDir().getAbsolutePath();
    String uniqueFilename = getUniqueFilename();
    // The path is chosen up front and passed to the child JVM, which is expected to write the jar
    // there; only the exit code is checked, not whether the file appeared.
    String bootstrapPath = bootstrapDir + File.separator + uniqueFilename;

    SafeExec.ExecResult result = new SafeExec("UTF-8").exec(
          jvm.pathToJavaExe(),
          "-Drebel.griffin.bootstrap_run=true",
          "-Drebel.griffin.bootstrap_path=" + bootstrapPath,
          "-javaagent:" + jrebel.getJarFile().getAbsolutePath(),
          "com.talnolio.Dummy" // Use dummy program to make the agent load the bootstrap
          );
        boolean generationSucceeded = false;
        // Output and error streams are logged either way; only a nonzero exit code counts as
        // failure.
        if(result.exitCode != 0) {
          JRebelClientAdapter.getInstance().error("Bootstrap generator exited with error code " + result.exitCode + ", " +  
            "output from command was:\n" + result.output + "\n\n" +
            "Error stream output was:\n" + result.errorOutput);
        } else {
          JRebelClientAdapter.getInstance().info("Bootstrap generator output was:\n" + result.output + "\n\n" +
            "Error stream output was:\n" + result.errorOutput);
          generationSucceeded = true;
        }
        
        if (!generationSucceeded) {
          throw JRebelClientAdapter.getInstance().newException("Bootstrap generation failed!");
        }
        
        return bootstrapPath;
  }
  
  private static String generateJRebelBootstrap(JRebel jrebel, JavaVM jvm) throws Exception {
    boolean generationSucceeded = false;
    try {
      // The core command is given the cache directory as its metadata path, which is where
      // jrebel-bootstrap.jar is looked for further down.
      String[] vmArgs = new String[] {"-Drebel.metadata.path=" + jrebel.getBootstrapCacheDir()};
      SafeExec.ExecResult result = jrebel.getCoreInterface(jvm.pathToJavaExe()).executeCoreCommand(vmArgs);
      if(result.exitCode != 0) {
        JRebelClientAdapter.getInstance().error("Bootstrap generator exited with error code " + result.exitCode + ", " +  
          "output from command was:\n" + result.output + "\n\n" +
          "Error stream output was:\n" + result.errorOutput);
      } else {
        JRebelClientAdapter.getInstance().info("Bootstrap generator output was:\n" + result.output + "\n\n" +
          "Error stream output was:\n" + result.errorOutput);
        generationSucceeded = true;
      }
    } catch (Exception e) {
      // An exception from the command is logged, not thrown, leaving generationSucceeded false so
      // the method throws further down.
      JRebelClientAdapter.getInstance().error(e);
    }
    
    String bootstrapDir = jrebel.getBootstrapCacheDir().getAbsolutePath();
    String uniqueFilename = getUniqueFilename();
    String originalFilePath = bootstrapDir + File.separator + JREBEL_BOOTSTRAP_JAR;
    String newFilePath = bootstrapDir + File.separator + uniqueFilename;
    
    File originalFile = new File(originalFilePath);
    File destinationFile = new File(newFilePath);
    // The rename is tried even after a failed run; it returns false if no jrebel-bootstrap.jar was
    // produced.
    boolean renameSucceeded = originalFile.renameTo(destinationFile);
    
    if (generationSucceeded && !renameSucceeded) {
      JRebelClientAdapter.getInstance().error(
        "[bootstrap generator] Failed to rename '" + originalFilePath + "' to '" + newFilePath + "'");
    }
    
    // Success needs both a zero exit code and a successful rename, so a zero exit with no jar left
    // behind still throws.
    if (generationSucceeded && renameSucceeded) {
      return newFilePath;
    } else {
      throw JRebelClientAdapter.getInstance().newException("Bootstrap generation failed!");
    }
  }
  

  /**
   * Builds a name from the prefix and the current time in milliseconds, for example
   * _jrebel_bootstrap_1234.jar, so generated jars do not keep the fixed jrebel-bootstrap.jar name.
   */
  private static String getUniqueFilename() {
    StringBuilder sb = new StringBuilder();
    sb.append(JREBEL_BOOTSTRAP_GENERATED_FILENAME_PREFIX);
    sb.append(System.currentTimeMillis());
    sb.append(".jar");
    return sb.toString();
  }
}
