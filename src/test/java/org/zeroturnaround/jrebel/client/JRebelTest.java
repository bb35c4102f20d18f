/*
 * Tests reading the agent jar: its version strings, the location of its local manual, version
 * thresholds for features, refusal of other files, and plug-in infos. The plug-in infos come from
 * a cache file beside the jar if there is one, else from the jar itself. The version helper builds
 * a jar whose manifest holds only Specification-Title and Specification-Version, so thresholds can
 * be checked for any version string.
 */
package org.zeroturnaround.jrebel.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.zeroturnaround.jrebel.client.TestSupport.GRIFFIN_JAR;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;
import static org.zeroturnaround.jrebel.client.TestSupport.jar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talnolio.jrebel.conf.bus.plugin.PluginCache;
import com.talnolio.jrebel.conf.bus.plugin.PluginInfo;

public class JRebelTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private JRebel version(String version) throws Exception {
    return new JRebel(jar(tmp.newFile(), "Specification-Title", "jrebel", "Specification-Version", version));
  }

  @Test
  public void readsTheInstallation() throws Exception {
    File jar = new File(tmp.getRoot(), "jrebel.jar");
    // The jar is copied into the temporary folder so that a doc folder and a cache file can be
    // created beside it.
    FileUtils.copyFile(JREBEL_JAR, jar);
    JRebel rebel = new JRebel(jar);

    assertEquals("5.1.2", rebel.getVersionString());
    assertEquals("5.1.2 (5.1.2)", rebel.getFullVersionString());
    assertEquals("JRebel-5.1.2", rebel.getImplementationVersion());
    assertFalse(rebel.isGriffin());
    assertTrue(new JRebel(GRIFFIN_JAR).isGriffin());
    // There is no manual until doc/index.html exists beside the jar. Once that file is created,
    // its URL is returned.
    assertNull(rebel.getLocalReferenceManualUrl());
    File manual = new File(tmp.newFolder("doc"), "index.html");
    manual.createNewFile();
    assertEquals(manual.toURI().toURL(), rebel.getLocalReferenceManualUrl());
  }

  @Test
  public void versionThresholds() throws Exception {
    JRebel rebel = new JRebel(JREBEL_JAR);
    assertTrue(rebel.hasStatisticsOption());
    assertTrue(rebel.supportsLicenseServer2());
    assertFalse(rebel.hasActivationAPI());
    assertFalse(rebel.needsNoVerifyWithJavaagent());

    // Each threshold compares the manifest version. 5.0.0 lacks statistics and 5.1.1 lacks license
    // server 2. A 5.1.4 milestone still lacks the activation API, while 5.1.4 and a bare 6 have
    // it.
    assertFalse(version("5.0.0").hasStatisticsOption());
    assertFalse(version("5.1.1").supportsLicenseServer2());
    assertFalse(version("5.1.4-M1").hasActivationAPI());
    assertTrue(version("5.1.4").hasActivationAPI());
    assertTrue(version("6").hasActivationAPI());
    // Old versions need -noverify alongside the agent; the bundled 5.1.2 does not.
    assertTrue(version("3.6.2").needsNoVerifyWithJavaagent());
    // An empty version doesn't reach the statistics threshold.
    assertFalse(version("").hasStatisticsOption());
  }

  @Test
  public void refusesWhatIsNotAJRebelJar() throws Exception {
    // A jar with a different Specification-Title and a directory must both throw
    // IllegalArgumentException.
    for (File file : new File[] { jar(tmp.newFile(), "Specification-Title", "other"), tmp.getRoot() }) {
      try {
        new JRebel(file);
        fail(file.getName());
      } catch (IllegalArgumentException expected) {
      }
    }
  }

  @Test
  public void pluginInfosComeFromTheCacheElseFromTheJar() throws Exception {
    File jar = new File(tmp.getRoot(), "jrebel.jar");
    FileUtils.copyFile(JREBEL_JAR, jar);
    JRebel rebel = new JRebel(jar);

    Map<String, PluginInfo> infos = new HashMap<String, PluginInfo>();
    for (PluginInfo info : rebel.getPluginInfos()) {
      infos.put(info.getId(), info);
    }
    // Without a cache file, all four plug-ins come from the jar, along with their flags and
    // categories.
    assertEquals(4, infos.size());
    assertTrue(infos.get("core_plugin").isCorePlugin());
    assertTrue(infos.get("spring_plugin").isEnabledByDefault());
    assertFalse(infos.get("struts2_plugin").isEnabledByDefault());
    assertEquals("framework", infos.get("struts2_plugin").getCategory().getId());
    assertEquals("server", infos.get("tomcat_plugin").getCategory().getId());

    // After a cache holding one plug-in is written beside the jar, the same instance returns only
    // that plug-in. So getPluginInfos looks for the cache on every call, not just once at
    // construction.
    PluginCache.storeAllInfos(new java.util.ArrayList<PluginInfo>(java.util.Collections.singleton(infos.get("spring_plugin"))),
        new File(tmp.getRoot(), PluginCache.PLUGININFO_FILE));
    assertEquals("spring_plugin", rebel.getPluginInfos().iterator().next().getId());
    assertEquals(1, rebel.getPluginInfos().size());
  }
}
