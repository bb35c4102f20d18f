/*
 * Keeps JVM options as jvm-options elements under every java-config element of a domain XML file.
 * The constructor parses the file once, loading known DTD system ids from bundled resources, and
 * caches the java-config nodes. apply removes every option matched by any argument from
 * changes.all(), appends each addition under each java-config, and then rewrites the file. Lookups
 * search the current DOM, so after apply they see the edited options.
 */
package org.zeroturnaround.common.args.store;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;
import org.zeroturnaround.common.xml.XmlUtil;
import org.zeroturnaround.common.xml.search.DomNamePredicate;
import org.zeroturnaround.common.xml.search.DomNameWithAnyTextContentPredicate;
import org.zeroturnaround.common.xml.search.DomSearcher;

public class GlassFishXmlArgStore implements IArgStore<Object> {
    
    private static final ArgFormatter ARG_FORMATTER = ArgFormatter.ID;
    
    /**
     * Maps a DTD system id to a resource name loaded relative to this class, so the DTD is read
     * locally instead of being fetched from its URL.
     */
    private static final Map<String, String> DTD = new HashMap<String, String>();
    static {
        DTD.put("http://www.sun.com/software/appserver/dtds/sun-domain_1_3.dtd", "sun-domain_1_3.dtd");
        DTD.put("http://www.sun.com/software/appserver/dtds/sun-domain_1_4.dtd", "sun-domain_1_4.dtd");
        DTD.put("http://www.sun.com/software/appserver/dtds/sun-domain_1_5.dtd", "sun-domain_1_5.dtd");
    }
    
    private final File domainXmlFile;
    private final Document domainXml;
    
    /**
     * Found once at construction. apply only adds and removes children below these nodes and never
     * replaces them, so the cached list stays valid.
     */
    private List<Node> javaConfigNodes;
    
    public GlassFishXmlArgStore(File domainXmlFile) {
        this.domainXmlFile = domainXmlFile;
        this.domainXml = XmlUtil.loadXmlFile(domainXmlFile, getSunEntityResolver());
        this.javaConfigNodes = getJavaConfigNodes(domainXml);
    }
    
    /**
     * Always returns null.
     */
    public Object apply(ArgChanges changes) {
        // Removal runs first so that options appended here are not seen by the removal pass, which
        // matches against every argument from changes.all(). The file is written on every call,
        // even when nothing matched.
        applyRemovals(changes);
        applyAdditions(changes);
        writeDomainXml(domainXml, domainXmlFile);
        return null;
    }
    
    private void applyRemovals(ArgChanges changes) {
        List<IArgument> allChanges = changes.all();
        
        for (Node javaConfig : javaConfigNodes) {
            for (Node jvmOption : getJVMOptions(javaConfig)) {
                for (IArgument arg : allChanges) {
                    if (arg.matches(jvmOption.getTextContent())) {
                        // Exceptions are swallowed. When a second argument matches the same
                        // option, removeChild finds it already detached, and a nested option that
                        // is not a direct child of javaConfig cannot be removed from it. In either
                        // case the loops keep running.
                        try {
                            javaConfig.removeChild(jvmOption);
                        } catch (Exception e) {
                            // pass
                        }
                    }
                }
            }
        }
    }
    
    private void applyAdditions(ArgChanges changes) {
        for (Node javaConfig : javaConfigNodes ) {
            // Each addition is rendered with ARG_FORMATTER and appended after the existing
            // children. With two java-config nodes and additions a then b, each node gains
            // jvm-options a, then b, at its end.
            for (IArgument arg : changes.additions) {
                String rendered = arg.asString(ARG_FORMATTER);
                javaConfig.appendChild(domainXml.createElement("jvm-options"))
                    .appendChild(domainXml.createTextNode(rendered));
            }
        }
    }
    
    public boolean contains(IArgument target) {
        return findFirst(target).isDefined();
    }
    
    public Maybe<IArgument> findFirst(IArgument target) {
        for (Node javaConfig : javaConfigNodes) {
            for (Node jvmOption : getJVMOptions(javaConfig)) {
                String arg = jvmOption.getTextContent();
                if (target.matches(arg)) {
                    return Maybe.some(target.fromString(arg));
                }
            }
        }
        return Maybe.none();
    }
    
    public List<IArgument> findAll(IArgument target) {
        List<IArgument> foundArgs = new ArrayList<IArgument>();
        for (Node javaConfig : javaConfigNodes) {
            for (Node jvmOption : getJVMOptions(javaConfig)) {
                String arg = jvmOption.getTextContent();
                if (target.matches(arg)) {
                    foundArgs.add(target.fromString(arg));
                }
            }
        }
        return foundArgs;
    }
    
    /**
     * Searches the whole subtree, not only direct children, and runs afresh on each call, so it
     * reflects what apply has removed or added.
     */
    private static List<Node> getJVMOptions(Node javaConfig) {
        return DomSearcher.findRecursively(javaConfig, new DomNameWithAnyTextContentPredicate("jvm-options"));
    }
    
    private static List<Node> getJavaConfigNodes(Document domainXmlDoc) {
        List<Node> nodes = DomSearcher.findRecursively(domainXmlDoc, new DomNamePredicate("java-config"));
        XmlUtil.debugNodes(nodes);
        return nodes;
    }
    
    private static EntityResolver getSunEntityResolver() {
        return new EntityResolver() {
            // Only the system id is consulted. Any system id outside DTD raises SAXException out
            // of the parser instead of being fetched.
            public InputSource resolveEntity(String pid, String sid) throws SAXException {
                if (DTD.containsKey(sid)) {
                    InputStream stream = GlassFishXmlArgStore.class.getResourceAsStream(DTD.get(sid));
                    return new InputSource(stream);
                }
                throw new SAXException("unable to resolve remote entity, sid = " + sid);
            }
        };
    }
    
    private static void writeDomainXml(Document domainXml, File domainXmlFile) {
        Transformer transformer = XmlUtil.getDefaultTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty(OutputKeys.METHOD, "xml");
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");

        // keep the document's original doctype in the output
        DocumentType dt = domainXml.getDoctype();
        // With no doctype, no DOCTYPE properties are set and the file is written without one.
        if (null != dt) {
            transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, dt.getPublicId());
            transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
        }
        
        XmlUtil.writeXmlFile(domainXml, domainXmlFile, transformer);
    }
    
}
