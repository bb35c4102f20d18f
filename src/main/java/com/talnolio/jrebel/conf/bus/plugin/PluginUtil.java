/*
 * Inspects plug-in jars to build PluginInfo records. Each jar's bytes are loaded into a
 * ZipClassLoader, its manifest names the plug-in class, that class is instantiated, and its
 * getters fill a PluginInfoImpl. readAllInfos does this for every jar under plugins/ in the agent
 * jar, then applies flags and categories from plugins/plugin.properties in postProcess.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import com.talnolio.jrebel.conf.bus.Item;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.zeroturnaround.javarebel.Plugin;
import org.zeroturnaround.jrebel.client.util.IOUtil;
import org.zeroturnaround.zip.ZipEntryCallback;
import org.zeroturnaround.zip.ZipUtil;

public class PluginUtil {

  private static final String MANIFEST_ATTRIBUTE_PLUGIN = "JavaRebel-Plugin";

  public static Properties readPluginProperties(File rebelJar) {
    if (rebelJar == null) {
      throw new IllegalArgumentException("jrebel.jar must be provided");
    }
    
    // A missing entry yields an empty Properties; a load failure inside loadProperties yields null
    // instead.
    byte[] pluginPropertiesBytes = ZipUtil.unpackEntry(rebelJar, "plugins/plugin.properties");
    Properties result;
    if (pluginPropertiesBytes == null) {
      result = new Properties();
    } else {
      InputStream inStream = null;
      try {
        inStream = new ByteArrayInputStream(pluginPropertiesBytes);
        result = loadProperties(inStream);
      } finally {
        IOUtil.silentClosing(inStream);
      }
    }
    return result;
  }

  /**
   * Returns info about all the embedded plugins that can be
   * successfully inspected. If any plugin fails, all other plugins
   * still load.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static Collection<PluginInfo> readAllInfos(File rebelJar) {
    if (rebelJar == null) {
      throw new IllegalArgumentException("jrebel.jar must be provided");
    }

    final Collection<PluginInfo> result = new ArrayList<PluginInfo>();
    // One-element array so that the anonymous callback can assign the properties through a final
    // local.
    final Properties[] props = new Properties[1];

    ZipUtil.iterate(rebelJar, new ZipEntryCallback() {
      @Override
      public void process(InputStream in, ZipEntry entry) throws IOException {
        String name = entry.getName();
        if (name.startsWith("plugins/")) {
          if ("plugins/plugin.properties".equals(name)) {
            // Applied only after iteration ends, since the jars may come before or after this
            // entry in zip order.
            props[0] = loadProperties(in);
          } else {
            if (name.endsWith(".jar")) {
              // Nested paths keep their subdirectory, e.g. 'plugins/a/b.jar' gives 'a/b.jar'.
              String jarName = name.substring("plugins/".length());
              try {
                // A null result, for a class built for a newer class-file version, is skipped;
                // throwables are swallowed here, so a failing jar leaves no trace.
                PluginInfo info = readInfo(in, jarName);
                if (info != null) {
                  result.add(info);
                }
              } catch (Throwable t) {
              }
            }
          }
        }
      }
    });

    postProcess(result, props[0]);

    return result;
  }

  /**
   * Returns true when readInfo finishes without throwing, including when it returns null for a
   * too-new class version; missing, unreadable or non-plugin files give false.
   */
  public static boolean isJRebelPlugin(File file) throws Exception {
    if (file == null || !file.isFile() || !file.canRead()) {
      return false;
    }

    InputStream in = null;
    try {
      in = new BufferedInputStream(new FileInputStream(file));
      readInfo(in, file.getName());
    } catch (IllegalArgumentException e) {
      return false;
    } catch (Throwable t) {
      return false;
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
        }
      }
    }
    return true;
  }

  public static PluginInfo readInfo(InputStream in, String jarName) {
    // The whole jar is buffered in memory. The parent is the loader of Plugin, so the plug-in
    // class links to that same Plugin type and the isAssignableFrom check below can succeed.
    ZipClassLoader cl = new ZipClassLoader(in, Plugin.class.getClassLoader());

    InputStream manifest = cl.findResourceAsStream("META-INF/MANIFEST.MF");
    if (manifest == null) {
      throw new IllegalArgumentException("Could not find manifest");
    }

    String pluginClassName = getPluginClassNameFromManifest(manifest);
    Class<Plugin> klass;
    try {
      klass = cl.findClass(pluginClassName);
    } catch (UnsupportedClassVersionError e) {
      // Only this exact message yields null; any other version error, or any other load failure,
      // becomes IllegalArgumentException.
      if (e.getMessage().contains("Unsupported major.minor version 51.0")) {
        return null;
      }
      throw new IllegalArgumentException("Could not load plugin class '" + pluginClassName + "'", e);
    } catch (Throwable e) {
      throw new IllegalArgumentException("Could not load plugin class '" + pluginClassName + "'", e);
    }
    if (!Plugin.class.isAssignableFrom(klass)) {
      throw new IllegalArgumentException("Plugin class '" + pluginClassName + "' does not implement " + Plugin.class);
    }

    Plugin plugin;
    try {
      // Requires an accessible no-argument constructor; anything it throws is wrapped.
      plugin = klass.newInstance();
    } catch (Throwable e) {
      throw new IllegalArgumentException("Could not create instance of plugin class '" + pluginClassName + "'", e);
    }

    PluginInfoImpl info = new PluginInfoImpl();
    info.setJarName(jarName);
    info.setClassName(pluginClassName);
    readInfo(plugin, info);
    return info;
  }

  private static String getPluginClassNameFromManifest(InputStream in) {
    Manifest mf = readManifest(in);
    Attributes attrs = mf.getMainAttributes();

    if (attrs == null) {
      throw new IllegalArgumentException("Main attributes not found in manifest");
    }

    String implementationTitle = attrs.getValue("Implementation-Title");
    // Rejects the agent's own jar, recognised by its Implementation-Title.
    if ("JRebel".equals(implementationTitle)) {
      throw new IllegalArgumentException("JRebel agent provided instead of plugin");
    }

    String pluginClassName = attrs.getValue(MANIFEST_ATTRIBUTE_PLUGIN);
    if (pluginClassName == null) {
      throw new IllegalArgumentException("Attribute '" + MANIFEST_ATTRIBUTE_PLUGIN + "' not found in manifest");
    }

    return pluginClassName;
  }

  /**
   * Always closes the given stream, whether or not parsing succeeds.
   */
  private static Manifest readManifest(InputStream in) {
    try {
      return new Manifest(in);
    } catch (IOException e) {
      throw new IllegalArgumentException("Could not read manifest from", e);
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * The id is mandatory. The other getters are optional: AbstractMethodError arises when the
   * plug-in class was compiled against a Plugin interface that lacks the method, and the field is
   * then left unset.
   */
  private static void readInfo(Plugin plugin, PluginInfoImpl info) {
    try {
      String id = plugin.getId();
      if (id == null) {
        throw new IllegalArgumentException("Plugin have no ID");
      }
      info.setId(id);
    } catch (AbstractMethodError e) {
      throw new IllegalArgumentException("Plugin class does not have a getId() method");
    }
    try {
      info.setName(plugin.getName());
    } catch (AbstractMethodError e) {
    }
    try {
      info.setDescription(plugin.getDescription());
    } catch (AbstractMethodError e) {
    }
    try {
      info.setAuthor(plugin.getAuthor());
    } catch (AbstractMethodError e) {
    }
    try {
      info.setWebsite(plugin.getWebsite());
    } catch (AbstractMethodError e) {
    }
    try {
      info.setSupportedVersions(plugin.getSupportedVersions());
    } catch (AbstractMethodError e) {
    }
    try {
      info.setTestedVersions(plugin.getTestedVersions());
    } catch (AbstractMethodError e) {
    }
  }

  private static void postProcess(Collection<PluginInfo> infos, Properties props) {
    // With no properties file, or an unreadable one, every entry stays as read.
    if (props == null) return;
    // Any failure, such as an entry that isn't a PluginInfoImpl, stops processing silently;
    // entries not yet reached keep their values.
    try {
      for (Iterator<PluginInfo> it = infos.iterator(); it.hasNext();) {
        PluginInfoImpl info = (PluginInfoImpl) it.next();
        String value = props.getProperty(info.getId());
        if (value != null) {
          // Tokens are space-separated and go into a HashSet, so duplicates collapse and their
          // order is lost; e.g. 'true core lr-only' marks the entry enabled and core, then removes
          // it.
          String tokens[] = value.split(" ");
          Set<String> values = new HashSet<String>(Arrays.asList(tokens));

          if (values.remove("true")) {
            info.setEnabledByDefault(true);
          }
          // When both 'true' and 'false' are present, this later step wins and the entry ends up
          // disabled.
          if (values.remove("false")) {
            info.setEnabledByDefault(false);
          }
          if (values.remove("core")) {
            info.setCorePlugin(true);
          }

          // The category is the first remaining token in hash order, skipping 'lr-disabled', so
          // with several leftover tokens the choice doesn't follow their written order. An unknown
          // id leaves the category unchanged.
          if (values.size() > 0) {
            String s = values.iterator().next();
            if (s.equals("lr-disabled")) {
              values.remove("lr-disabled");
              s = values.isEmpty() ? "" : values.iterator().next();
            }
            Item category = parseCategory(s);
            if (category != null) {
              info.setCategory(category);
            }
          }

          if (values.remove("lr-only")) {
            it.remove();
          }
        }
      }
    } catch (Throwable t) {
    }
  }

  /**
   * Exact, case-sensitive match against the ids in PluginCategory.ALL; returns null when none
   * matches.
   */
  private static Item parseCategory(String str) {
    Item[] categories = PluginCategory.ALL;
    for (int i = 0; i < categories.length; i++) {
      Item item = categories[i];
      if (item.getId().equals(str)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Returns null rather than throwing on any failure; the stream is not closed here.
   */
  private static Properties loadProperties(InputStream is) {
    Properties result = null;
    try {
      Properties props = new Properties();
      props.load(is);
      result = props;
    } catch (Throwable t) {
    }
    return result;
  }
}
