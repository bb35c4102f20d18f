/*
 * Finds the Java home for a server domain by first asking the domain's bin/setDomainEnv script.
 * When that gives nothing, it reads WLS_JAVA_HOME from .product.properties in the optional server
 * directory. The script route writes a short resolver script into the temp directory that sources
 * setDomainEnv and echoes the variable, and its trimmed output is the result. Both routes report
 * errors through the client adapter and return none rather than throw.
 */
package org.zeroturnaround.common.server.weblogic;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.zeroturnaround.common.Function0;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.exec.SafeExec;
import org.zeroturnaround.jrebel.client.common.EnvironmentUtil;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class WLSVariables {
  private final Maybe<File> serverDir;
  private final File domainDir;
  private final File tmpDir;
  
  public WLSVariables(Maybe<File> serverDir, File domainDir, File tmpDir) {
    this.serverDir = serverDir;
    this.domainDir = domainDir;
    this.tmpDir = tmpDir;
  }

  /** 
   * getJavaHome figures out the location of the Java Home
   * that is in use with the given Weblogic instance.
   * 
   * First, it is checked whether setDomainEnv.sh/cmd sets
   * a JAVA_HOME variable. If it does, the value of this
   * JAVA_HOME is used.
   * 
   * If not, the WLS_JAVA_HOME value from the .product.properties
   * file in the server directory is used.
   */
  public Maybe<String> getJavaHome() {
    return resolveVariableFromDomainEnv("JAVA_HOME")
      .orElse(new Function0<Maybe<String>>() {
        @Override
        public Maybe<String> apply() {
          return resolveVariableFromProductProperties("WLS_JAVA_HOME");
        }
      });
  }

  /**
   * Same as {@link #getJavaHome()}, but runs setDomainEnv.sh/cmd
   * with JAVA_VENDOR set to the given vendor.
   */
  public Maybe<String> getJavaHome(final String vendor) {
    // Only JAVA_VENDOR is supplied in the environment map handed to SafeExec; the fallback is the
    // same as in getJavaHome().
    return resolveVariableFromDomainEnv("JAVA_HOME", Collections.singletonMap("JAVA_VENDOR", vendor))
      .orElse(new Function0<Maybe<String>>() {
        @Override
        public Maybe<String> apply() {
          return resolveVariableFromProductProperties("WLS_JAVA_HOME");
        }
      });
  }
  
  public Maybe<String> resolveVariableFromProductProperties(String name) {
    // Without a server directory there is no properties file to read, so this fallback yields none
    // at once.
    if (!serverDir.isDefined()) return Maybe.none();
    Properties productProps = new Properties();
    FileInputStream in = null;
    try {
      in = new FileInputStream(new File(serverDir.get(), ".product.properties"));
      productProps.load(in);
      
      String value = productProps.getProperty(name);
      return value != null ? Maybe.some(value) : Maybe.<String>none();
    } catch (Exception e) {
      JRebelClientAdapter.getInstance().error(e);
      return Maybe.none();
    } finally {
      IOUtils.closeQuietly(in);
    }
  }
  
  public Maybe<String> resolveVariableFromDomainEnv(String name) {
    return resolveVariableFromDomainEnv(name, SafeExec.EMPTY_ENV);
  }

  public Maybe<String> resolveVariableFromDomainEnv(String name, Map<String, String> env) {
    try {
      boolean windows = EnvironmentUtil.isWindows();
      String ext = windows ? ".cmd" : ".sh";
      
      // The script is rewritten on every call, and the setDomainEnv path is passed as its single
      // argument, which it sources before printing the variable.
      File resolverScript = makeResolverScript(name, windows);
      SafeExec.ExecResult result = SafeExec.execute(
        env, resolverScript.getAbsolutePath(),
        new File(domainDir, "bin/setDomainEnv" + ext).getAbsolutePath()
      );
      String value = result.output.trim();
      // Blank output means the domain script left the variable unset, which lets getJavaHome fall
      // back to the properties file.
      return value.length() > 0 ? Maybe.some(value) : Maybe.<String>none();
    } catch (IOException e) {
      JRebelClientAdapter.getInstance().error(e);
      return Maybe.none();
    }
  }

  private File makeResolverScript(String name, boolean windows) throws IOException {
    String ext = windows ? ".cmd" : ".sh";
    String command = windows ?
        "@call %1\n"
      + "@echo %" + name + "%"
    :
        ". \"$1\"; echo $" + name;
    
    File resolverScript = new File(tmpDir, "resolve_from_domainEnv_" + name + ext);
    FileUtils.writeStringToFile(resolverScript, command);
    resolverScript.setExecutable(true);
    return resolverScript;
  }
}
