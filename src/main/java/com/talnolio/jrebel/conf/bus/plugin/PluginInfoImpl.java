/*
 * Holds the data about one plug-in as a mutable bean. A reader fills it through the setters, and
 * callers read it back through the PluginInfo getters. Because it implements Serializable,
 * instances can be written out and read back.
 */
package com.talnolio.jrebel.conf.bus.plugin;

import com.talnolio.jrebel.conf.bus.Item;

import java.io.Serializable;

public class PluginInfoImpl implements PluginInfo, Serializable {

  /**
   * A fixed serialVersionUID lets serialized instances be read after recompiling. Renaming or
   * retyping a field still changes what older data deserializes into.
   */
  private static final long serialVersionUID = 1L;

  private String jarName;
  private String className;
  private String id;
  private String name;
  private String description;
  private String author;
  private String website;
  private String supportedVersions;
  private String testedVersions;
  /**
   * Defaults to FRAMEWORK, so a plug-in whose category is never set reports the framework
   * category. setCategory accepts any Item.
   */
  private Item category = PluginCategory.FRAMEWORK;
  /**
   * Both flags stay false until a setter changes them.
   */
  private boolean corePlugin;
  private boolean enabledByDefault;

  public void setJarName(String jarName) {
    this.jarName = jarName;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public void setWebsite(String website) {
    this.website = website;
  }

  public String getSupportedVersions() {
    return supportedVersions;
  }

  public void setSupportedVersions(String supportedVersions) {
    this.supportedVersions = supportedVersions;
  }

  public String getTestedVersions() {
    return testedVersions;
  }

  public void setTestedVersions(String testedVersions) {
    this.testedVersions = testedVersions;
  }

  public Item getCategory() {
    return category;
  }

  public void setCategory(Item category) {
    this.category = category;
  }

  public boolean isCorePlugin() {
    return corePlugin;
  }

  public void setCorePlugin(boolean corePlugin) {
    this.corePlugin = corePlugin;
  }

  public boolean isEnabledByDefault() {
    return enabledByDefault;
  }

  public void setEnabledByDefault(boolean enabledByDefault) {
    this.enabledByDefault = enabledByDefault;
  }
}
