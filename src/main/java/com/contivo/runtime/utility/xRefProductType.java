package com.contivo.runtime.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Looks values up in a cross-reference table: an XML file of rows of cells.
 */
public class xRefProductType {
    /**
     * Returns the valueCell text of the first row whose keyCell text is value. Where the table's
     * path does not exist, the table is looked up by its file name beside this class.
     */
    public static String getXRefValue(String table, String value, String keyCell, String valueCell) throws Exception {
        File file = new File(table);
        String name = table.substring(Math.max(table.lastIndexOf('\\'), table.lastIndexOf('/')) + 1);
        InputStream stream = file.exists() ? new FileInputStream(file) : xRefProductType.class.getResourceAsStream(name);
        if (stream == null) {
            throw new FileNotFoundException(table);
        }
        Document document;
        try (stream) {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
        }
        NodeList rows = document.getElementsByTagName("row");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            if (value.equals(row.getElementsByTagName(keyCell).item(0).getTextContent())) {
                return row.getElementsByTagName(valueCell).item(0).getTextContent();
            }
        }
        throw new IllegalArgumentException("No row of " + name + " has " + keyCell + " " + value);
    }
}
