/*
 * Tests the argument changes that turn the agent on in a JVM command line and off again, applied
 * to plain strings through StringArgStore. A JavaHomeJVM for the running Java home is built before
 * each test.
 */
package org.zeroturnaround.jrebel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zeroturnaround.jrebel.client.TestSupport.GRIFFIN_JAR;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.args.store.StringArgStore;
import org.zeroturnaround.common.jvm.JavaHomeJVM;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.config.JRebelConfiguration;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class InstallationArgsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private JavaVM jvm;

  @Before
  public void setUp() {
    TestSupport.Adapter.install();
    jvm = new JavaHomeJVM(System.getProperty("java.home"), tmp.getRoot());
  }

  /**
   * Gets the installation changes for this JVM, applies them to the line, and returns the new
   * line.
   */
  private static String enable(JRebel rebel, JavaVM jvm, String line) throws Exception {
    return new StringArgStore(line).apply(rebel.getInstallationArgs(jvm, ProgressMonitor.NONE));
  }

  @Test
  public void turnsJRebelOnAndOffInACommandLine() throws Exception {
    JRebel rebel = new JRebel(JREBEL_JAR);
    JRebelConfiguration config = JRebelConfiguration.getDefault();

    String enabled = enable(rebel, jvm, "-Xmx1g -javaagent:/opt/old/jrebel.jar -noverify");

    // The old agent and -noverify are removed. The log file, the properties file and the new agent
    // are placed in front, quoted, in this order.
    assertEquals("-Drebel.log.file=\"" + config.logFile().getValueOrDefault() + "\""
        + " -Drebel.properties=\"" + config.getConfigurationFile() + "\""
        + " -javaagent:\"" + JREBEL_JAR + "\" -Xmx1g", enabled);
    assertTrue(rebel.isEnabledIn(new StringArgStore(enabled)));

    // Undo removes everything that was added, leaving only the user's own -Xmx1g.
    String disabled = new StringArgStore(enabled).apply(rebel.getUndoInstallationArgs());
    assertEquals("-Xmx1g", disabled);
    assertFalse(rebel.isEnabledIn(new StringArgStore(disabled)));
  }

  @Test
  public void bootstrapGoesOnTheBootClassPathForGriffinAndForJVMsThatNeedIt() throws Exception {
    JRebel griffin = new JRebel(GRIFFIN_JAR);
    String bootstrap = griffin.getBootstrapJarFile(jvm, ProgressMonitor.NONE).getPath();
    String enabled = enable(griffin, jvm, "-Xmx1g");
    // For a jar where isGriffin holds, the bootstrap jar is prepended to the boot class path right
    // after the agent.
    assertTrue(enabled, enabled.contains(" -javaagent:\"" + GRIFFIN_JAR + "\" -Xbootclasspath/p:\"" + bootstrap + "\" -Xmx1g"));
    assertTrue(griffin.isEnabledIn(new StringArgStore(enabled)));

    // Forces needsRebelBootstrap to true, so the test doesn't need an old Java installation.
    JavaVM old = new JavaHomeJVM(System.getProperty("java.home"), tmp.getRoot()) {
      @Override
      public boolean needsRebelBootstrap() {
        return true;
      }
    };
    JRebel rebel = new JRebel(JREBEL_JAR);
    bootstrap = rebel.getBootstrapJarFile(old, ProgressMonitor.NONE).getPath();
    enabled = enable(rebel, old, "-Xmx1g");
    // No agent is used then. Instead come -noverify and a boot class path holding the bootstrap
    // jar and the main jar, joined by a colon.
    assertTrue(enabled, enabled.contains(" -noverify -Xbootclasspath/p:\"" + bootstrap + "\":\"" + JREBEL_JAR + "\" "));
    assertFalse(enabled, enabled.contains("-javaagent"));
    // isEnabledIn still recognises this form without an agent.
    assertTrue(rebel.isEnabledIn(new StringArgStore(enabled)));
  }
}
