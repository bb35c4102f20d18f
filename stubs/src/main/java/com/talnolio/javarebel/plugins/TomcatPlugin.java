/*
 * Stand-in for a plug-in inside the JRebel agent, jrebel.jar (see StandInPlugin).
 */
package com.talnolio.javarebel.plugins;

public class TomcatPlugin extends StandInPlugin {

  public TomcatPlugin() {
    super("tomcat_plugin", "Tomcat plugin", "<li>Reloads web.xml changes in Tomcat.</li>", "7.0", "6.x, 7.x");
  }
}
