/*
 * Tests the command-line entry that generates the plug-in info cache. Each test runs Main in a
 * child JVM and checks the exit code, the output and the cache file. The outFile system property
 * chooses where Main writes its report: most tests pass it empty, and "sysout" is used where the
 * printed rows are parsed. The expected exit codes are 0 on success, 1 on bad arguments, and 2
 * when the jar can't be read or the cache can't be written.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.zeroturnaround.jrebel.client.TestSupport.JREBEL_JAR;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.exec.SafeExec;
import org.zeroturnaround.common.jvm.JVMUtil;

public class MainTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /** Runs Main in its own JVM, as it calls System.exit. */
  private static SafeExec.ExecResult main(String outFile, String... args) throws Exception {
    // Passes on this JVM's class path so the child can load Main and everything it uses. The java
    // executable path comes from JVMUtil.
    List<String> cmd = new ArrayList<String>(Arrays.asList(JVMUtil.getPathToJavaFallback(),
        "-cp", System.getProperty("java.class.path"), "-DoutFile=" + outFile, Main.class.getName()));
    cmd.addAll(Arrays.asList(args));
    return SafeExec.execute(cmd.toArray(new String[cmd.size()]));
  }

  /**
   * Collects the ids into a TreeSet, so the comparison below sees them in sorted order whatever
   * order the cache returns them in.
   */
  static Set<String> ids(Collection<PluginInfo> infos) {
    Set<String> ids = new TreeSet<String>();
    for (PluginInfo info : infos) {
      ids.add(info.getId());
    }
    return ids;
  }

  @Test
  public void writesTheCacheBesideTheJar() throws Exception {
    File jar = new File(tmp.getRoot(), "jrebel.jar");
    // The jar is copied into a temporary folder so that the cache file written beside it doesn't
    // touch the shared test jar.
    FileUtils.copyFile(JREBEL_JAR, jar);

    assertEquals(0, main("", "-generate-plugininfo-cache", jar.getPath()).exitCode);

    assertTrue(new File(tmp.getRoot(), PluginCache.PLUGININFO_FILE).isFile());
    // The cache read back must hold exactly these four plug-in ids.
    assertEquals("[core_plugin, spring_plugin, struts2_plugin, tomcat_plugin]", ids(PluginCache.loadAllInfos(jar)).toString());
  }

  @Test
  public void printsFrameworkPluginRowsSortedByName() throws Exception {
    SafeExec.ExecResult result = main("sysout", "-generate-plugininfo-cache", JREBEL_JAR.getPath());

    assertEquals(0, result.exitCode);
    List<String> labels = new ArrayList<String>();
    // Gathers only labels with class fw. The expected list is in name order, so a change in either
    // the sorting or the category filter fails here.
    Matcher m = Pattern.compile("<label class=\"fw\">(.*)</label>").matcher(result.output);
    while (m.find()) {
      labels.add(m.group(1));
    }
    assertEquals(Arrays.asList("Freemarker", "Mentawai", "Spring", "Struts 2", "Vaadin"), labels);
  }

  @Test
  public void badArgumentsAndFilesEndInTheirExitCodes() throws Exception {
    SafeExec.ExecResult usage = main("", "-generate-plugininfo-cache");
    assertEquals(1, usage.exitCode);
    assertTrue(usage.output.startsWith("Invalid arguments. Use -generate-plugininfo-cache"));

    // A file named like the jar but holding plain text can't be opened as a jar.
    File notAJar = tmp.newFile("jrebel.jar");
    FileUtils.writeStringToFile(notAJar, "not a jar", "UTF-8");
    SafeExec.ExecResult error = main("", "-generate-plugininfo-cache", notAJar.getPath());
    assertEquals(2, error.exitCode);
    assertTrue(error.output.startsWith("Error generating plug-in info cache"));

    File jar = new File(tmp.newFolder("blocked"), "jrebel.jar");
    FileUtils.copyFile(JREBEL_JAR, jar);
    // A directory sitting where the cache file goes makes the write fail, and that failure must
    // also end in exit code 2.
    new File(jar.getParentFile(), PluginCache.PLUGININFO_FILE).mkdir();
    assertEquals(2, main("", "-generate-plugininfo-cache", jar.getPath()).exitCode);
  }
}
