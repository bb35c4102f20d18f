/*
 * Command-line entry that reads plug-in descriptions from the given agent jar through PluginUtil
 * and passes them to PluginCache. It either prints them as table rows on standard output or writes
 * them as a serialized cache file beside the jar. Exit code 0 means success, 1 bad arguments and 2
 * any failure.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import java.io.File;
import java.util.Collection;

public class Main {

  private static final String OUT_FILE = "outFile";

  public static void main(String[] args) {
    if (args.length >= 2 && "-generate-plugininfo-cache".equals(args[0])) {
      handleGeneratePluginInfoCache(args[1]);
    }

    // Reached only when the arguments don't match, because the handler always ends with
    // System.exit.
    System.out.println("Invalid arguments. Use -generate-plugininfo-cache /path/to/jrebel.jar");

    System.exit(1);
  }

  private static void handleGeneratePluginInfoCache(String jrebelJarPath) {
    try {
      File rebelJar = new File(jrebelJarPath);
      Collection<PluginInfo> infos = PluginUtil.readAllInfos(rebelJar);

      // A case-insensitive 'System.out' or 'sysout' in the outFile system property prints rows
      // instead of writing the file.
      if (System.getProperty(OUT_FILE) != null &&
          ("System.out".equalsIgnoreCase(System.getProperty(OUT_FILE)) || "sysout".equalsIgnoreCase(System.getProperty(OUT_FILE)))) {
        PluginCache.storeAllInfos(infos);
      } else {
        File pluginInfoFile = new File(rebelJar.getParentFile(), PluginCache.PLUGININFO_FILE);
        PluginCache.storeAllInfos(infos, pluginInfoFile);
      }

      System.exit(0);

    } catch (Throwable t) {
      System.out.println("Error generating plug-in info cache");

      t.printStackTrace();

      System.exit(2);
    }
  }
}
