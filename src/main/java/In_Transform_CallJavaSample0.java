/*
 * Parses an XML input stream into a disk-backed data map keyed by iteration position, and supplies
 * six blocks (one group and five mandatory child fields) that fill that map while parsing and
 * later write values to an output. The constructor builds a namespace-aware pull parser, wraps it
 * in a recursive regex parser when a serialized machine finder resource exists, and hands it to an
 * XmlParser together with the shared block table and the current data map. setContext must run
 * before parse or reset, because both use transformContext. parse hands the work to a one-shot
 * actor, which runs the parser, sets isFinished and then signals the context inbox. The blocks,
 * blockMap, restrictions and iterationValidationOff fields are static, so every instance shares
 * them.
 */
import akka.actor.ActorRef;
import akka.actor.UntypedActor;

import com.contivo.mixedruntime.IDataLoader;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.GroupData;
import com.contivo.mixedruntime.common.InputParser;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.IterationList;
import com.contivo.mixedruntime.common.NodeData;
import com.contivo.mixedruntime.common.ParsingMachine;
import com.contivo.mixedruntime.common.RecursiveRegexParser;
import com.contivo.mixedruntime.common.XmlParser;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.ForgetfulCache;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.model.Input;
import com.contivo.mixedruntime.model.InputBlock;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.OutputValue;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.mixedruntime.model.Restrictions;
import com.contivo.transform.MapTrace;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class In_Transform_CallJavaSample0 implements Input {
    private XmlParser parser;

    /**
     * Maps each block's xpath to its slot in blocks, e.g. "TestSchema|GroupOne|FieldTwo" to 2; it
     * is filled by the first constructor call and is the same map object handed to XmlParser.
     */
    private static Map<String, Integer> blockMap = new HashMap<String, Integer>();

    /**
     * Per-instance store of parsed values; reset replaces it, so holders must be re-pointed each
     * time it changes.
     */
    private DiskBackedMap<CacheKey, Object> dataMap;

    private Context transformContext;

    /**
     * Starts true and is only cleared once an input stream is supplied, so an instance built with
     * a null stream reports finished immediately.
     */
    private boolean isFinished = true;

    /**
     * Static and overwritten by every constructor call, so the most recently built instance
     * decides the value that every field block passes to getData and populateField.
     */
    private static boolean iterationValidationOff = false;

    /**
     * The empty map here is replaced by the static initializer with the table from the generated
     * restriction class.
     */
    private static Map<String, String[][]> restrictions = new HashMap<String, String[][]>();

    public static final IOType TYPE = IOType.XML;

    public static final String ENCODING = "ISO-8859-1";

    /**
     * An output whose value callback discards its arguments.
     */
    protected static final Output NOOP_VISITOR = new OutputValue() {
        public void value(NodeData nodeData, Object value) {
        }
    };

    public boolean isFinished() {
        return isFinished;
    }

    /**
     * Requires setContext first, since transformContext is dereferenced here. The new map must be
     * created before it is handed to the context and the parser, or they would keep writing to the
     * previous iteration's map.
     */
    public void reset(int iterationCount) {
        dataMap = new ForgetfulCache<CacheKey, Object>("SOURCE", true);
        transformContext.setInputDataMap(dataMap, iterationCount);
        transformContext.resetIdentityBuffer(iterationCount);
        parser.resetMaps(dataMap, null, null);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public In_Transform_CallJavaSample0(InputStream is, long defaultAcceptLength, boolean validateIterationFlag) throws Exception {
        // Assigns the static flag, so it affects instances already built too.
        iterationValidationOff = validateIterationFlag;

        XmlPullParser xmlParser = new MXParser();
        xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        ParsingMachine.MachineFinder machineFinder = null;

        ObjectInputStream obin = null;
        InputStream objectIs;
        // The name is relative, so the resource is looked up beside this class; for this class it
        // resolves to In_Transform_CallJavaSample0_regex.ser.
        String streamResourceName = In_Transform_CallJavaSample0.class.getSimpleName() + "_regex.ser";
        objectIs = In_Transform_CallJavaSample0.class.getResourceAsStream(streamResourceName);
        // With no resource the plain pull parser is used unchanged.
        if (null != objectIs){
            obin = new ObjectInputStream(objectIs);
            machineFinder = (ParsingMachine.MachineFinder) obin.readObject();
            obin.close();
        }
        if (machineFinder != null) {
            // The wrapper is rooted at the group path, the same xpath used by block 0.
            xmlParser = new RecursiveRegexParser(xmlParser, machineFinder, "TestSchema|GroupOne");
        }
        // Created before the XmlParser because the parser receives this exact map.
        dataMap=new ForgetfulCache<CacheKey,Object>("SOURCE",true);
        // blocks is already filled by the static initializer by this point; blockMap may still be
        // empty, but the parser gets the same object that is filled just below.
        parser = new XmlParser(xmlParser, blockMap, blocks, dataMap, null, true, "<>", defaultAcceptLength);

        // Called even for a null stream; isFinished then stays true.
        parser.setInput(is, ENCODING);
        // if there is an inputstream, then mark the parsing as not finished
        if (null != is) {
            isFinished = false;
        }

        // Allow for the chance that we've made more than one instance of this class.
        if (blockMap.isEmpty()) {
            // Keys and values are fixed per block, so repeated puts write the same entries again.
            synchronized (blockMap) {
                for (int i = 0; i < blocks.length; i++) {
                    blockMap.put(blocks[i].getXpath(), i);
                }
            }
        }
    }

    public boolean hasSource() {
        return parser.hasInput();
    }

    /**
     * Returns at once; parsing runs on the actor. The random UUID gives each call a distinct actor
     * name, so repeated calls do not collide. Callers learn of completion through isFinished and
     * the inbox message.
     */
    public void parse() {
        transformContext.addActor(InputActor.class, this.getClass().getName() + UUID.randomUUID().toString()).tell(new InputMessage(),
                ActorRef.noSender());

    }

    /**
     * Inner rather than static, so the message carries the outer instance's parser and context to
     * the actor.
     */
    public class InputMessage {
        public void parse() {
            try {
                // InputTerminated is treated as normal end of input. Other exceptions are reported
                // to the context, and in both cases isFinished is set and the inbox is pinged, so
                // a waiting consumer is woken even after a failure.
                parser.parse();
            } catch (ParserUtil.InputTerminated it) {
                // This is ok, we're done.
            } catch (Exception ex) {
                transformContext.terminate(ex);
            }
            isFinished = true;
            transformContext.getInbox().getRef().tell("", ActorRef.noSender());
        }
    }

    public static class InputActor extends UntypedActor {
        public void onReceive(Object msg) throws Exception {
            if (msg instanceof InputMessage) {
                final InputMessage inputMessage = (InputMessage) msg;
                // Akka finishes the current message before stopping the actor, so parsing still
                // runs, and the actor handles exactly one message.
                getContext().stop(getSelf());
                inputMessage.parse();
            }
        }
    }

    public void setSource(Object source) {
        isFinished = false;
        // The source must be an InputStream, or the cast throws ClassCastException after
        // isFinished has already been cleared.
        parser.setInput((InputStream) source, ENCODING);
    }

    public void setContext(Context context) {
        transformContext = context;
        // Registers the current map and starts the identity buffer, which reset later resets; the
        // parser also needs the context before parse is called.
        transformContext.addInputDataMap(dataMap);
        transformContext.initializeIdentityBuffer();
        parser.setContext(transformContext);
    }
    /**
     * Loaders are ignored by this input.
     */
    public void setLoader(IDataLoader loader) {
    }

    // Returns a working copy of the given iteration hierarchy.
    private static IterationList copy(IterationHierarchy iterations) {
        final IterationList copy = new IterationList();
        // Only IterationList hierarchies are accepted; any other implementation fails the cast.
        copy.copy((IterationList) iterations);
        return copy;
    }

    // Collects the Integer values stored under successive iteration indices of the block.
    // Returns null for a looping block without a loop key.
    private static List<Integer> getRealIndices(Block block, IterationList old, DiskBackedMap<CacheKey, Object> dataMap) {
        List<Integer> indices;
        // A looping block whose loop key is absent yields null, which differs from an empty list.
        if (block.isLooping() && !dataMap.containsKey(old.getLoopKey(block, true)))
            indices = null;
        else {
            indices = new ArrayList<Integer>();
            // A trailing level at 0 is appended to the caller's list, so old is modified in place
            // and is restored by the final removeLastIndex.
            old.addIndex(0);
            // Example: values 7, 8 and 9 stored at indices 0, 1 and 2, with no key at 3, give [7,
            // 8, 9]. The trailing index ends at 3, and the removal below drops it.
            for (CacheKey key = old.getKey(block, true); dataMap.containsKey(key); key = old.getKey(block, true)) {
                final Object index = dataMap.get(key);
                // A non-Integer value stops the scan early; the values collected so far are still
                // returned.
                if (!(index instanceof Integer))
                    break;
                else
                    indices.add((Integer) index);

                // Increase the iteration index to look for the next key.
                old.addIndex(old.removeLastIndex() + 1);
            }
            // Handles dangling index created by key that isn't there
            old.removeLastIndex();
        }
        // An empty list means the key for index 0 was absent or held a non-Integer value.
        return indices;
    }

    public Block[] getOutputBlocks() {
        // Returns the shared static array itself, so changes made by callers affect every
        // instance.
        return blocks;
    }

    public Map<String, Integer> getBlockMap() {
        return blockMap;
    }

    public DiskBackedMap<CacheKey, Object> getDataMap() {
        return dataMap;
    }

    public DiskBackedMap<CacheKey, MapTrace> getTraceMap() {
        // No trace map is kept; callers receive null.
        return null;
    }

    /**
     * No extra data map exists; null is returned.
     */
    public DiskBackedMap<CacheKey, Object> getExtraDataMap() {
        return null;
    }

    /**
     * Six slots: 0 is the group and 1 to 5 are its fields, each at the index equal to its
     * getNumber. This must stay above the static block, which fills it.
     */
    public static InputBlock[] blocks = new InputBlock[6];

    static {
        try{
            // Loads a class named "S_Restriction_" plus this simple name. A missing class, a
            // failed instantiation or a failed cast becomes an ExceptionInInitializerError, which
            // leaves this class unusable.
            Class<?> restrClass = In_Transform_CallJavaSample0.class.getClassLoader().loadClass("S_Restriction_" + In_Transform_CallJavaSample0.class.getSimpleName());
            restrictions = ((Restrictions) restrClass.newInstance()).getRestrictions();

            createSourceBlocks();
        } catch (Exception e){
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void createSourceBlocks() {
        // The group block goes into slot 0 before its fields, which refer to it through getParent.
        addBlock(new InputBlock() {

            private final String name = "GroupOne";

            private final int depth = 2;

            String xPath = "TestSchema|GroupOne";

            public void populate(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context, Object parentElement,
                    DiskBackedMap<CacheKey, MapTrace> traceMap) {

                // Records the current element name under this iteration's key before the context
                // processes the block.
                final CacheKey key = iterations.getKey(this, true);
                dataMap.put(key, ((InputParser) parentElement).getCurrNodeName());
                context.processBlock(this, key);
            }

            public int getNumber() {
                return 0;
            }

            public String getXpath() {
                return xPath;
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            // The highest slot among this group's children; finish fills slots 0 through this
            // value.
            public int lastChild() {
                return 5;
            }

            public void start(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
                    DiskBackedMap<CacheKey, MapTrace> traceMap, Output stream) {
                // Missing group data is treated as input that does not match the definition and
                // aborts the run; otherwise a group start is written.
                if (ParserUtil.getData(this, 1, true, iterations, dataMap, context, traceMap) != null) {
                    stream.start(new GroupData("GroupOne", "", false, null));
                } else {
                    throw new RuntimeException("Input Data does not match the Interface definition");
                }
            }

            public void finish(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, DiskBackedMap<CacheKey, MapTrace> traceMap,
                    Context context, Object parentElement) {
                // Slots 0 through 5 are passed so each child can be filled when no data arrived.
                ParserUtil.fillNoData(blocks, 0, lastChild(), iterations, dataMap, traceMap, context, parentElement);
            }

        }, 0);
        // Fills slots 1 to 5.
        createSourceFieldBlocks();
    }

    public static void createSourceFieldBlocks() {
        addBlock(new InputBlock() {
            private final String name = "FieldOne";

            private final int depth = 3;

            String xPath = "TestSchema|GroupOne|FieldOne";

            // Every field block below uses these same format arguments.
            FieldFormat format = new FieldFormat(200, 1, 0, -1, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false),
                    new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, true, ' ', true, false), "", (String[][]) null, 0, null, false,
                    null, -2, 6, 0, true, null, false);

            public int getNumber() {
                return 1;
            }

            public FieldFormat getFieldFormat() {
                return format;
            }

            public String getXpath() {
                return xPath;
            }

            public Block getParent() {
                // Read at call time, so slot 0 is always the group block.
                return blocks[0];
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            public void process(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
                    DiskBackedMap<CacheKey, MapTrace> traceMap, Output stream) {
                // The static validation flag is passed here, so its current value at process time
                // applies.
                final Object value = ParserUtil.getData(this, 1, iterationValidationOff, iterations, dataMap, context, traceMap);
                stream.value(new FieldData("FieldOne", "", 1, 200, false, FieldData.FieldType.element, null), value);
            }

    public void  populate(IterationHierarchy iterations,DiskBackedMap<CacheKey,Object> dataMap, Context context, Object parentElement, DiskBackedMap<CacheKey, MapTrace> traceMap){
        CacheKey key=iterations.getKey(this, true);
        // Populates only when nothing is stored under this key yet, so the first value stored at
        // an iteration position is kept and later duplicates are skipped.
        if(!dataMap.containsKey(key)){
            ParserUtil.populateField(this, key, 0, 1, iterationValidationOff,  true, iterations,dataMap, context, parentElement,traceMap, true, false);
        }
    }

            // All five fields report themselves as mandatory.
            public boolean isMandatory() {
                return true;
            }

            public String getLogicalRecord() {
                // Same string as the xpath.
                return "TestSchema|GroupOne|FieldOne";
            }
        }, 1);
        // Slot 2 repeats the FieldOne pattern for FieldTwo: parent slot 0, depth 3.
        addBlock(new InputBlock() {
            private final String name = "FieldTwo";

            private final int depth = 3;

            String xPath = "TestSchema|GroupOne|FieldTwo";

            FieldFormat format = new FieldFormat(200, 1, 0, -1, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false),
                    new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, true, ' ', true, false), "", (String[][]) null, 0, null, false,
                    null, -2, 6, 0, true, null, false);

            public int getNumber() {
                return 2;
            }

            public FieldFormat getFieldFormat() {
                return format;
            }

            public String getXpath() {
                return xPath;
            }

            public Block getParent() {
                return blocks[0];
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            public void process(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
                    DiskBackedMap<CacheKey, MapTrace> traceMap, Output stream) {
                final Object value = ParserUtil.getData(this, 1, iterationValidationOff, iterations, dataMap, context, traceMap);
                stream.value(new FieldData("FieldTwo", "", 1, 200, false, FieldData.FieldType.element, null), value);
            }

    public void  populate(IterationHierarchy iterations,DiskBackedMap<CacheKey,Object> dataMap, Context context, Object parentElement, DiskBackedMap<CacheKey, MapTrace> traceMap){
        CacheKey key=iterations.getKey(this, true);
        // As for FieldOne, an existing value at this key is left in place.
        if(!dataMap.containsKey(key)){
            ParserUtil.populateField(this, key, 0, 1, iterationValidationOff,  true, iterations,dataMap, context, parentElement,traceMap, true, false);
        }
    }

            public boolean isMandatory() {
                return true;
            }

            public String getLogicalRecord() {
                return "TestSchema|GroupOne|FieldTwo";
            }
        }, 2);
        // Slot 3 follows the same pattern for FieldThree.
        addBlock(new InputBlock() {
            private final String name = "FieldThree";

            private final int depth = 3;

            String xPath = "TestSchema|GroupOne|FieldThree";

            FieldFormat format = new FieldFormat(200, 1, 0, -1, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false),
                    new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, true, ' ', true, false), "", (String[][]) null, 0, null, false,
                    null, -2, 6, 0, true, null, false);

            public int getNumber() {
                return 3;
            }

            public FieldFormat getFieldFormat() {
                return format;
            }

            public String getXpath() {
                return xPath;
            }

            public Block getParent() {
                return blocks[0];
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            public void process(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
                    DiskBackedMap<CacheKey, MapTrace> traceMap, Output stream) {
                final Object value = ParserUtil.getData(this, 1, iterationValidationOff, iterations, dataMap, context, traceMap);
                stream.value(new FieldData("FieldThree", "", 1, 200, false, FieldData.FieldType.element, null), value);
            }

    public void  populate(IterationHierarchy iterations,DiskBackedMap<CacheKey,Object> dataMap, Context context, Object parentElement, DiskBackedMap<CacheKey, MapTrace> traceMap){
        CacheKey key=iterations.getKey(this, true);
        // Same first-value-wins check as the other field blocks.
        if(!dataMap.containsKey(key)){
            ParserUtil.populateField(this, key, 0, 1, iterationValidationOff,  true, iterations,dataMap, context, parentElement,traceMap, true, false);
        }
    }

            public boolean isMandatory() {
                return true;
            }

            public String getLogicalRecord() {
                return "TestSchema|GroupOne|FieldThree";
            }
        }, 3);
        // Slot 4 follows the same pattern for FieldFour.
        addBlock(new InputBlock() {
            private final String name = "FieldFour";

            private final int depth = 3;

            String xPath = "TestSchema|GroupOne|FieldFour";

            FieldFormat format = new FieldFormat(200, 1, 0, -1, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false),
                    new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, true, ' ', true, false), "", (String[][]) null, 0, null, false,
                    null, -2, 6, 0, true, null, false);

            public int getNumber() {
                return 4;
            }

            public FieldFormat getFieldFormat() {
                return format;
            }

            public String getXpath() {
                return xPath;
            }

            public Block getParent() {
                return blocks[0];
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            public void process(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
                    DiskBackedMap<CacheKey, MapTrace> traceMap, Output stream) {
                final Object value = ParserUtil.getData(this, 1, iterationValidationOff, iterations, dataMap, context, traceMap);
                stream.value(new FieldData("FieldFour", "", 1, 200, false, FieldData.FieldType.element, null), value);
            }

    public void  populate(IterationHierarchy iterations,DiskBackedMap<CacheKey,Object> dataMap, Context context, Object parentElement, DiskBackedMap<CacheKey, MapTrace> traceMap){
        CacheKey key=iterations.getKey(this, true);
        // Same first-value-wins check as the other field blocks.
        if(!dataMap.containsKey(key)){
            ParserUtil.populateField(this, key, 0, 1, iterationValidationOff,  true, iterations,dataMap, context, parentElement,traceMap, true, false);
        }
    }

            public boolean isMandatory() {
                return true;
            }

            public String getLogicalRecord() {
                return "TestSchema|GroupOne|FieldFour";
            }
        }, 4);
        // Slot 5 is the group's last child, matching lastChild() of block 0.
        addBlock(new InputBlock() {
            private final String name = "FieldFive";

            private final int depth = 3;

            String xPath = "TestSchema|GroupOne|FieldFive";

            FieldFormat format = new FieldFormat(200, 1, 0, -1, 0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false),
                    new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, true, ' ', true, false), "", (String[][]) null, 0, null, false,
                    null, -2, 6, 0, true, null, false);

            public int getNumber() {
                return 5;
            }

            public FieldFormat getFieldFormat() {
                return format;
            }

            public String getXpath() {
                return xPath;
            }

            public Block getParent() {
                return blocks[0];
            }

            public int getDepth() {
                return depth;
            }

            public String getName() {
                return name;
            }

            public void process(IterationHierarchy iterations, DiskBackedMap<CacheKey, Object> dataMap, Context context,
                    DiskBackedMap<CacheKey, MapTrace> traceMap, Output stream) {
                final Object value = ParserUtil.getData(this, 1, iterationValidationOff, iterations, dataMap, context, traceMap);
                stream.value(new FieldData("FieldFive", "", 1, 200, false, FieldData.FieldType.element, null), value);
            }

    public void  populate(IterationHierarchy iterations,DiskBackedMap<CacheKey,Object> dataMap, Context context, Object parentElement, DiskBackedMap<CacheKey, MapTrace> traceMap){
        CacheKey key=iterations.getKey(this, true);
        // Same first-value-wins check as the other field blocks.
        if(!dataMap.containsKey(key)){
            ParserUtil.populateField(this, key, 0, 1, iterationValidationOff,  true, iterations,dataMap, context, parentElement,traceMap, true, false);
        }
    }

            public boolean isMandatory() {
                return true;
            }

            public String getLogicalRecord() {
                return "TestSchema|GroupOne|FieldFive";
            }
        }, 5);

    }

    protected static void addBlock(InputBlock block, int index) {
        // Overwrites whatever the slot held; an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException during static initialization.
        In_Transform_CallJavaSample0.blocks[index] = block;
    }
}
