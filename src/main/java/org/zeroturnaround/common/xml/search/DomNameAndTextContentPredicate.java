/*
 * Matches element nodes whose tag name equals the given name and whose whole text content,
 * including all descendant text, equals the given value exactly.
 */
package org.zeroturnaround.common.xml.search;

import org.w3c.dom.Node;

public class DomNameAndTextContentPredicate implements DomPredicate {

  private String searchedName;
  private String searchedValue;

  public DomNameAndTextContentPredicate(String name, String value) {
    searchedName = name;
    searchedValue = value;
  }

  public boolean testNode(Node n) {
    boolean isElement = n.getNodeType() == Node.ELEMENT_NODE;
    boolean nameMatches = n.getNodeName().equals(searchedName);
    boolean valueMatches = searchedValue.equals(n.getTextContent());
    return isElement && nameMatches && valueMatches;
  }
}
