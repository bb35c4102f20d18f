/*
 * Tests how three server-variable readers find a server's Java home from files written into a
 * temporary folder. The sources are shell scripts, a product properties file, and XML variable
 * maps at several levels. The test Adapter is installed before each test.
 */
package org.zeroturnaround.common.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.server.geronimo.GeronimoVariables;
import org.zeroturnaround.common.server.weblogic.WLSVariables;
import org.zeroturnaround.common.server.websphere.WASVariables;
import org.zeroturnaround.jrebel.client.TestSupport;

public class ServerJavaHomesTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Before
  public void setUp() {
    TestSupport.Adapter.install();
  }

  /**
   * Writes the text through FileUtils, which creates any missing parent folders, and returns the
   * file.
   */
  private File write(String path, String text) throws Exception {
    File file = new File(tmp.getRoot(), path);
    FileUtils.writeStringToFile(file, text, "UTF-8");
    return file;
  }

  @Test
  public void webLogicJavaHomeFromSetDomainEnvElseFromProductProperties() throws Exception {
    write("domain/bin/setDomainEnv.sh", "if [ \"$JAVA_VENDOR\" = \"Oracle\" ]; then\n"
        + "  JAVA_HOME=/opt/jrockit\nelse\n  JAVA_HOME=/opt/sun-jdk\nfi\n");
    write("server/.product.properties", "WLS_JAVA_HOME=/opt/wls/jdk\n");
    File domain = new File(tmp.getRoot(), "domain");
    Maybe<File> server = Maybe.some(new File(tmp.getRoot(), "server"));

    // Without a vendor, the script's else branch gives the home. With the vendor matching the if
    // test, that branch's value is used instead.
    assertEquals("/opt/sun-jdk", new WLSVariables(server, domain, tmp.getRoot()).getJavaHome().get());
    assertEquals("/opt/jrockit", new WLSVariables(server, domain, tmp.getRoot()).getJavaHome("Oracle").get());
    File noDomainEnv = tmp.newFolder("other-domain");
    // When the domain has no setDomainEnv.sh, the home comes from WLS_JAVA_HOME in the server's
    // .product.properties.
    assertEquals("/opt/wls/jdk", new WLSVariables(server, noDomainEnv, tmp.getRoot()).getJavaHome().get());
    // With no server folder and no domain script, no home is found.
    assertFalse(new WLSVariables(Maybe.<File>none(), noDomainEnv, tmp.getRoot()).getJavaHome().isDefined());
  }

  @Test
  public void webSphereVariablesResolveReferencesAcrossLevels() throws Exception {
    String header = "<variables:VariableMap xmlns:variables=\"http://www.ibm.com/websphere/appserver/schemas/5.0/variables.xmi\">";
    // The variables are split across levels. JAVA_HOME at node level refers to WAS_INSTALL_ROOT,
    // which is defined only at server level.
    write("cell/nodes/node1/servers/server1/variables.xml", header
        + "<entries symbolicName=\"WAS_INSTALL_ROOT\" value=\"/opt/IBM/WebSphere\"/></variables:VariableMap>");
    write("cell/nodes/node1/variables.xml", header
        + "<entries symbolicName=\"JAVA_HOME\" value=\"${WAS_INSTALL_ROOT}/java\"/>"
        + "<entries symbolicName=\"BROKEN\" value=\"${MISSING}/x\"/></variables:VariableMap>");
    File serverXml = write("cell/nodes/node1/servers/server1/server.xml", "<server/>");

    WASVariables vars = WASVariables.fromServerXmlPath(serverXml);

    // The reference resolves across levels, so ${WAS_INSTALL_ROOT}/java becomes
    // /opt/IBM/WebSphere/java.
    assertEquals("/opt/IBM/WebSphere/java", vars.getJavaHome().get());
    // A variable whose reference can't be resolved is reported as undefined rather than
    // half-expanded. An unknown name is undefined too.
    assertFalse(vars.resolveVariable("BROKEN").isDefined());
    assertFalse(vars.resolveVariable("UNKNOWN").isDefined());
  }

  @Test
  public void geronimoJreHomeFromItsScripts() throws Exception {
    write("geronimo/bin/setenv.sh", "JAVA_HOME=/opt/jdk6\n");
    // JRE_HOME refers to JAVA_HOME from the other script, so both scripts must be read: /opt/jdk6
    // plus /jre.
    write("geronimo/bin/setjavaenv.sh", "JRE_HOME=$JAVA_HOME/jre\n");

    GeronimoVariables vars = new GeronimoVariables(new File(tmp.getRoot(), "geronimo"), tmp.getRoot(),
        Collections.<String, String>emptyMap());

    assertEquals("/opt/jdk6/jre", vars.getJavaHome().get());
    // A folder whose script sets neither JRE_HOME nor JAVA_HOME yields no home.
    write("other/bin/setjavaenv.sh", "JAVA_OPTS=-Xmx1g\n");
    assertFalse(new GeronimoVariables(new File(tmp.getRoot(), "other"), tmp.getRoot(),
        Collections.<String, String>emptyMap()).getJavaHome().isDefined());
  }
}
