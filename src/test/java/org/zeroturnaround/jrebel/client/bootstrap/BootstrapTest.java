package org.zeroturnaround.jrebel.client.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.zeroturnaround.jrebel.client.TestSupport.GRIFFIN_JAR;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.jvm.JavaExeJVM;
import org.zeroturnaround.common.jvm.JavaHomeJVM;
import org.zeroturnaround.common.jvm.JavaVM;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.TestSupport;
import org.zeroturnaround.jrebel.client.spi.ProgressMonitor;

public class BootstrapTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private JavaVM jvm;

  @Before
  public void setUp() throws Exception {
    TestSupport.Adapter.install();
    jvm = new JavaHomeJVM(System.getProperty("java.home"), tmp.getRoot());
  }

  @Test
  public void generatesTheJarOnceAndThenReusesIt() throws Exception {
    JRebel rebel = new JRebel(JREBEL_JAR);
    // Clears the cache so the first call must generate the jar.
    FileUtils.deleteDirectory(rebel.getBootstrapCacheDir());

    File bootstrap = rebel.getBootstrapJarFile(jvm, ProgressMonitor.NONE);

    assertTrue(bootstrap.isFile());
    assertEquals(rebel.getBootstrapCacheDir(), bootstrap.getParentFile());
    assertTrue(bootstrap.getName().startsWith(JRebelBootstrapUtil.JREBEL_BOOTSTRAP_GENERATED_FILENAME_PREFIX));
    // The map holds one line: implementation version, JVM detailed version and jar path, separated
    // by '='.
    assertEquals("JRebel-5.1.2=" + jvm.getDetailedVersion() + "=" + bootstrap,
        FileUtils.readFileToString(new File(rebel.getBootstrapCacheDir(), "bootstrap-cache.map"), "UTF-8").trim());
    // A second call returns the same file that the map names.
    assertEquals(bootstrap, rebel.getBootstrapJarFile(jvm, ProgressMonitor.NONE));
  }

  @Test
  public void griffinGeneratesTheJarThroughTheAgentRun() throws Exception {
    // Only the resulting file is checked, not how the agent run produced it.
    assertTrue(new JRebel(GRIFFIN_JAR).getBootstrapJarFile(jvm, ProgressMonitor.NONE).isFile());
  }

  @Test
  public void failedGenerationEndsInTheAdaptersException() throws Exception {
    // A java path that does not exist makes generation fail. The failure must come out as the
    // adapter's exception with this message.
    JavaVM missing = new JavaExeJVM(new File(tmp.getRoot(), "bin/java").getPath(), tmp.getRoot());
    try {
      new JRebel(JREBEL_JAR).getBootstrapJarFile(missing, ProgressMonitor.NONE);
      fail();
    } catch (IllegalStateException e) {
      assertEquals("Bootstrap generation failed!", e.getMessage());
    }
  }
}
