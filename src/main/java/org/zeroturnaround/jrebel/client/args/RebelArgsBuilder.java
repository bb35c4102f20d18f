/*
 * Accumulates JRebel-related JVM argument changes through chained calls, each of which appends one
 * or two RebelArgs values to the shared changes list and returns the same builder. The JRebel
 * instance supplies the agent jar path and decides whether -noverify is needed, while proxy
 * settings are copied from the launching JVM's own system properties.
 */
package org.zeroturnaround.jrebel.client.args;

import java.io.File;

import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

/**
 * Builder to assist in constructing coherent set of JRebel-specific JVM arguments and properties. Every public method
 * adds deltas to {@link #changes}.
 */
public class RebelArgsBuilder {

  /**
   * Collected argument changes
   */
  public final ArgChanges changes = new ArgChanges();

  private final JRebel rebel;

  public RebelArgsBuilder(JRebel rebel) {
    this.rebel = rebel;
  }

  public RebelArgsBuilder javaagent() {
    changes.add(RebelArgs.agent(rebel.getJarFile()));
    return this;
  }

  /**
   * Adds the bootstrap jar together with the JRebel agent jar to the boot classpath.
   */
  public RebelArgsBuilder bootClasspathWithAgentJar(File bootstrapJarPath) {
    // Both files end up in a single -Xbootclasspath/p argument, with the bootstrap jar listed
    // first.
    changes.add(RebelArgs.bootClasspath(bootstrapJarPath, rebel.getJarFile()));
    return this;
  }

  public RebelArgsBuilder bootClasspathWithoutAgentJar(File bootstrapJarPath) {
    changes.add(RebelArgs.bootClasspath(bootstrapJarPath));
    return this;
  }

  public RebelArgsBuilder optNoverify() {
    // Unlike noverify(), this adds the flag only when the JRebel instance reports that it is
    // needed alongside -javaagent.
    if (rebel.needsNoVerifyWithJavaagent()) {
      noverify();
    }

    return this;
  }

  public RebelArgsBuilder noverify() {
    changes.add(RebelArgs.NOVERIFY);
    return this;
  }

  /**
   * set -Xshareclasses:none JVM parameter for IBM J9 JVM
   */
  public RebelArgsBuilder shareClassesNone() {
    changes.add(RebelArgs.SHARECLASSES_NONE);
    return this;
  }

  public RebelArgsBuilder rebelWorkspacePath(File path) {
    changes.add(RebelArgs.rebelWorkspacePath(path));
    return this;
  }

  public RebelArgsBuilder rebelMetadataPath(File path) {
    changes.add(RebelArgs.rebelMetadataPath(path));
    return this;
  }

  public RebelArgsBuilder forceConfig(JRebelConfiguration config) {
    // Adds two changes: the rebel.properties path taken from the configuration, and its log file
    // option.
    changes.add(RebelArgs.configFile(config));
    changes.add(RebelArgs.logFile(config));
    return this;
  }

  public RebelArgsBuilder notificationUrl(String url) {
    changes.add(RebelArgs.notificationUrl(url));
    return this;
  }

  /**
   * Pass through JVM proxy settings
   */
  public RebelArgsBuilder proxySettings(JRebelConfiguration config) {
    // Nothing is copied unless the configuration's passProxySettings option, or its default, is
    // true.
    if (config.passProxySettings().getValueOrDefault()) {
      try {
        String httpProxyHost = System.getProperty("http.proxyHost");
        String httpProxyPort = System.getProperty("http.proxyPort");
        // Host and port are added only as a pair, so if either property is unset neither is
        // passed; http.nonProxyHosts is handled on its own.
        if (httpProxyHost != null && httpProxyPort != null) {
          changes.add(RebelArgs.httpProxyHost(httpProxyHost));
          changes.add(RebelArgs.httpProxyPort(httpProxyPort));
        }

        String httpNonProxyHosts = System.getProperty("http.nonProxyHosts");
        if (httpNonProxyHosts != null) {
          changes.add(RebelArgs.httpNonProxyHosts(httpNonProxyHosts));
        }
      }
      catch (Exception e) {
        // A failure is only logged, so any changes added before it stay in the list and the
        // builder is still returned.
        JRebelClientAdapter.getInstance().error(e);
      }
    }
    return this;
  }
}
