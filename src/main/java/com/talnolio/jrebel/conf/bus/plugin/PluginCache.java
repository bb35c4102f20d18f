/*
 * Reads and writes the serialized collection of plug-in descriptions, and renders it as HTML table
 * rows. Loading first looks for an entry under plugins/ inside the jar, then for a file of the
 * same name in the jar's directory, and returns null when neither yields a collection. Writing
 * either serializes the collection to a file or, in the printing variant, adds three hand-made
 * framework entries, sorts by name and prints the qualifying ones to standard output.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.jrebel.client.util.IOUtil;

public class PluginCache {

  public static final String PLUGININFO_FILE = "jrebel.plugininfo";
  /**
   * Path of the cache inside the jar; the file-system fallback uses the bare PLUGININFO_FILE name
   * instead.
   */
  private static final String EMBEDDED_PLUGININFO_PATH = "plugins/" + PLUGININFO_FILE;

  public static Collection<PluginInfo> loadAllInfos(File jrebelJar) {
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(jrebelJar);
      ZipEntry entry = zipFile.getEntry(EMBEDDED_PLUGININFO_PATH);
      if (entry != null) {
        InputStream in = zipFile.getInputStream(entry);
        Collection<PluginInfo> cache = readCachedObjectFromStream(in);
        if (cache != null) {
          return cache;
        }
      }
    } catch (Exception ignore) {
      // If not in a JAR or no such entry exists, check on the file system
    } finally {
      try {
        // If the ZipFile constructor failed, zipFile is still null and close() throws
        // NullPointerException, which the empty catch absorbs.
        zipFile.close();
      } catch (Exception ignore) {
      }
    }

    InputStream in = null;
    try {
      // Fallback: a cache file sitting next to the jar, where Main writes it.
      File plugininfoFile = new File(jrebelJar.getParent(), PLUGININFO_FILE);
      if (plugininfoFile.exists()) {
        in = new FileInputStream(plugininfoFile);
        Collection<PluginInfo> cache = readCachedObjectFromStream(in);
        if (cache != null) {
          return cache;
        }
      }
    } catch (Exception notFound) {
    } finally {
      IOUtil.silentClosing(in);
    }

    return null;
  }

  @SuppressWarnings("unchecked")
  private static Collection<PluginInfo> readCachedObjectFromStream(InputStream inStream) throws IOException, ClassNotFoundException {
    // Plain Java deserialization; the cast checks only that the object is a Collection, so a wrong
    // element type surfaces later, when an element is used as a PluginInfo. Closing the stream is
    // left to the caller.
    return (Collection<PluginInfo>) new ObjectInputStream(new BufferedInputStream(inStream)).readObject();
  }

  /**
   * Mutates the given collection: it must be a modifiable List, since three extra entries are
   * added to it and it is sorted in place.
   */
  public static void storeAllInfos(Collection<PluginInfo> infos) {
    infos.add(freemarker());
    infos.add(mentawai());
    infos.add(vaadin());

    Collections.sort((List<PluginInfo>) infos, new Comparator<PluginInfo>() {
      @Override
      public int compare(PluginInfo o1, PluginInfo o2) {
        // Case-insensitive by name with null names first; e.g. 'beta', null, 'Alpha' sorts to
        // null, 'Alpha', 'beta'.
        return o1.getName() == null ? (o2.getName() == null ? 0 : -1) : o2.getName() == null ? 1 : o1.getName().compareToIgnoreCase(o2.getName());
      }
    });
    for (PluginInfo pluginInfo : infos) {
      // Only entries with a name and description, not flagged core, and outside the 'server'
      // category are printed; a non-core entry that reaches the category check needs a non-null
      // category.
      if (pluginInfo.getName() != null &&
          pluginInfo.getDescription() != null &&
          (!pluginInfo.isCorePlugin() &&
           !"server".equals(pluginInfo.getCategory().getId()))) {
        printPluginInfo(pluginInfo);
      }
    }
  }

  /**
   * Hand-written entries for frameworks that have no plug-in jar; their HTML ids and descriptions
   * go into the table unchanged.
   */
  private static PluginInfo freemarker() {
    PluginInfoImpl pluginInfo = new PluginInfoImpl();
    pluginInfo.setName("Freemarker");
    pluginInfo.setId("<i>integrated</i>");
    pluginInfo.setDescription("<li>Reloads BeanWrapper. Remedies the flaws of FreeMarker’s own JRebel integration.</li>");
    pluginInfo.setTestedVersions("2.3.16");
    pluginInfo.setSupportedVersions("2.3.7+");
    pluginInfo.setCategory(PluginCategory.FRAMEWORK);
    return pluginInfo;
  }

  private static PluginInfo mentawai() {
    PluginInfoImpl pluginInfo = new PluginInfoImpl();
    pluginInfo.setName("Mentawai");
    pluginInfo.setId("<i>native</i>");
    pluginInfo.setDescription("<li>Mentawai supports integration with JRebel <a href=\"http://www.mentaframework.org/api/org/mentawai/core/ApplicationManager.html#setReloadable(boolean)\">natively</a>.</li>");
    pluginInfo.setCategory(PluginCategory.FRAMEWORK);
    return pluginInfo;
  }

  private static PluginInfo vaadin() {
    PluginInfoImpl pluginInfo = new PluginInfoImpl();
    pluginInfo.setName("Vaadin");
    pluginInfo.setId("<i>native</i>");
    pluginInfo.setDescription("<li>JRebel works out of the box with Vaadin framework. Read more <a href=\"http://talnolio.com/blog/jrebel-4-6-released-jrebel-for-vaadin-announced/\">here</a>.</li>");
    pluginInfo.setTestedVersions("6.7, 7");
    pluginInfo.setSupportedVersions("6.7.x, 7.x");
    pluginInfo.setCategory(PluginCategory.FRAMEWORK);
    return pluginInfo;
  }

  /**
   * Values are concatenated without escaping, so HTML in ids and descriptions is rendered as
   * markup.
   */
  private static void printPluginInfo(PluginInfo pluginInfo) {
    System.out.println("<tr>");
    System.out.println("  <td><label class=\"fw\">" + stripPluginFromName(pluginInfo.getName()) + "</label></td>");
    System.out.println("  <td><div>" + pluginInfo.getId() + "</div></td>");
    System.out.println("  <td id=\"feature_cell\">");
    System.out.println("    <ul>");
    System.out.println("      " + pluginInfo.getDescription());
    System.out.println("    </ul>");
    System.out.println("  </td>");
    System.out.println("  <td>" + trim(pluginInfo.getTestedVersions()) + "</td>");
    System.out.println("  <td>" + trim(pluginInfo.getSupportedVersions()) + "</td>");
    System.out.println("</tr>");
  }

  /**
   * Missing version strings become empty cells.
   */
  private static String trim(String value) {
    return value != null ? value.trim() : "";
  }

  /**
   * Drops the 7-character ' plugin' or ' Plugin' suffix, e.g. 'Cache plugin' becomes 'Cache';
   * other names are returned unchanged.
   */
  private static String stripPluginFromName(String name) {
    if (!name.endsWith(" plugin") && !name.endsWith(" Plugin"))
      return name;
    return name.substring(0, name.length() - 7);
  }

  /**
   * Serializes the whole collection as one object, so every element must be serializable; any
   * failure is rethrown as an unchecked exception naming the file.
   */
  public static void storeAllInfos(Collection<PluginInfo> infos, File outputFile) {
    ObjectOutputStream out = null;
    try {
      out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(outputFile)));
      out.writeObject(infos);
    } catch (Exception e) {
      throw new RuntimeException("Could not write " + outputFile, e);
    } finally {
      IOUtil.silentClosing(out);
    }
  }

}
