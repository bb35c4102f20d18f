/*
 * Persistent map from a JRebel version and Java key to a generated bootstrap jar path, stored as
 * lines in bootstrap-cache.map inside the JRebel bootstrap cache directory. The file is read once
 * in the constructor, and every put rewrites the whole file from this instance's in-memory map, so
 * entries written to the file by another instance after construction are overwritten.
 */
package org.zeroturnaround.jrebel.client.bootstrap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.zeroturnaround.jrebel.client.JRebel;
import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;

public class BootstrapCache {

  private static final String BOOTSTRAP_MAP_FILE = "bootstrap-cache.map";
  private final JRebel jrebel;
  private final Map<BootstrapKey, String> bootstrapMap;

  public BootstrapCache(JRebel jrebel) {
    this.jrebel = jrebel;
    this.bootstrapMap = load(jrebel); 
  }
  
  public boolean containsKey(BootstrapKey key) {
    return bootstrapMap.containsKey(key);
  }

  public String get(BootstrapKey key) {
    return bootstrapMap.get(key);
  }

  public void put(BootstrapKey key, String pathToBootstrap) {
    bootstrapMap.put(key, pathToBootstrap);
    save(jrebel, bootstrapMap);
  }
  
  private static Map<BootstrapKey, String> load(JRebel jrebel) {
    File bootstrapDir = jrebel.getBootstrapCacheDir();
    File bootstrapMapFile = new File(bootstrapDir, BOOTSTRAP_MAP_FILE);
    Map<BootstrapKey, String> bootstrapMap = new HashMap<BootstrapKey, String>();

    // A missing file yields an empty map, not an error.
    if (!bootstrapMapFile.exists()) {
      return bootstrapMap;
    }

    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(bootstrapMapFile)));

      String line = reader.readLine();
      while (line != null) {
        // Each line must hold three "="-separated fields (version, Java, bootstrap path); a path
        // containing "=" is cut at it, so "7.0=/usr/java=/a=b.jar" stores "/a".
        String[] split = line.split("=");
        String jrebelVersion = split[0];
        String pathToJava = split[1];
        String bootstrapPath = split[2];

        BootstrapKey bootstrapKey = new BootstrapKey(jrebelVersion, pathToJava);
        bootstrapMap.put(bootstrapKey, bootstrapPath);

        line = reader.readLine();
      }

    } catch (Exception e) {
      // A line with fewer than three fields throws above; the error is logged and the remaining
      // lines are skipped, while entries already read are kept.
      JRebelClientAdapter.getInstance().error(e);
    } finally {
      IOUtils.closeQuietly(reader);
    }
    return bootstrapMap;
  }
  
  private static void save(JRebel jrebel, Map<BootstrapKey, String> bootstrapMap) {
    File bootstrapDir = jrebel.getBootstrapCacheDir();
    File bootstrapMapFile = new File(bootstrapDir, BOOTSTRAP_MAP_FILE);

    PrintWriter writer = null;
    try {
      // Create the directory with all subdirectories if it does not exist.
      if (!bootstrapDir.exists()) {
        bootstrapDir.mkdirs();
      }
      writer = new PrintWriter(bootstrapMapFile);
      for (Map.Entry<BootstrapKey, String> entry : bootstrapMap.entrySet()) {
        // The key's string form must supply the first two fields that load splits back out.
        writer.println(entry.getKey() + "=" + entry.getValue());
      }
    } catch (Exception e) {
      // Write failures are logged, not thrown, so put still leaves the entry in memory.
      JRebelClientAdapter.getInstance().error(e);
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (Exception e) {}
      }
    }
  }
}
