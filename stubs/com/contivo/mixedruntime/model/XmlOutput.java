// Stands in for the runtime's XML output that a host hands to a transform: it writes the target document.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.common.NodeData;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

public class XmlOutput implements Output {
    private final Writer writer;

    private final Deque<String> openGroups = new ArrayDeque<String>();

    private boolean forceOutput;

    private boolean fillMinOccurs;

    public XmlOutput(OutputStream stream, String encoding) throws IOException {
        writer = new OutputStreamWriter(stream, encoding);
        writer.write("<?xml version=\"1.0\" encoding=\"" + encoding + "\"?>\n");
    }

    public void start(NodeData data) {
        writeLine("<" + data.getName() + ">");
        openGroups.push(data.getName());
    }

    public void end() {
        writeLine("</" + openGroups.pop() + ">");
    }

    public void value(NodeData data, Object value) {
        if (!ParserUtil.isNoData(value)) {
            String text = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            writeLine("<" + data.getName() + ">" + text + "</" + data.getName() + ">");
        } else if (data.getMinOccurs() >= 1 && (fillMinOccurs || forceOutput)) {
            writeLine("<" + data.getName() + "/>");
        }
    }

    public void close() {
        try {
            writer.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setForceOutput(boolean forceOutput) {
        this.forceOutput = forceOutput;
    }

    public void setFillMinOccurs(boolean fillMinOccurs) {
        this.fillMinOccurs = fillMinOccurs;
    }

    // No caller reads whether data was written.
    public void setHasData(boolean hasData) {
    }

    private void writeLine(String line) {
        try {
            writer.write("  ".repeat(openGroups.size()) + line + "\n");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
