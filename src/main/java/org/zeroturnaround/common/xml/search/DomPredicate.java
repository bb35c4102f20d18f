/*
 * A test that decides whether DomSearcher keeps a DOM node.
 */
package org.zeroturnaround.common.xml.search;

import org.w3c.dom.Node;

public interface DomPredicate {

  boolean testNode(Node n);

}
