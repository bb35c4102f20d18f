/*
 * Matches any element node whose tag name equals the given name exactly, whatever its attributes
 * or content; other node types never match.
 */
package org.zeroturnaround.common.xml.search;

import org.w3c.dom.Node;

public class DomNamePredicate implements DomPredicate {

  private String searchedName;

  public DomNamePredicate(String name) {
    searchedName = name;
  }

  public boolean testNode(Node n) {
    boolean isElement = n.getNodeType() == Node.ELEMENT_NODE;
    boolean nameMatches = n.getNodeName().equals(searchedName);
    return isElement && nameMatches;
  }
}
