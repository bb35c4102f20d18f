package org.zeroturnaround.common.server.websphere;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.zeroturnaround.common.Function0;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.xml.XmlUtil;
import org.zeroturnaround.common.xml.search.DomNamePredicate;
import org.zeroturnaround.common.xml.search.DomSearcher;

/**
 * This class provides WebSphere variables if they can be found from
 * server.xml location.
 *
 * Currently it only finds variables.xml. Note, that the variables.xml can
 * be attached to APs instance, node or cell levels.
 */
public class WASVariables {

  /**
   * Group 2 is the name inside ${...}. The lazy .*? stops at the first closing brace, so
   * "${A}/${B}" gives two references, not one.
   */
  protected static final Pattern REF = Pattern.compile("(\\$\\{(.*?)\\})");

  private final File serverDir;
  private final List<Document> docs;

  public WASVariables(File serverDir) {
    this.serverDir = serverDir;
    this.docs = new ArrayList<Document>();
    // Files are read in instance, node, cell order, and doResolve returns the first match, so an
    // instance-level definition wins over node and cell. Missing files are skipped; an unparsable
    // one makes the constructor throw.
    for (File varsFile: getVariablesFiles()) {
      if (varsFile.exists()) {
        docs.add(XmlUtil.loadXmlFile(varsFile));
      }
    }
  }

  public static WASVariables fromServerXmlPath(File serverXmlFile) {
    return new WASVariables(serverXmlFile.getParentFile());
  }

  public File[] getVariablesFiles() {
    return new File[] {
      /* APs instance */ new File(serverDir, "variables.xml"),
      /* node */         new File(serverDir, "../../variables.xml"),
      /* cell */         new File(serverDir, "../../../../variables.xml")
          // TODO: do we need Deployment manager level? It acts like another node...
    };
  }

  /**
   * Application server does not recognize JAVA_HOME variable properly,
   * so we try to get the Java Home on other way, when not set in variables
   * file(s).
   *
   * @return NONE, if bluffing with directories does not work or when value not set
   */
  public Maybe<String> getJavaHome() {
    return resolveVariable("JAVA_HOME").orElse(new Function0<Maybe<String>>() {
      @Override
      public Maybe<String> apply() {
        try {
          // Our best guess where the Java Home could be found basing on server root
          // TODO: implement finding Java  based on defined SDKs
          File appServerDir = serverDir;
          // Walks nine levels up from serverDir. With fewer ancestors getParentFile returns null
          // and the next call throws, which is caught below and gives none.
          for (int i = 0; i < 9; i++) {
            appServerDir = appServerDir.getParentFile();
          }
          return Maybe.some(new File(appServerDir, "java").getPath());
        } catch (Exception e) {
          // ignore, we'll return None
        }
        return Maybe.none();
      }
    });
  }

  /**
   * Note that the variables themselves can have different scopes, hence it's
   * not always deterministic what variable should be returned.
   *
   * @return the value for the variable, if it can be found
   */
  public Maybe<String> resolveVariable(String name) {
    Maybe<String> valueOpt = doResolve(name);
    if (valueOpt.isDefined()) {
      String value = valueOpt.get();
      Matcher m = REF.matcher(value);
      // After each substitution the matcher is reset on the new string, so the search restarts
      // from the beginning and references brought in by a substituted value are expanded too. One
      // unresolvable reference makes the whole result none.
      while (m.find()) {
        String refName = m.group(2);
        Maybe<String> refValue = resolveVariable(refName);
        if (!refValue.isDefined()) {
          return Maybe.none();
        }
        // quoteReplacement keeps '$' and '\' in the value literal, as in Windows paths.
        value = m.replaceFirst(Matcher.quoteReplacement(refValue.get()));
        m.reset(value);
      }
      return Maybe.some(value);
    }
    return valueOpt;
  }

  private Maybe<String> doResolve(String name) {
    for (Document doc: docs) {
      List<Node> entries = DomSearcher.findRecursively(doc, new DomNamePredicate("entries"));
      for (Node node: entries) {
        // Every entries element needs both symbolicName and value attributes, or getNamedItem
        // returns null and this throws.
        String varName = node.getAttributes().getNamedItem("symbolicName").getTextContent();
        if (name.equals(varName)) {
          return Maybe.some(node.getAttributes().getNamedItem("value").getTextContent());
        }
      }
    }
    return Maybe.none();
  }

}
