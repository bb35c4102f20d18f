/*
 * Parses XML from a string or a file into a DOM Document, and writes a Document back to a file
 * through a JAXP Transformer. The string parser ignores namespaces and returns null on failure.
 * The file parser honours namespaces and wraps every failure in a RuntimeException. Both turn off
 * external general and parameter entities, unless a file load is given an EntityResolver.
 */
package org.zeroturnaround.common.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.SAXException;

public class XmlUtil {

  
  /**
   * Returns null instead of throwing when the factory can't be configured, the text is not
   * well-formed or reading fails, so callers must check the result for null.
   */
  public static Document loadXml(String text)  {
    try {
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      df.setNamespaceAware(false);
      // do not resolve external entities
      df.setFeature("http://xml.org/sax/features/external-general-entities", false);
      df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      DocumentBuilder dc = df.newDocumentBuilder();
      // String.getBytes() encodes with the platform default charset, and the parser then decodes
      // those bytes by itself.
      return dc.parse(new ByteArrayInputStream(text.getBytes()));
    } catch (ParserConfigurationException e) {
      return null;
    } catch (SAXException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
  }
  
  public static Document loadXmlFile(File xmlFile, EntityResolver resolver) {
    try {
      DocumentBuilderFactory df = DocumentBuilderFactory.newInstance();
      df.setNamespaceAware(true);
      // With a resolver, the entity features stay at the factory defaults and the resolver decides
      // what each external entity reads.
      if (resolver == null) {
        // without a resolver, external entities are not resolved
        df.setFeature("http://xml.org/sax/features/external-general-entities", false);
        df.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      DocumentBuilder dc = df.newDocumentBuilder();
      if (resolver != null) dc.setEntityResolver(resolver);
      return dc.parse(xmlFile);
    } catch (Exception e) {
      // A missing file, malformed XML or a configuration error all become this unchecked
      // exception, with the cause attached.
      throw new RuntimeException("Xml file loading failed!", e);
    }
  }
  
  public static Document loadXmlFile(File xmlFile) {
    return loadXmlFile(xmlFile, null);
  }
  
  public static void writeXmlFile(Document document, File outputFile, Transformer transformer) {
    try {
      transformer.transform(new DOMSource(document), new StreamResult(outputFile));
    } catch (TransformerException e) {
      throw new RuntimeException("XML transformation exception!", e);
    }
  }
  
  public static void writeXmlFile(Document document, File outputFile){
    // Uses a fresh identity transformer, so the document is written out without any stylesheet
    // applied.
    writeXmlFile(document, outputFile, getDefaultTransformer());
  }
  
  public static Transformer getDefaultTransformer() {
    try {
      TransformerFactory factory = TransformerFactory.newInstance();
      // newTransformer() with no stylesheet copies the source unchanged, and a new factory is
      // created on every call.
      return factory.newTransformer();
    } catch (TransformerConfigurationException e) {
      throw new RuntimeException("Exception when initializing XML transformer!", e);
    }
  }

  public static void debugNodes(List<Node> nodes) {
    for (Node node : nodes)
      debugNode(node);
  }
  
  @SuppressWarnings("unused")
  public static void debugNode(Node node) {
    // Builds one line holding the node name, the text content and each attribute as name="value",
    // then passes it to debug.
    NamedNodeMap attrs = node.getAttributes();
    StringBuffer sb = new StringBuffer();
    sb.append("[");
    int attrsLength = attrs.getLength();
    for (int i = 0; i < attrsLength; i++) {
      sb.append(" ");
      Node attr = attrs.item(i);
      sb.append(attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
    }
    sb.append("]");
    debug(" -- node [NAME=" + node.getNodeName() + " ; TEXT-CONTENT=" + node.getTextContent()
      + " ; ATTRS=" + sb.toString() + "]");
  }
  
  private static void debug(@SuppressWarnings("unused") String msg) {
  }
  
}
