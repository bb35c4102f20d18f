/*
 * Collects the DOM nodes that match a predicate in a depth-first, pre-order walk. The public
 * method creates the result list, and the private overload tests each node, starting node
 * included, before recursing into its children, so parents come before their descendants.
 */
package org.zeroturnaround.common.xml.search;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomSearcher {

  /**
   * Returns the node and its descendants that pass the predicate, in document order.
   */
  public static List<Node> findRecursively(Node node, DomPredicate predicate) {
    List<Node> result = new ArrayList<Node>();
    findRecursively(node, predicate, result);
    return result;
  }

  private static void findRecursively(Node node, DomPredicate predicate, List<Node> result) {
    if (predicate.testNode(node)) {
      result.add(node);
    }
    NodeList children = node.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      findRecursively(children.item(i), predicate, result);
    }
  }
}
