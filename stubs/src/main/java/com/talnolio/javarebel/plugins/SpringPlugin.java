/*
 * Stand-in for a plug-in inside the JRebel agent, jrebel.jar (see StandInPlugin).
 */
package com.talnolio.javarebel.plugins;

public class SpringPlugin extends StandInPlugin {

  public SpringPlugin() {
    super("spring_plugin", "Spring plugin", "<li>Reloads Spring bean definitions.</li>", "3.2, 4.0", "2.x, 3.x, 4.x");
  }
}
