/*
 * Indents an XML message for the log; text that is not XML comes back unchanged.
 */
package kd.ebg.egf.common.framework.communication.util;

import java.io.StringReader;
import java.nio.charset.Charset;

import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class XMLFormat {

    public static String formatXml(String xml, Charset charset) {
        try {
            return new XMLOutputter(Format.getPrettyFormat().setEncoding(charset.name()))
                    .outputString(new SAXBuilder().build(new StringReader(xml)));
        } catch (Exception e) {
            return xml;
        }
    }
}
