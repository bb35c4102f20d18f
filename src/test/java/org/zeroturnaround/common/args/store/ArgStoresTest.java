/*
 * Tests argument stores over a command-line string, a list of strings, and two server XML files.
 * Every test applies the same change set: remove one -noverify, remove any agent argument whose
 * value ends in jrebel.jar, and add a new agent whose path contains a space. Each test then checks
 * what apply returns or writes, and what the store finds afterwards.
 */
package org.zeroturnaround.common.args.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.zeroturnaround.common.args.Arg;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.ArgTriple;
import org.zeroturnaround.common.xml.XmlUtil;

public class ArgStoresTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Matches any -javaagent argument whose value matches the regex. It therefore removes old agents
   * whatever their path; the given path serves only as this triple's own value.
   */
  private static final ArgTriple<String> ANY_AGENT = Arg.tripleWithPath("-javaagent", ":", new File("/jrebel.jar"))
      .withValuesMatching(".*jrebel\\.jar");

  /**
   * removeOne drops a single occurrence. The assertions below show the added agent ending up
   * first.
   */
  private static ArgChanges newAgentWithoutNoverify() {
    ArgChanges changes = ArgChanges.removeOne(Arg.simple("-noverify"));
    changes.remove(ANY_AGENT);
    changes.add(Arg.tripleWithPath("-javaagent", ":", new File("/opt/jrebel 6/jrebel.jar")));
    return changes;
  }

  @Test
  public void commandLineKeepsQuotingAndSeparators() {
    StringArgStore store = new StringArgStore(
        "-Xmx512m -javaagent:\"/opt/old jrebel/jrebel.jar\"\n  -noverify -Dapp.home=\"/srv/my app\"");

    assertEquals("-javaagent:/opt/old jrebel/jrebel.jar", store.findFirst(ANY_AGENT).get().asString(ArgFormatter.ID));
    // The old agent and -noverify are gone. The new agent comes first, quoted because its path has
    // a space. The existing quotes on -Dapp.home are kept.
    assertEquals("-javaagent:\"/opt/jrebel 6/jrebel.jar\" -Xmx512m -Dapp.home=\"/srv/my app\"",
        store.apply(newAgentWithoutNoverify()));
    // apply returns a new string and leaves the store's contents as they were, so -noverify is
    // still found.
    assertEquals(1, store.findAll(Arg.simple("-noverify")).size());
  }

  @Test
  public void listRemovesAndPrependsArguments() {
    // The QUOTED formatter puts quotes around values that contain spaces when it writes the result
    // list.
    StringListArgStore store = new StringListArgStore(Arrays.asList("-Xmx1g", "-noverify", "-javaagent:/a/jrebel.jar"),
        ArgFormatter.QUOTED);

    assertEquals(Arrays.asList("-javaagent:\"/opt/jrebel 6/jrebel.jar\"", "-Xmx1g"), store.apply(newAgentWithoutNoverify()));
    // Here too, apply leaves the store's own list untouched.
    assertTrue(store.contains(Arg.simple("-noverify")));
  }

  @Test
  public void glassFishDomainXmlIsWrittenBackWithItsDoctype() throws Exception {
    File domainXml = tmp.newFile("domain.xml");
    FileUtils.writeStringToFile(domainXml, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<!DOCTYPE domain PUBLIC \"-//Sun Microsystems Inc.//DTD Application Server 9.0 Domain//EN\" "
        + "\"http://www.sun.com/software/appserver/dtds/sun-domain_1_3.dtd\">\n"
        + "<domain><configs><config name=\"server-config\"><java-config>\n"
        + "  <jvm-options>-Xmx512m</jvm-options>\n  <jvm-options>-noverify</jvm-options>\n"
        + "  <jvm-options>-javaagent:/old/jrebel.jar</jvm-options>\n"
        + "</java-config></config></configs></domain>\n", "UTF-8");

    new GlassFishXmlArgStore(domainXml).apply(newAgentWithoutNoverify());

    // Rereading the file checks what was actually written, not the state held in memory.
    GlassFishXmlArgStore reread = new GlassFishXmlArgStore(domainXml);
    assertEquals("-javaagent:/opt/jrebel 6/jrebel.jar", reread.findFirst(ANY_AGENT).get().asString(ArgFormatter.ID));
    // Exactly one agent argument remains in the file.
    assertEquals(1, reread.findAll(ANY_AGENT).size());
    assertTrue(reread.contains(Arg.simple("-Xmx512m")));
    assertFalse(reread.contains(Arg.simple("-noverify")));
    // The DOCTYPE declaration must survive the rewrite.
    assertTrue(FileUtils.readFileToString(domainXml, "UTF-8").contains(
        "<!DOCTYPE domain PUBLIC \"-//Sun Microsystems Inc.//DTD Application Server 9.0 Domain//EN\" "
        + "\"http://www.sun.com/software/appserver/dtds/sun-domain_1_3.dtd\">"));
  }

  @Test
  public void webSphereServerXmlGetsNewGenericJvmArguments() throws Exception {
    File serverXml = tmp.newFile("server.xml");
    FileUtils.writeStringToFile(serverXml, "<process:Server xmlns:process=\"http://www.ibm.com/websphere/appserver/schemas/5.0/process.xmi\">"
        + "<processDefinitions><jvmEntries initialHeapSize=\"0\" genericJvmArguments=\"-Xmx1g -noverify\"/>"
        + "</processDefinitions></process:Server>", "UTF-8");

    new WebSphereXmlArgStore(serverXml).apply(newAgentWithoutNoverify());

    Document doc = XmlUtil.loadXmlFile(serverXml);
    // All JVM arguments live in one attribute. It is rewritten as a single space-separated string
    // with the new agent first, and the path with a space is left unquoted.
    assertEquals("-javaagent:/opt/jrebel 6/jrebel.jar -Xmx1g",
        doc.getElementsByTagName("jvmEntries").item(0).getAttributes().getNamedItem("genericJvmArguments").getNodeValue());

    File goneXml = new File(tmp.newFolder("gone"), "server.xml");
    FileUtils.copyFile(serverXml, goneXml);
    WebSphereXmlArgStore gone = new WebSphereXmlArgStore(goneXml);
    // The folder is deleted after the store is created, so saving must fail. apply has to throw
    // rather than report success.
    FileUtils.deleteDirectory(goneXml.getParentFile());
    try {
      gone.apply(ArgChanges.removeOne(Arg.simple("-Xmx1g")));
      fail("a server.xml that could not be written was reported as saved");
    } catch (RuntimeException expected) {
    }
  }
}
