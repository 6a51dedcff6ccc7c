// Stands in for the runtime's ParserUtil: the no-data marker, the kinds of emptiness, and parsed values stored and read.
package com.contivo.mixedruntime.model;

import com.contivo.mixedruntime.RuntimeMessageException;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.XmlParser;
import com.contivo.transform.MapTrace;
import com.contivo.transform.MessageInfo;
import com.contivo.transform.Tag;
import com.contivo.util.StringUtil;

import java.util.Map;

public class ParserUtil {
    /**
     * Stored for a field that did not occur in the document, where an empty element stores "".
     */
    private static final Object NO_DATA = new Object();

    /**
     * Thrown by the parser once the context has been terminated.
     */
    public static class InputTerminated extends RuntimeException {
    }

    public static boolean isNoData(Object value) {
        return value == null || value == NO_DATA || isEmptyStringData(value);
    }

    public static boolean isEmptyStringData(Object value) {
        return "".equals(value);
    }

    public static boolean isBlankTargetData(Object value) {
        return isNoData(value) || value instanceof String && StringUtil.isBlank((String) value);
    }

    // The counts and flags beside the parser have no use that a caller shows: the text is stored as it is.
    public static void populateField(Block block, CacheKey key, int index, int minOccurs, boolean validationOff, boolean flag,
            IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context, Object parser,
            DiskBackedMap<CacheKey, MapTrace> traceMap, boolean first, boolean last) {
        dataMap.put(key, ((XmlParser) parser).getCurrText());
        context.processBlock(block, key);
    }

    public static void fillNoData(Block[] blocks, int from, int to, IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap,
            DiskBackedMap<CacheKey, MapTrace> traceMap, Context context, Object parser) {
        for (int i = from; i <= to; i++) {
            CacheKey key = iterations.getKey(blocks[i], true);
            if (dataMap.putIfAbsent(key, NO_DATA) == null) {
                context.processBlock(blocks[i], key);
            }
        }
    }

    public static Object getData(Block block, int minOccurs, boolean validationOff, IterationHierarchy iterations,
            DiskBackedMap<CacheKey, Object> dataMap, Context context, DiskBackedMap<CacheKey, MapTrace> traceMap) {
        CacheKey key = iterations.getKey(block, true);
        Object value = dataMap.get(key);
        if (!validationOff && minOccurs > 0 && value == NO_DATA) {
            MessageInfo info = new MessageInfo("The mandatory " + block.getXpath() + " has no data", Tag.ERROR);
            context.addMessage(10, block.getXpath(), null, null, null, Map.<String, Object>of("exception", new RuntimeMessageException(info)),
                    convertToMessageKey(key, block.getLogicalRecord(), false));
        }
        return value;
    }

    public static CacheKey.MessageKey convertToMessageKey(CacheKey key, String logicalRecord, boolean flag) {
        return new CacheKey.MessageKey(key, logicalRecord);
    }

    public static Object getValue(FieldFormat format, Context context, String xpath, Object value, boolean flag, boolean forceOutput,
            boolean validate, Object extra) {
        Object prepared = format.prepareTargetFieldData(context, xpath, true, true, true, value, null, false);
        return prepared == null ? "" : prepared;
    }
}
