/*
 * Stand-in for the plug-ins inside the JRebel agent, jrebel.jar, which are the maker's and not
 * available here: each stand-in plug-in jar holds this class and one subclass naming a plug-in.
 */
package com.talnolio.javarebel.plugins;

import org.zeroturnaround.javarebel.Plugin;

public abstract class StandInPlugin implements Plugin {

  private final String id;
  private final String name;
  private final String description;
  private final String testedVersions;
  private final String supportedVersions;

  protected StandInPlugin(String id, String name, String description, String testedVersions, String supportedVersions) {
    this.id = id;
    this.name = name;
    this.description = description;
    this.testedVersions = testedVersions;
    this.supportedVersions = supportedVersions;
  }

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public String getDescription() {
    return description;
  }

  public String getAuthor() {
    return "Talnolio";
  }

  public String getWebsite() {
    return null;
  }

  public String getSupportedVersions() {
    return supportedVersions;
  }

  public String getTestedVersions() {
    return testedVersions;
  }
}
