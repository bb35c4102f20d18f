/*
 * Wraps one plugin file chosen by the user, with an enabled flag and metadata read from the file.
 * The configuration creates these, fills them through initializeFromFile and reads their public
 * fields when saving.
 */
package org.zeroturnaround.jrebel.client.config;

import com.talnolio.jrebel.conf.bus.plugin.PluginInfo;
import com.talnolio.jrebel.conf.bus.plugin.PluginUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.zeroturnaround.jrebel.client.spi.JRebelClientAdapter;
import org.zeroturnaround.jrebel.client.util.IOUtil;

public class CustomPlugin {
  public File file;
  public boolean enabled;
  public PluginInfo info;

  public CustomPlugin(File file, boolean enabled) {
    this.file = file;
    this.enabled = enabled;
  }

  public boolean initializeFromFile() {
    InputStream inStream = null;
    try {
      // A missing or unreadable file, or any exception while parsing, is reported through the
      // client adapter and yields false.
      inStream = new FileInputStream(file);
      info = PluginUtil.readInfo(inStream, file.getName());
      return (info != null);
    } catch (Exception e) {
      JRebelClientAdapter.getInstance().error(e);
      return false;
    } finally {
      IOUtil.silentClosing(inStream);
    }
  }

  public PluginInfo getInfo() {
    return info;
  }

  /**
   * Tries the metadata name, then its id, then the bare file name, so a plugin whose metadata
   * failed to load still has a label.
   */
  public String getLabel() {
    if (info != null) {
      String name = info.getName();
      String id = info.getId();
      if (name != null) {
        return name;
      } else if (id != null) {
        return id;
      }
    }

    return file.getName();
  }
}
