/*
 * Edits the JVM argument string held in the genericJvmArguments attribute of the single jvmEntries
 * element of a server XML file. The constructor loads the file and wraps the attribute's value in
 * a StringArgStore, to which the inherited lookups delegate. apply runs the changes through that
 * store and writes the result back into the attribute.
 */
package org.zeroturnaround.common.args.store;

import java.io.File;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.xml.XmlUtil;
import org.zeroturnaround.common.xml.search.DomNamePredicate;
import org.zeroturnaround.common.xml.search.DomSearcher;

/**
 * XML file is saved only if the underlying Java-string-based store has changed.
 */
public class WebSphereXmlArgStore extends CompositeArgStore<Object, String> {
    
    private static final ArgFormatter ARG_FORMATTER = ArgFormatter.SHORT_FILE_NAMES;
    
    private final File serverXmlFile;
    
    private final Document serverXml;
    
    private final Node jvmArgsAttribute;
    
    public WebSphereXmlArgStore(File serverXmlFile) {
        // The parent gets null because the delegate needs the attribute value, which exists only
        // after the file is loaded. original is assigned at the end of this constructor.
        super(null /* will be assigned below */);

        this.serverXmlFile = serverXmlFile;

        this.serverXml = XmlUtil.loadXmlFile(serverXmlFile);
        this.jvmArgsAttribute = getGenericJvmArgumentsAttribute(serverXml);

        String originalArgsString = jvmArgsAttribute.getNodeValue();
        this.original = new StringArgStore(originalArgsString, ARG_FORMATTER, false);
    }
    
    /**
     * Always returns null.
     */
    public Object apply(ArgChanges changes) {
        try {
            String newArgsString = original.apply(changes);
            // The cast holds because the constructor assigns a StringArgStore.
            if (!newArgsString.equals(((StringArgStore) original).original())) {
                jvmArgsAttribute.setNodeValue(newArgsString);
                XmlUtil.writeXmlFile(serverXml, serverXmlFile);
            }
        } catch (RuntimeException e) {
            throw new RuntimeException("Could not save the JVM arguments to " + serverXmlFile, e);
        }
        return null;
    }
    
    private static Node getGenericJvmArgumentsAttribute(Node document) {
        List<Node> nodes = DomSearcher.findRecursively(document, new DomNamePredicate("jvmEntries"));
        // Zero jvmEntries elements, or more than one, are rejected. getNamedItem returns null when
        // the attribute is missing.
        if (nodes.size() != 1)
            throw new RuntimeException("<jvmEntries> XML node not found or not unique!");
        return nodes.get(0).getAttributes().getNamedItem("genericJvmArguments");
    }
    
}
