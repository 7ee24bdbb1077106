package com.fennomex.tools.tools;

import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes a clip list as XML: a &lt;clips&gt; root with one &lt;video&gt; (tag 1) or &lt;audio&gt;
 * (tag 2) element per entry map, each key an attribute; a null value is left out.
 */
public class XmlWriter {

    private FileOutputStream out = null;
    private XmlSerializer serializer = null;

    /**
     * The order is create, then writeEntries any number of times, then close. writeEntries before
     * create meets a null serializer.
     */
    public void create(String path) throws IOException {
        out = new FileOutputStream(path);
        serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        // Declares the document standalone.
        serializer.startDocument("UTF-8", true);
        serializer.startTag(null, "clips");
    }

    public void writeEntries(Map<String, String> entries, int tag) throws IOException {
        String name = tag == 2 ? "audio" : "video";
        serializer.startTag(null, name);
        // Attributes come out in the map's iteration order.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (entry.getValue() != null)
                serializer.attribute(null, entry.getKey(), entry.getValue());
        }
        serializer.endTag(null, name);
    }

    public void close() throws IOException {
        // close without create, or a second close, does nothing.
        if (out == null)
            return;
        try {
            serializer.endTag(null, "clips");
            serializer.endDocument();
        } finally {
            out.close();
            out = null;
        }
    }
}
