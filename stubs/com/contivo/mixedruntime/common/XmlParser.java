// Stands in for the runtime's XmlParser: it pulls a document's elements and hands each one that has a block to that block.
package com.contivo.mixedruntime.common;

import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.InputBlock;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.transform.MapTrace;
import com.contivo.util.UnexpectedException;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser implements InputParser {
    private final XmlPullParser parser;

    private final Map<String, Integer> blockMap;

    private final InputBlock[] blocks;

    private DiskBackedMap<CacheKey, Object> dataMap;

    private Context context;

    private boolean hasInput;

    private String currText;

    // The trace map, the flag, the delimiters and the accept length have no use that a caller shows.
    public XmlParser(XmlPullParser parser, Map<String, Integer> blockMap, InputBlock[] blocks, DiskBackedMap<CacheKey, Object> dataMap,
            DiskBackedMap<CacheKey, MapTrace> traceMap, boolean flag, String delimiters, long acceptLength) {
        this.parser = parser;
        this.blockMap = blockMap;
        this.blocks = blocks;
        this.dataMap = dataMap;
    }

    public void setInput(InputStream stream, String encoding) {
        hasInput = stream != null;
        if (hasInput) {
            try {
                parser.setInput(stream, encoding);
            } catch (XmlPullParserException e) {
                throw new UnexpectedException(e);
            }
        }
    }

    public boolean hasInput() {
        return hasInput;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void resetMaps(DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap,
            DiskBackedMap<CacheKey, Object> extraDataMap) {
        this.dataMap = dataMap;
    }

    public String getCurrNodeName() {
        return parser.getName();
    }

    public String getCurrText() {
        return currText;
    }

    /**
     * An element's xpath is the schema name, the first segment of every block's xpath, then the
     * element names from the root, joined by "|". Its block is populated and finished at its end
     * tag, once its text is known.
     */
    public void parse() throws Exception {
        IterationList iterations = new IterationList();
        Deque<String> xpaths = new ArrayDeque<String>();
        xpaths.push(blocks[0].getXpath().split("\\|")[0]);
        StringBuilder text = new StringBuilder();
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (context.isTerminated()) {
                throw new ParserUtil.InputTerminated();
            }
            if (event == XmlPullParser.START_TAG) {
                xpaths.push(xpaths.peek() + "|" + parser.getName());
                text.setLength(0);
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                Integer index = blockMap.get(xpaths.pop());
                if (index != null) {
                    currText = text.toString();
                    blocks[index].populate(iterations, dataMap, context, this, null);
                    blocks[index].finish(iterations, dataMap, null, context, this);
                }
            }
        }
    }
}
