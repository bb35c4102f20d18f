/*
 * Stand-in for a plug-in inside the JRebel agent, jrebel.jar (see StandInPlugin).
 */
package com.talnolio.javarebel.plugins;

public class Struts2Plugin extends StandInPlugin {

  public Struts2Plugin() {
    super("struts2_plugin", "Struts 2 plugin", "<li>Reloads Struts 2 actions.</li>", "2.3", "2.x");
  }
}
