package com.talnolio.jrebel.conf.bus.plugin;

import com.talnolio.jrebel.conf.bus.Item;

/**
 * The categories a plug-in may have in jrebel.jar's plugins/plugin.properties.
 */
public enum PluginCategory implements Item {
  FRAMEWORK("framework"),
  SERVER("server");

  public static final PluginCategory[] ALL = values();

  private final String id;

  PluginCategory(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
