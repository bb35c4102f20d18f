/*
 * Static factories that turn JRebel settings into JVM argument objects: system properties, the
 * -javaagent jar, a boot classpath prepend, -noverify and -Xshareclasses:none. Most take their
 * value straight from a parameter or a JRebelConfiguration option, and several attach a regular
 * expression through withValuesMatching.
 */
package org.zeroturnaround.jrebel.client.args;

import java.io.File;

import org.zeroturnaround.common.args.Arg;
import org.zeroturnaround.common.args.ArgOpaque;
import org.zeroturnaround.common.args.ArgTriple;
import org.zeroturnaround.common.options.Option;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;

public class RebelArgs {

  public static ArgOpaque NOVERIFY = Arg.simple("-noverify");
  public static ArgTriple<String> SHARECLASSES_NONE = Arg.triple("-Xshareclasses", ":", "none").withValuesMatching("none");

  public static ArgTriple<String> configFile(JRebelConfiguration config) {
    return Arg.propertyWithPath("rebel.properties", config.getConfigurationFile());
  }

  public static ArgTriple<String> agent(File rebelJar) {
    // The pattern matches any path ending in jrebel.jar, such as /opt/jrebel/jrebel.jar.
    return Arg.tripleWithPath("-javaagent", ":", rebelJar).withValuesMatching(".*jrebel\\.jar");
  }

  public static ArgTriple<String[]> bootClasspath(File... cp) {
    // All paths go into one -Xbootclasspath/p value joined by ":"; the pattern needs "jrebel"
    // followed later by "bootstrap", so a generated name such as _jrebel_bootstrap_1234.jar
    // matches.
    return Arg.tripleWithPaths("-Xbootclasspath/p", ":", cp).withValuesMatching(".*jrebel.*bootstrap.*");
  }

  public static ArgTriple<String> notificationUrl(String url) {
    return Arg.property("rebel.notification.url", url);
  }

  public static ArgTriple<String> rebelLog(JRebelConfiguration config) {
    return Arg.option(config.rebelLog());
  }

  /**
   * Similar to {@link #rebelLog(JRebelConfiguration)} but forces Rebel's logging.
   */
  public static ArgTriple<String> rebelLogDebug() {
    return Arg.property("rebel.log", "true");
  }

  public static ArgTriple<String> logFile(JRebelConfiguration config) {
    // logFile() is cast to the raw Option type before being handed to optionWithPath.
    return Arg.optionWithPath((Option) config.logFile());
  }

  public static ArgTriple<String> rebelWorkspacePath(File path) {
    return Arg.propertyWithPath("rebel.workspace.path", path);
  }

  public static ArgTriple<String> rebelMetadataPath(File path) {
    return Arg.propertyWithPath("rebel.metadata.path", path);
  }

  public static ArgTriple<String> httpProxyHost(String host) {
    return Arg.property("http.proxyHost", host);
  }

  public static ArgTriple<String> httpProxyPort(String port) {
    return Arg.property("http.proxyPort", port);
  }

  public static ArgTriple<String> httpNonProxyHosts(String hosts) {
    return Arg.property("http.nonProxyHosts", hosts);
  }

}
