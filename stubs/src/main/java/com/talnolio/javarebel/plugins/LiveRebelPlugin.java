/*
 * Stand-in for a plug-in inside the JRebel agent, jrebel.jar (see StandInPlugin).
 */
package com.talnolio.javarebel.plugins;

public class LiveRebelPlugin extends StandInPlugin {

  public LiveRebelPlugin() {
    super("liverebel_plugin", "LiveRebel plugin", "<li>Used by LiveRebel only.</li>", null, null);
  }
}
