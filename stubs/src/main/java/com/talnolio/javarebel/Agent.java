/*
 * Stand-in for the entry points of the JRebel agent, jrebel.jar, which is the maker's and not
 * available here. It reloads nothing; it only answers the two runs this client starts:
 * the core command (java -Drebel.metadata.path=DIR -jar jrebel.jar), which writes
 * DIR/jrebel-bootstrap.jar, and Griffin's agent run (-Drebel.griffin.bootstrap_run=true
 * -Drebel.griffin.bootstrap_path=P -javaagent:jrebel.jar), which writes P and exits.
 */
package com.talnolio.javarebel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.instrument.Instrumentation;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class Agent {

  public static void main(String[] args) throws IOException {
    writeBootstrap(new File(System.getProperty("rebel.metadata.path"), "jrebel-bootstrap.jar"));
  }

  public static void premain(String args, Instrumentation inst) throws IOException {
    if (Boolean.getBoolean("rebel.griffin.bootstrap_run")) {
      writeBootstrap(new File(System.getProperty("rebel.griffin.bootstrap_path")));
      System.exit(0);
    }
  }

  /**
   * Writes a bootstrap jar for the running JVM: its manifest names the JVM it was made from.
   */
  private static void writeBootstrap(File file) throws IOException {
    Manifest manifest = new Manifest();
    Attributes attrs = manifest.getMainAttributes();
    attrs.put(Attributes.Name.MANIFEST_VERSION, "1.0");
    attrs.putValue("Java-Runtime-Version", System.getProperty("java.runtime.version"));
    attrs.putValue("Java-Home", System.getProperty("java.home"));
    new JarOutputStream(new FileOutputStream(file), manifest).close();
  }
}
