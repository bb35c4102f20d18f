/*
 * Tests inspecting a Java home through JVMCache. One test uses the running JVM's own properties;
 * the other uses a shell script posing as java that reports an old version.
 */
package org.zeroturnaround.common.jvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JVMTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void inspectsThisMachinesJavaHome() throws Exception {
    String javaHome = System.getProperty("java.home");
    JVMCache cache = new JVMCache(tmp.getRoot());
    JavaExeJVM jvm = (JavaExeJVM) cache.getJavaHomeJVM(javaHome);

    // The expected path is java.home plus bin/java, so this assertion assumes a layout where the
    // executable has no .exe suffix.
    assertEquals(new File(javaHome, "bin/java").getPath(), jvm.pathToJavaExe());
    assertEquals(jvm.pathToJavaExe(), JVMUtil.getPathToJavaFallback());
    assertEquals(System.getProperty("java.version"), jvm.getJavaVersion());
    assertEquals(System.getProperty("java.runtime.version"), jvm.getDetailedVersion());
    assertEquals(System.getProperty("java.vendor"), jvm.evaluateSystemProperty("java.vendor"));
    assertFalse(jvm.isIBM());
    assertFalse(jvm.needsRebelBootstrap());
    // A second lookup of the same home returns the same cached instance.
    assertSame(jvm, cache.getJavaHomeJVM(javaHome));
  }

  @Test
  public void java14NeedsTheRebelBootstrap() throws Exception {
    File java = new File(tmp.getRoot(), "jre/bin/java");
    // The script prints a version banner to stderr. Only when its arguments mention java.version
    // does it also print a property line.
    FileUtils.writeStringToFile(java, "#!/bin/sh\necho 'java version \"1.4.2_19\"' >&2\n"
        + "case \"$*\" in *java.version*) echo '<p><property name=\"java.version\" value=\"1.4.2_19\"/></p>';; esac\n", "UTF-8");
    // The script must be executable so that the cache can run it.
    java.setExecutable(true);

    // The executable is found under jre/bin below the given home.
    JavaVM jvm = new JVMCache(tmp.getRoot()).getJavaHomeJVM(tmp.getRoot().getPath());

    assertEquals(java.getPath(), jvm.pathToJavaExe());
    // A 1.4 version needs the bootstrap, unlike the running JVM in the test above.
    assertTrue(jvm.needsRebelBootstrap());
    assertEquals("1.4.2_19", jvm.getDetailedVersion());
  }
}
