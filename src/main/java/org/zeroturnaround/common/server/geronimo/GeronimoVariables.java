/*
 * Finds the value of an environment variable as the server's startup scripts would leave it. It
 * writes a small platform-specific script into the temp directory that runs bin/setenv from the
 * server home only if it exists, then bin/setjavaenv, and prints the variable. SafeExec runs the
 * script with the given environment map, and its trimmed output becomes the result. getJavaHome
 * applies this to JRE_HOME.
 */
package org.zeroturnaround.common.server.geronimo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.exec.SafeExec;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class GeronimoVariables {
  private static final String JRE_HOME = "JRE_HOME";
  
  private final File serverHome;
  private final File tmpDir;
  private final Map<String, String> env;
  
  public GeronimoVariables(File serverHome, File tmpDir, Map<String, String> env) {
    this.serverHome = serverHome;
    this.tmpDir = tmpDir;
    this.env = env;
  }
  
  public Maybe<String> getJavaHome() {
    return resolveVariableFromEnv(JRE_HOME, env);
  }

  public Maybe<String> resolveVariableFromEnv(String name, Map<String, String> env) {
    try {
      boolean windows = EnvironmentUtil.isWindows();
      String ext = windows ? ".bat" : ".sh";
      
      File resolverScript = makeResolverScript(name, windows);
      String setEnv = new File(serverHome, "bin/setenv" + ext).getAbsolutePath();
      String setJavaEnv = new File(serverHome, "bin/setjavaenv" + ext).getAbsolutePath();
      
      SafeExec.ExecResult result = SafeExec.execute(env, resolverScript.getAbsolutePath(), setEnv, setJavaEnv);
      String value = result.output.trim();
      // Empty output, meaning the variable was unset after both scripts ran, yields none rather
      // than an empty string.
      return value.length() > 0 ? Maybe.some(value) : Maybe.<String>none();
    } catch (IOException e) {
      JRebelClientAdapter.getInstance().error(e);
      return Maybe.none();
    }
  }

  private File makeResolverScript(String name, boolean windows) throws IOException {
    String ext = windows ? ".bat" : ".sh";
    String command = null;
    if (windows) {
      command =  "@if exist \"%1\" call \"%1\"\n"
               + "@call \"%2\"\n"
               + "@echo %" + name + "%";
    } else {
      command =  "if [ -r \"$1\" ]; then\n"
               + " . \"$1\"\n"
               + "fi\n"
               + ". \"$2\"\n" // this one has to work!
               + "echo $" + name;
    }
    
    // The file name includes the variable name, so each variable gets its own script, and a later
    // call for the same name overwrites it.
    File resolverScript = new File(tmpDir, "resolve_env_geronimo_" + name + ext);
    FileUtils.writeStringToFile(resolverScript, command);
    resolverScript.setExecutable(true);
    return resolverScript;
  }

  public static void main(String[] args) {
    GeronimoVariables vars = new GeronimoVariables(new File("C:/opt/containers/geronimo-tomcat6-javaee5-2.1.2"), new File("C:/tmp"), Collections.<String, String>emptyMap());
    Maybe<String> javaHome = vars.getJavaHome();
    if (javaHome.isDefined()) {
      System.out.println(javaHome.get());
    }
  }
}
