/*
 * Tests how plug-in jars are told apart from other files and how a custom plug-in reads its info.
 * The jars are either shipped test jars or built on the fly by TestSupport.jar with the given
 * manifest attributes.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;
import static org.zeroturnaround.jrebel.client.TestSupport.PLUGINS_DIR;
import static org.zeroturnaround.jrebel.client.TestSupport.jar;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.jrebel.client.TestSupport;
import org.zeroturnaround.jrebel.client.config.CustomPlugin;

public class PluginUtilTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void tellsPluginJarsFromOtherFiles() throws Exception {
    assertTrue(PluginUtil.isJRebelPlugin(new File(PLUGINS_DIR, "spring_plugin.jar")));
    assertFalse(PluginUtil.isJRebelPlugin(JREBEL_JAR));
    assertFalse(PluginUtil.isJRebelPlugin(jar(tmp.newFile("plain.jar"), "Implementation-Title", "Plain")));
    // A manifest that names a plug-in class the jar doesn't contain is rejected, so the manifest
    // entry alone is not enough.
    assertFalse(PluginUtil.isJRebelPlugin(jar(tmp.newFile("missing.jar"), "JavaRebel-Plugin", "com.example.MissingPlugin")));
    // A directory is rejected as well.
    assertFalse(PluginUtil.isJRebelPlugin(tmp.getRoot()));
  }

  @Test
  public void customPluginReadsItsInfoAndLabel() {
    CustomPlugin plugin = new CustomPlugin(new File(PLUGINS_DIR, "struts2_plugin.jar"), true);
    assertTrue(plugin.initializeFromFile());
    PluginInfo info = plugin.getInfo();
    assertEquals("struts2_plugin", info.getId());
    assertEquals("<li>Reloads Struts 2 actions.</li>", info.getDescription());
    assertEquals("2.3", info.getTestedVersions());
    assertEquals("2.x", info.getSupportedVersions());
    assertEquals("Struts 2 plugin", plugin.getLabel());

    // Installs a test adapter whose errors list records every reported error. Reading the agent
    // jar as a plug-in must fail and report exactly one error.
    TestSupport.Adapter adapter = TestSupport.Adapter.install();
    CustomPlugin agent = new CustomPlugin(JREBEL_JAR, true);
    assertFalse(agent.initializeFromFile());
    // When initialization fails, the label falls back to the file name.
    assertEquals("jrebel.jar", agent.getLabel());
    assertEquals(1, adapter.errors.size());
  }
}
