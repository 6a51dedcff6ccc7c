// Stands in for the runtime's TransformUtil: a target field's value written, a group started, the inbox waited on.
package com.contivo.mixedruntime.util;

import akka.actor.Inbox;
import akka.actor.Terminated;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.Output;
import com.contivo.transform.MapTrace;

import java.time.Duration;
import java.util.concurrent.TimeoutException;

public class TransformUtil {
    private static final Duration INBOX_WAIT = Duration.ofMillis(100);

    /**
     * Writes the value that the target map holds for the field, or else has the field's rule make
     * and write it. The flags beside the occurs have no use that a caller shows.
     */
    public static void processField(Block block, boolean flag1, boolean flag2, boolean flag3, int minOccurs, int maxOccurs, boolean flag4,
            boolean flag5, FieldData.FieldType type, boolean flag6, Object extra, boolean flag7, IterationHierarchy iterations,
            DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap, Context context, Output visitor) {
        CacheKey key = iterations.getKey(block, false);
        if (dataMap.containsKey(key)) {
            outputValue(block, flag1, flag2, flag3, minOccurs, maxOccurs, flag4, flag5, type, extra, flag7, dataMap.get(key), null, context,
                    visitor, null);
        } else {
            block.populate(iterations, dataMap, context, null, traceMap, visitor);
        }
    }

    public static void outputValue(Block block, boolean flag1, boolean flag2, boolean flag3, int minOccurs, int maxOccurs, boolean flag4,
            boolean flag5, FieldData.FieldType type, Object extra, boolean flag6, Object value, CacheKey.MessageKey key, Context context,
            Output visitor, Object trace) {
        visitor.value(new FieldData(block.getName(), "", minOccurs, maxOccurs, false, type, null), value);
    }

    public static void startGroup(Block block, Object extra1, Object extra2, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, IterationHierarchy iterations, DiskBackedMap<CacheKey, MapTrace> traceMap, Output visitor) {
        visitor.start(new GroupData(block.getName(), "", false, null));
    }

    /**
     * Waits for the inbox's next message, and tells whether one came. A Terminated message tells
     * the context that its actor ended.
     */
    public static boolean waitForInbox(Inbox inbox, Context context, Block block, boolean flag) {
        try {
            Object message = inbox.receive(INBOX_WAIT);
            if (message instanceof Terminated) {
                context.actorEnded(((Terminated) message).getActor());
            }
            return true;
        } catch (TimeoutException e) {
            return false;
        }
    }
}
