package com.talnolio.jrebel.conf.bus.plugin;

import com.talnolio.jrebel.conf.bus.Item;

/**
 * What is known of a JRebel plug-in: read from its jar and from jrebel.jar's plugin.properties.
 */
public interface PluginInfo {

  String getId();

  String getName();

  String getDescription();

  String getTestedVersions();

  String getSupportedVersions();

  Item getCategory();

  boolean isCorePlugin();

  boolean isEnabledByDefault();

}
