/*
 * Describes a Java runtime reached through a launcher path and answers questions about it by
 * running that launcher. The version comes from parsing "-version" output, while other system
 * properties come from a helper class in launchingsupport.jar, copied into tmpDir from the
 * classpath on first need. Property values and the parsed version are cached per instance, and the
 * timestamp taken at construction lets JVMCache tell when the binary was replaced.
 */
package org.zeroturnaround.common.jvm;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.zeroturnaround.common.exec.SafeExec;
import org.zeroturnaround.common.xml.XmlUtil;

public class JavaExeJVM implements JavaVM {
  private static final Pattern JAVA_VERSION = Pattern.compile("version \"(.*?)\"");
  private final File tmpDir;
  private final String pathToJava;
  private String javaVersion;

  private final Map<String, String> javaProps = new HashMap<String, String>();
  private final long lastModified;
  
  public JavaExeJVM(String pathToJava, File tmpDir) {
    this.pathToJava = pathToJava;
    // Stays 0 for a bare "java" or when the canonical path cannot be resolved.
    long lastModified = 0;
    if (!"java".equals(pathToJava)) {
      try {
        lastModified = new File(pathToJava).getCanonicalFile().lastModified();
      } catch (IOException ignore) {}
    }
    this.lastModified = lastModified;
    this.tmpDir = tmpDir;
  }

  public String pathToJavaExe() {
    return pathToJava;
  }
  
  public long lastModified() {
    return lastModified;
  }

  public boolean isIBM() {
    try {
      String vendor = evaluateSystemProperty("java.vendor");
      return vendor != null && vendor.contains("IBM");
    } catch (IOException e) {
      return false;
    }
  }

  public boolean needsRebelBootstrap() {
    String ver = getJavaVersion();   
    // True when java.vendor contains the checked vendor string or the version starts with 1.4; &&
    // binds tighter than ||, so no parentheses are needed.
    return isIBM() || ver != null && ver.startsWith("1.4");
  }

  public synchronized String getJavaVersion() {
    // A failed lookup leaves javaVersion null, so the launcher is run again on the next call.
    if (javaVersion != null) {
      return javaVersion;
    } else {
      try {
        SafeExec.ExecResult result = SafeExec.execute(pathToJavaExe(), "-version");
        // Falls back to stderr when stdout is empty, since java -version writes its banner there.
        String text = ((result.output.length() > 0) ? result.output : result.errorOutput);
        Matcher m = JAVA_VERSION.matcher(text);
        // For a line such as java version "1.8.0_292" the lazy group captures 1.8.0_292, the text
        // between the first pair of quotes after version.
        if (m.find()) {
          javaVersion = m.group(1);
        }
      } catch (IOException e) {
        // give up
      }
      return javaVersion;
    }
  }
  
  public String getDetailedVersion() {
    try {
      Map<String, String> props = evaluateSystemProperties("java.fullversion", "java.runtime.version", "java.version");
      String fullVersion = props.get("java.fullversion");
      String rtVersion = props.get("java.runtime.version");
      String javaVersion = props.get("java.version");
      // Prefers java.fullversion, then java.runtime.version, then java.version, which may itself
      // be null.
      if (fullVersion != null) {
        fullVersion = fullVersion.replace("enabled", "").replace("disabled", ""); // drops the on/off state words
        fullVersion = fullVersion.replace("Compressed References ", ""); // drops the compressed references marker
        fullVersion = fullVersion.replaceAll("\nGC.*(\n|$)", "\n"); // drops lines starting with "GC"
        return fullVersion;
      } else if(rtVersion == null) {
        return javaVersion;
      } else {
        return rtVersion;
      }
    } catch (IOException e) {
      return null;
    }
  }

  public String evaluateSystemProperty(String property) throws IOException {
    Map<String, String> props = evaluateSystemProperties(property);
    return props.get(property);
  }
  
  public Map<String, String> evaluateSystemProperties(String... properties) throws IOException {
    boolean containsAll = true;
    for (String prop : properties) {
      if (!javaProps.containsKey(prop)) {
        containsAll = false;
        break;
      }
    }
    // When every requested key is already cached, the whole shared cache map is returned, which
    // may hold more keys than were asked for.
    if (containsAll) {
      return javaProps;
    }

    Map<String, String> map = new HashMap<String, String>();
    File launchingSupportJar = new File(tmpDir, "launchingsupport.jar");
    // The jar is extracted once per tmpDir and then reused across instances and runs.
    if (!launchingSupportJar.exists()) {
      InputStream jarStream = JavaHomeJVM.class.getClassLoader().getResourceAsStream("lib/launchingsupport.jar");
      OutputStream jarOut = FileUtils.openOutputStream(launchingSupportJar);
      try {
        IOUtils.copy(jarStream, jarOut);
      } finally {
        IOUtils.closeQuietly(jarStream);
        IOUtils.closeQuietly(jarOut);
      }
    }
    if (!launchingSupportJar.exists()) throw new IOException("launchingsupport.jar not found at " + launchingSupportJar);

    String mainType = "org.eclipse.jdt.internal.launching.support.SystemProperties";
    List<String> allArgs = new ArrayList<String>();
    // The command is launcher, -cp with the jar, main class, then each property name as an
    // argument; asking for java.vendor runs java -cp .../launchingsupport.jar followed by mainType
    // and java.vendor.
    allArgs.addAll(Arrays.asList(new String[] { pathToJava, "-cp", launchingSupportJar.getAbsolutePath(), mainType }));
    allArgs.addAll(Arrays.asList(properties));
    SafeExec.ExecResult result = SafeExec.execute(allArgs.toArray(new String[allArgs.size()]));
    String text = result.output;
    // Empty output caches nothing and yields an empty map, so every requested key reads as null
    // and the helper runs again next time.
    if (text != null && text.length() > 0) {
      // The output is parsed as XML whose root holds property children carrying name and value
      // attributes; other child nodes are skipped.
      Document document = XmlUtil.loadXml(text);
      Element envs = document.getDocumentElement();
      NodeList list = envs.getChildNodes();
      int length = list.getLength();
      for (int i = 0; i < length; i++) {
        Node node = list.item(i);
        short type = node.getNodeType();
        if (type == Node.ELEMENT_NODE) {
          Element element = (Element) node;
          if (element.getNodeName().equals("property")) {
            String name = element.getAttribute("name");
            String value = element.getAttribute("value");
            map.put(name, value);
          }
        }
      }
      // Requested keys absent from the output are stored as null, so a later call finds them with
      // containsKey and does not rerun the helper.
      for (String prop : properties) {
        if (!map.containsKey(prop)) map.put(prop, null);
      }
      javaProps.putAll(map);
    }
    return map;
  }
}
