/*
 * Stand-in for the JRebel SDK's plug-in interface (org.zeroturnaround.javarebel.Plugin),
 * which is not available here: only the members this client reads from a plug-in.
 */
package org.zeroturnaround.javarebel;

public interface Plugin {

  String getId();

  String getName();

  String getDescription();

  String getAuthor();

  String getWebsite();

  String getSupportedVersions();

  String getTestedVersions();

}
