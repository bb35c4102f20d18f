/*
 * Matches element nodes with the given tag name whose text content, including descendant text,
 * starts with the given value.
 */
package org.zeroturnaround.common.xml.search;

import org.w3c.dom.Node;

public class DomNameAndTextContentPrefixPredicate implements DomPredicate {

  private String searchedName;
  private String searchedValue;

  public DomNameAndTextContentPrefixPredicate(String name, String value) {
    searchedName = name;
    searchedValue = value;
  }

  public boolean testNode(Node n) {
    boolean isElement = n.getNodeType() == Node.ELEMENT_NODE;
    boolean nameMatches = n.getNodeName().equals(searchedName);
    String textContent = n.getTextContent();
    // getTextContent returns null for document and doctype nodes, so those are rejected before
    // startsWith.
    if(textContent == null)  return false;
    boolean textBeginningMatches = textContent.startsWith(searchedValue);
    return isElement && nameMatches && textBeginningMatches;
  }
}
