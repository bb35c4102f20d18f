/*
 * Stand-in for a plug-in inside the JRebel agent, jrebel.jar (see StandInPlugin).
 */
package com.talnolio.javarebel.plugins;

public class CorePlugin extends StandInPlugin {

  public CorePlugin() {
    super("core_plugin", "JRebel Core", "<li>Reloads classes.</li>", null, null);
  }
}
