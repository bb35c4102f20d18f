/*
 * Matches element nodes with the given tag name whose text content is non-empty; descendant text
 * counts, so an element holding only child elements with text also matches.
 */
package org.zeroturnaround.common.xml.search;

import org.w3c.dom.Node;

public class DomNameWithAnyTextContentPredicate implements DomPredicate {

  private String searchedName;

  public DomNameWithAnyTextContentPredicate(String name) {
    searchedName = name;
  }

  public boolean testNode(Node n) {
    boolean isElement = n.getNodeType() == Node.ELEMENT_NODE;
    boolean nameMatches = n.getNodeName().equals(searchedName);
    String textContent = n.getTextContent();
    return isElement && nameMatches && textContent != null && textContent.length() > 0;
  }
}
