/*
 * Builds and reads XML messages with JDOM. The ...NotNull lookups throw a service exception naming
 * the missing element, or the label given for it.
 */
package kd.ebg.egf.common.utils.xml;

import java.io.ByteArrayInputStream;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element createRoot(String name) {
        // Wraps the new element in a Document so that it is a true root, which root2String then
        // reuses.
        return new Document(new Element(name)).getRootElement();
    }

    /**
     * Returns the child rather than the parent, so calls can chain downward, e.g.
     * addChild(addChild(root, "head"), "code", "0").
     */
    public static Element addChild(Element parent, Element child) {
        parent.addContent(child);
        return child;
    }

    public static Element addChild(Element parent, String name) {
        return addChild(parent, new Element(name));
    }

    public static Element addChild(Element parent, String name, String text) {
        // setText returns the element itself, so the new child is returned with its text already
        // set.
        return addChild(parent, name).setText(text);
    }

    public static String root2String(Element root, String charset) {
        // An element without a document is wrapped in a new one; JDOM refuses to do that for an
        // element that already has a parent, so pass a root element.
        Document document = root.getDocument() != null ? root.getDocument() : new Document(root);
        // Raw format adds no indentation or line breaks. Because the result is a String rather
        // than bytes, the charset only sets the encoding named in the XML declaration.
        return new XMLOutputter(Format.getRawFormat().setEncoding(charset)).outputString(document);
    }

    public static Element string2Root(String xml, String charset) {
        try {
            // The text is turned back into bytes with the given charset before parsing, so a
            // charset that differs from the message's declared encoding can garble non-ASCII text.
            return new SAXBuilder().build(new ByteArrayInputStream(xml.getBytes(charset))).getRootElement();
        } catch (Exception e) {
            // Any failure, including an unknown charset, becomes a service exception that keeps
            // the cause and puts the cause's message into its text.
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("报文解析失败：%s", "JDomUtils_0", "ebg-egf-common"), e.getMessage()), e);
        }
    }

    public static Element getChildElementNotNull(Element parent, String name) {
        Element child = parent.getChild(name);
        // Only the first child with that name is returned; if there is none, it throws with the
        // element name in the message.
        if (child == null) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("报文缺少节点：%s", "JDomUtils_1", "ebg-egf-common"), name));
        }
        return child;
    }

    public static String getChildTextNotNull(Element parent, String name, String label) {
        String text = parent.getChildText(name);
        // An empty string counts as missing, just like null. Whitespace-only text passes this
        // check, so getChildTextTrimNotNull can return "" for "  ".
        if (text == null || text.isEmpty()) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("报文中%1$s(%2$s)为空", "JDomUtils_2", "ebg-egf-common"), label, name));
        }
        return text;
    }

    public static String getChildTextTrimNotNull(Element parent, String name, String label) {
        return getChildTextNotNull(parent, name, label).trim();
    }

    public static String getChildTextTrim(Element parent, String name) {
        // JDOM returns null for a missing child here instead of throwing.
        return parent.getChildTextTrim(name);
    }

    public static String getChildTextNullAsBlank(Element parent, String name) {
        String text = parent.getChildText(name);
        // Unlike the NotNull variants, a missing child gives "" and never throws, and the text is
        // not trimmed.
        return text == null ? "" : text;
    }
}
