/*
 * Maps one XML source group to one XML target group whose four fields are each filled by calling a
 * named Java method through Call.execNativeJavaCommand. The static initializer does four things in
 * order: it records the transform's metadata in info, loads restrictions, builds the five static
 * blocks (the group at index 0 and four fields at 1 to 4), and creates the four rule functions.
 * initializeTransform must run before any block is processed, because it stores the input's blocks
 * in static fields, generates dependencies from each block's getDependencies and parses the input.
 * Each field block's populate reads source values through those input blocks, runs its rule,
 * formats the result, and then either sends it to the visitor or caches it in dataMap.
 */
import com.contivo.mixedruntime.DependencyAnalyzer;
import com.contivo.mixedruntime.IDataLoader;
import com.contivo.mixedruntime.MessageConstants;
import com.contivo.mixedruntime.RuntimeMessageException;
import com.contivo.mixedruntime.TransformInfo;
import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.NodeData;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.BlockBase;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.ForgetfulCache;
import com.contivo.mixedruntime.model.IOType;
import com.contivo.mixedruntime.model.Input;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.OutputValue;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.mixedruntime.model.Restrictions;
import com.contivo.mixedruntime.model.Transform;
import com.contivo.mixedruntime.model.ValueOutput;
import com.contivo.mixedruntime.runtime.core.Call;
import com.contivo.mixedruntime.runtime.database.QueryGroupNode;
import com.contivo.mixedruntime.runtime.wrapper.PropertyNames;
import com.contivo.mixedruntime.runtime.wrapper.TransformClassProperties;
import com.contivo.mixedruntime.util.TransformUtil;
import com.contivo.transform.MapTrace;
import com.contivo.transform.MessageInfo;
import com.contivo.transform.Tag;
import com.contivo.util.StringUtil;
import com.contivo.util.UnexpectedException;
import com.contivo.util.lang.ListUtil;

import fj.F3;
import fj.F4;
import fj.F6;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

public class Transform_CallJavaSample implements Transform, MessageConstants, PropertyNames, TransformClassProperties{
  /**
   * Discards every value passed to value(); any other callbacks are whatever OutputValue provides.
   */
  protected static final Output NOOP_VISITOR = new OutputValue() {
    public void value(NodeData data, Object value) {
    }
  };
  /**
   * Block map and block array of input 0, captured by the first initializeTransform call that gets
   * a non-null input. They are static, so all instances share them and later inputs never replace
   * them. Field blocks index inputBlocks1 directly in populate and resolve xpaths through
   * inputBlockMap1 in getDependencies, so both must be set before either runs.
   */
  private static Map<String, Integer> inputBlockMap1;
  private static Block[] inputBlocks1;
  /**
   * Target xpath to its index in blocks, e.g. "TestSchema|GroupOne|FieldTwo" to 2; filled by
   * initializeTransform only while empty.
   */
  private static Map<String, Integer> blockMap = new HashMap<String, Integer>();
  /**
   * Set by setContext or initializeTransform; the blocks receive their context as a parameter
   * instead of reading this field.
   */
  private Context transformContext;
  /**
   * Per-instance target cache, recreated on every initializeTransform call, handed to
   * generateDependencies and returned by getDataMap.
   */
  private DiskBackedMap<CacheKey, Object> dataMap;
  /**
   * Metadata built once in the static initializer; getTransformInfo, getProperty and getProperties
   * all read this single shared object.
   */
  private static TransformInfo info;
  /**
   * Index-aligned lists, one entry per source or target: entry 0 of each describes the single XML
   * source or target, both named GroupOne in no namespace.
   */
  private static List<QName> sourceQNames = new ArrayList<QName>();
  private static List<IOType> sourceTypes = new ArrayList<IOType>();
  private static List<QName> targetQNames = new ArrayList<QName>();
  private static List<IOType> targetTypes = new ArrayList<IOType>();
  private static List<Boolean> targetRoots = new ArrayList<Boolean>();
  private static List<Boolean> targetArrays = new ArrayList<Boolean>();

  /**
   * Replaced by initRestrictions during class initialization; getRestrictions hands out this
   * shared map itself.
   */
  public static Map<String, String[][]> restrictions = new HashMap<String, String[][]>();

  /**
   * Target blocks by index: 0 is the GroupOne group and 1 to 4 are FieldOne to FieldFour, matching
   * each block's getNumber. Blocks refer to each other through this array in getParent and in
   * SAME_ITERATION dependencies, so the indices must stay stable.
   */
  public static Block[] blocks = new Block[5];

  public static void initRestrictions() {
    try {
      
      // Loads the companion restrictions class by name through this class's loader and
      // instantiates it with its no-argument constructor. A missing class, a failed construction,
      // or a class that does not implement Restrictions all end in the catch below.
      restrictions = ((Restrictions) Transform_CallJavaSample.class.getClassLoader().
          loadClass("T_Restriction_Transform_CallJavaSample").newInstance()).getRestrictions();
      
    } catch (Exception e) {
      // Runs from the static initializer, so this unchecked exception surfaces as
      // ExceptionInInitializerError and the class fails to initialize.
      throw new UnexpectedException(e);
    }
  }

  public void initializeTransform(Context transformContext, Input... inputs) throws Exception {
    // Only the first input is used. With no inputs, null is passed on and the single-input
    // overload throws UnexpectedException.
    initializeTransform(transformContext, inputs.length > 0 ? inputs[0] : null);
  }

  public boolean isFinished() {
    // Reports completion unconditionally; reset and the other empty methods keep no per-input
    // state.
    return true;
  }

  public void reset(int inputId) {
  }

  /**
   * Replaces only the stored context; dataMap and the static blocks are left as they are.
   */
  public void setContext(Context transformContext) {
    this.transformContext = transformContext;
  }

  /**
   * Rule functions, one per target field, assigned at the end of the static initializer. Each
   * takes the context, a message key and a buried flag, then one argument per source value it
   * receives (three, one, one and none). Each returns the Java method's string result, or null
   * when the context's map error flag is set.
   */
  private static F6<Context, CacheKey.MessageKey, Boolean, Object, Object, Object, Object> fieldOneRule;
  private static F4<Context, CacheKey.MessageKey, Boolean, Object, Object> fieldTwoRule;
  private static F4<Context, CacheKey.MessageKey, Boolean, Object, Object> fieldThreeRule;
  private static F3<Context, CacheKey.MessageKey, Boolean, Object> fieldFourRule;

  static {

    // One source and one target are declared here, matching the numSources and numTargets values
    // of 1 set below.
    sourceQNames.add(new QName("", "GroupOne"));
    sourceTypes.add(IOType.XML);
    targetQNames.add(new QName("", "GroupOne"));
    targetTypes.add(IOType.XML);
    info = new TransformInfo();
    info.setProperty("analystVersion", "6.1.0");
    info.setProperty("community", "Hub Community");
    info.setProperty("organization", "Hub Company");
    info.setProperty("project", "Parent1");
    info.setProperty("mapVersion", "1");
    info.setProperty("transformName", "Transform_CallJavaSample");
    List<String> targetObjectNames = new ArrayList<String>();
    targetObjectNames.add("TestSchema");
    info.setProperty("targetObjectNames", targetObjectNames);
    info.setProperty("creationTimestamp", "2017-05-30 05:06:38 IST");
    info.setProperty("numSources", 1);
    info.setProperty("numTargets", 1);
    info.setProperty("sourceTypes", sourceTypes);
    info.setProperty("targetTypes", targetTypes);
    info.setProperty("sourceQNames", sourceQNames);
    info.setProperty("targetQNames", targetQNames);
    // One encoding per target, index-aligned with targetQNames.
    info.setProperty("targetEncodings", Arrays.asList(new String[]{"ISO-8859-1"}));
    // The single target is flagged as a root and not as an array.
    targetRoots.add(true);
    info.setProperty("targetRoots", targetRoots);
    targetArrays.add(false);
    info.setProperty("targetArrays", targetArrays);
    info.setProperty("parallelizeTargets", true);
    // Restrictions and blocks are created before the rule fields are assigned. This order works
    // because the blocks call the rules only from populate, which runs after class initialization
    // has finished.
    initRestrictions();
    createTransformBlocks();
    // Every rule follows the same steps: clear the map error flag, call the Java method, log on
    // exception, and return null if the flag was set.
    fieldOneRule =
            new F6<Context, CacheKey.MessageKey, Boolean, Object, Object, Object, Object>() {
              public Object f(final Context context, final CacheKey.MessageKey mkey, Boolean buried,
                              Object p1, Object p2, Object p3) {
                // Clears the shared flag first, so an error left on the same context by an earlier
                // rule cannot make this rule return null.
                context.setMapError(false);
                // Value reported to logMessage and returned when the call throws before assigning
                // a result.
                String simpleResult_ = "";
                try {
                  // Invokes methodOne with p1 to p3 converted to strings, in the same order as the
                  // three source xpaths listed after the target xpath. The argument after the
                  // array is 5.0 run through the converter twice, where the other rules pass 0
                  // converted once.
                  simpleResult_ =
                          Call.execNativeJavaCommand("com.contivo.test.TestClass", "methodOne", context,
                              new Object[]{context.getNewConverter().toString(p1), context.getNewConverter().toString(p2), context.getNewConverter()
                                      .toString(p3)},
                              context.getNewConverter().toString(
                                  context.getNewConverter().toString(5.0)), "TestSchema|GroupOne|FieldOne", new String[]{"TestSchema|GroupOne|FieldOne",
                                      "TestSchema|GroupOne|FieldTwo", "TestSchema|GroupOne|FieldThree"}, mkey);
                } catch (Exception e) {
                  // Failures are logged against the target xpath with the raw, unconverted p1 to
                  // p3; logMessage decides whether to set the map error flag or to rethrow.
                  Transform_CallJavaSample.logMessage(e, context, "TestSchema|GroupOne|FieldOne", new String[]{
                              "TestSchema|GroupOne|FieldOne", "TestSchema|GroupOne|FieldTwo", "TestSchema|GroupOne|FieldThree"}, simpleResult_, new Object[]{p1, p2, p3},
                      false, mkey, buried);
                }
                // Null when logMessage set the error flag. Otherwise this is the call's result, or
                // "" if only a non-error message was logged.
                return (context.getMapError() ? null : simpleResult_);
              }
            };
    fieldTwoRule =
            new F4<Context, CacheKey.MessageKey, Boolean, Object, Object>() {
              public Object f(final Context context, final CacheKey.MessageKey mkey, Boolean buried,
                              Object p1) {
                context.setMapError(false);
                String simpleResult_ = "";
                try {
                  // methodTwo is called with no arguments; p1, the value of source FieldFour,
                  // reaches only logMessage, as the reported source value.
                  simpleResult_ =
                          Call.execNativeJavaCommand("com.contivo.test.TestClass", "methodTwo", context,
                              new Object[]{},
                              context.getNewConverter().toString(0), "TestSchema|GroupOne|FieldTwo", new String[]{"TestSchema|GroupOne|FieldFour"}, mkey);
                } catch (Exception e) {
                  Transform_CallJavaSample.logMessage(e, context, "TestSchema|GroupOne|FieldTwo", new String[]{
                              "TestSchema|GroupOne|FieldFour"}, simpleResult_, new Object[]{p1},
                      false, mkey, buried);
                }
                return (context.getMapError() ? null : simpleResult_);
              }
            };
    fieldThreeRule =
            new F4<Context, CacheKey.MessageKey, Boolean, Object, Object>() {
              public Object f(final Context context, final CacheKey.MessageKey mkey, Boolean buried,
                              Object p1) {
                context.setMapError(false);
                String simpleResult_ = "";
                try {
                  // Same shape as fieldTwoRule: badMethod gets no arguments, and p1, the value of
                  // source FieldFive, is only reported on failure.
                  simpleResult_ =
                          Call.execNativeJavaCommand("com.contivo.test.TestClass", "badMethod", context,
                              new Object[]{},
                              context.getNewConverter().toString(0), "TestSchema|GroupOne|FieldThree",
                              new String[]{"TestSchema|GroupOne|FieldFive"}, mkey);
                } catch (Exception e) {
                  Transform_CallJavaSample.logMessage(e, context, "TestSchema|GroupOne|FieldThree", new String[]{
                              "TestSchema|GroupOne|FieldFive"}, simpleResult_, new Object[]{p1},
                      false, mkey, buried);
                }
                return (context.getMapError() ? null : simpleResult_);
              }
            };
    fieldFourRule =
            new F3<Context, CacheKey.MessageKey, Boolean, Object>() {
              public Object f(final Context context, final CacheKey.MessageKey mkey, Boolean buried) {
                context.setMapError(false);
                String simpleResult_ = "";
                try {
                  // Calls getXRefValue with four fixed string arguments and no source xpaths. On
                  // failure logMessage receives null for both the source xpaths and the source
                  // values, and its masking step checks for that null.
                  simpleResult_ =
                          Call.execNativeJavaCommand("com.contivo.runtime.utility.xRefProductType", "getXRefValue", context, new Object[]{
                                  "C:\\Contivo\\Contivo_Analyst_3_11_2_1_6\\samples\\Call_Java\\src\\com\\contivo\\runtime\\utility\\PRODUCTTYPECODE.xml",
                                  "601", "cell3", "cell1"},
                              context.getNewConverter().toString(0), "TestSchema|GroupOne|FieldFour", null, mkey);
                } catch (Exception e) {
                  Transform_CallJavaSample.logMessage(e, context, "TestSchema|GroupOne|FieldFour", null, simpleResult_, null, false, mkey, buried);
                }
                return (context.getMapError() ? null : simpleResult_);
              }
            };
  }

  /**
   * Sets up one run in this order: per-instance cache and context, static input block capture,
   * temporary fields, dependency generation, the block map, then parsing. The field blocks'
   * getDependencies reads inputBlocks1 and inputBlockMap1, so these are captured before
   * generateDependencies is called.
   */
  public void initializeTransform(Context transformContext, Input input) throws Exception {
    // A fresh target cache for each initialization, so cached values from an earlier run are not
    // carried over.
    dataMap = new ForgetfulCache<CacheKey, Object>("TARGET", true);
    this.transformContext = transformContext;
    if (input != null) {

      // Gives the input the same context that the field blocks later query with getInputDataMap(0)
      // and getInputTraceMap(0).
      input.setContext(transformContext);
      // Static capture happens once; a second instance or a repeated call keeps the first input's
      // blocks and map.
      if (inputBlockMap1 == null) {
        inputBlockMap1 = input.getBlockMap();
        inputBlocks1 = input.getOutputBlocks();
      }
      // Installs empty temporary-field arrays on the context before dependencies are generated and
      // the input is parsed.
      createTemporaryFields(transformContext);
      // Generate dependencies
      transformContext.generateDependencies(blocks, true, dataMap, null, new DiskBackedMap[]{input.getDataMap()});
      // Filled on the first initialization only; later calls see a non-empty map and skip the
      // loop. Each block's xpath maps to its array index, e.g. FieldThree to 3.
      if (blockMap.isEmpty()) {
        synchronized (blockMap) {
          for (int i = 0; i < blocks.length; i++) {
            blockMap.put(blocks[i].getXpath(), i);
          }
        }
      }
      // Parsing starts only when the input reports a source; with none, initialization ends after
      // dependency setup.
      if (input.hasSource()) {
        input.parse();
      }
    } else {
      // Reached only for a null input; the counts in the message are fixed at one expected and
      // zero passed.
      throw new UnexpectedException("The transform expects " + 1 + " inputs. However, only " + 0 +
              " input(s) are passed into the transform.");
    }
  }

  // Restriction Code
  public Map<String, String[][]> getRestrictions() {
    return restrictions;
  }

  public boolean hasSource() {
    // As an Input this transform reports no source, and setSource and parse below do nothing.
    return false;
  }

  public void setSource(Object source) {
  }

  public Block[] getOutputBlocks() {
    return blocks;
  }

  public Map<String, QueryGroupNode.AttrField> getAttrFields() {
    // A new empty map on every call, since no attribute fields are defined.
    return new HashMap<String, QueryGroupNode.AttrField>();
  }

  public Map<String, Integer> getBlockMap() {
    return blockMap;
  }

  public DiskBackedMap<CacheKey, Object> getDataMap() {
    return dataMap;
  }

  public DiskBackedMap<CacheKey, Object> getExtraDataMap() {
    // No extra data map or trace map is kept; callers receive null from both getters.
    return null;
  }

  public DiskBackedMap<CacheKey, MapTrace> getTraceMap() {
    return null;
  }

  public TransformInfo getTransformInfo() {
    return info;
  }

  public void createTemporaryFields(final Context context) {
    // No temporary fields exist, so both arrays are empty but non-null.
    context.gtfs = new Object[0];
    context.gtfFormats = new FieldFormat[0];
  }

  public static void createTransformBlocks() {
    // Group block at index 0; every field block returns it from getParent.
    addBlock(new BlockBase() {
      String xPath = "TestSchema|GroupOne";
      String name = "GroupOne";

      public void start(final IterationHierarchy stack,
                        final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                        final DiskBackedMap<CacheKey, MapTrace> traceMap, final Output visitor) {
        // Passes two nulls and five false flags to TransformUtil, and forwards the stack, trace
        // map and visitor unchanged.
        TransformUtil.startGroup(this, null, null, false, false, false, false, false, stack,
            traceMap, visitor);
      }

      public void end(final Output visitor) {
        // Only ends the visitor; nothing is cached when the group ends.
        visitor.end();
      }


      public String getName() {
        return name;
      }

      public String getXpath() {
        return xPath;
      }

      public int getNumber() {
        return 0;
      }

      public int getDepth() {
        // Depth 2 for the group; each of its fields reports depth 3.
        return 2;
      }

      
      public boolean isMandatory() {
        return true;
      }
    }, 0);
    // Adds the four field blocks at indices 1 to 4.
    createTransformFieldBlocks();
  }

  public static void createTransformFieldBlocks() {
    addBlock(new BlockBase() {
      String xPath = "TestSchema|GroupOne|FieldOne";
      String name = "FieldOne";
      // Each field block builds its own format from identical arguments; populate uses it to
      // prepare the rule result for output.
      FieldFormat format =
              new FieldFormat(200, 1, 0, -1, 0, false, -1,
                  new FieldFormat.ValueLimiters(null, false, null, false),
                  new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, false, ' ', true, false), "",
                  (String[][]) null, 0, null, false, null, -2, 6, 0, true, null, false);
      // Built lazily by getDependencies and reused after that.
      List<DependencyAnalyzer.Dependency> dependencies = null;
      
      public void process(final IterationHierarchy stack,
                          final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                          final DiskBackedMap<CacheKey, MapTrace> traceMap, final Output visitor) {
        // Hands field processing to TransformUtil with this block and fixed settings, forwarding
        // the stack, maps, context and visitor.
        TransformUtil.processField(this, true, true, true, 1, 200, false, false,
            FieldData.FieldType.element, false, null, false, stack, dataMap,
            traceMap, context, visitor);
      }

      public void populate(final IterationHierarchy stack,
                           final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                           final Object value, final DiskBackedMap<CacheKey, MapTrace> traceMap,
                           final Output visitor) {
        // Key for this field in the current iteration; it serves as the dataMap entry and as the
        // basis of the message key.
        final CacheKey key = stack.getKey(this, false);
        ValueOutput rv1 = new ValueOutput();
        // Each source value comes from processing an input block of input 0 with a fresh
        // ValueOutput as the visitor. Blocks 1, 2 and 3 supply p1, p2 and p3 in that order.
        inputBlocks1[1].process(stack, context.getInputDataMap(0), context,
            context.getInputTraceMap(0), rv1);
        ValueOutput rv2 = new ValueOutput();
        inputBlocks1[2].process(stack, context.getInputDataMap(0), context,
            context.getInputTraceMap(0), rv2);
        ValueOutput rv3 = new ValueOutput();
        inputBlocks1[3].process(stack, context.getInputDataMap(0), context,
            context.getInputTraceMap(0), rv3);
        // Message key tied to this field's logical record, so messages logged by the rule are
        // attached to FieldOne.
        CacheKey.MessageKey mkey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
        // buried is always false here, so logMessage never masks values for this field.
        Object ruleValue = fieldOneRule.f(context, mkey, false, rv1.value, rv2.value, rv3.value);
        Object value_;
        // For a blank rule result, the format prepares an empty string with its fifth flag false.
        // If that yields null or blank text, the original blank rule value is kept instead; e.g.
        // if the format returns "   ", value_ falls back to ruleValue.
        if (ParserUtil.isBlankTargetData(ruleValue)) {
          value_ = format.prepareTargetFieldData(context, xPath, true, true, false, "", mkey, false);
          if (null == value_ || value_ instanceof String && StringUtil.
                    isBlank((String) value_)) {
            value_ = ruleValue;
          }
        } else {
          // For a non-blank result, data that counts as no data but not as empty-string data is
          // passed to the format as null. Anything else, including empty-string data, is passed
          // through unchanged.
          value_ =
                  format.prepareTargetFieldData(context, xPath, true, true, true, (ParserUtil.isNoData(ruleValue) && (!ParserUtil.isEmptyStringData(ruleValue))) ? null : ruleValue, mkey, false);
        }
        // With a visitor the value is written out at once; without one it is cached under key.
        if (null != visitor) {
          TransformUtil.outputValue(this, true, true, true, 1, 200, false, false,
              FieldData.FieldType.element, null, false, value_, mkey, context, visitor, null);
        } else {
          dataMap.put(key, value_);
        }
        // Runs on both paths, after the value has been either output or cached.
        context.processBlock(this, key);
      }
      
      // Returns the cached list after the first call. Requires inputBlockMap1 and inputBlocks1 to
      // be set, which initializeTransform does before generateDependencies. An xpath missing from
      // the map would throw while unboxing the null index.
      public List<DependencyAnalyzer.Dependency> getDependencies() {
        if (null != dependencies) {
          return dependencies;
        }
        // FieldOne depends only on the three source fields of input 0 that feed p1 to p3.
        dependencies = ListUtil.list(
          new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get("TestSchema|GroupOne|FieldOne")],
                      DependencyAnalyzer.DependencyType.SOURCE, 0),
          new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get("TestSchema|GroupOne|FieldTwo")],
                      DependencyAnalyzer.DependencyType.SOURCE, 0),
          new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get("TestSchema|GroupOne|FieldThree")],
                      DependencyAnalyzer.DependencyType.SOURCE, 0)
        );
        return dependencies;
      }

      public String getName() {
        return name;
      }

      public String getXpath() {
        return xPath;
      }

      // Matches this block's index in blocks and its value in blockMap.
      public int getNumber() {
        return 1;
      }

      public String getLogicalRecord() {
        return "TestSchema|GroupOne|FieldOne";
      }

      public int getDepth() {
        return 3;
      }
               
      public FieldFormat getFieldFormat(){
        return format;
      }
      // Every field's parent is the group block at blocks[0].
      public Block getParent() {
        return blocks[0];
      }

      
      public boolean isMandatory() {
        return true;
      }
    }, 1);
    addBlock(new BlockBase() {
      String xPath = "TestSchema|GroupOne|FieldTwo";
      String name = "FieldTwo";
      FieldFormat format =
              new FieldFormat(200, 1, 0, -1, 0, false, -1,
                  new FieldFormat.ValueLimiters(null, false, null, false),
                  new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, false, ' ', true, false), "",
                  (String[][]) null, 0, null, false, null, -2, 6, 0, true, null, false);
      List<DependencyAnalyzer.Dependency> dependencies = null;
      
      public void process(final IterationHierarchy stack,
                          final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                          final DiskBackedMap<CacheKey, MapTrace> traceMap, final Output visitor) {
        TransformUtil.processField(this, true, true, true, 1, 200, false, false,
            FieldData.FieldType.element, false, null, false, stack, dataMap,
            traceMap, context, visitor);
      }

      public void populate(final IterationHierarchy stack,
                           final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                           final Object value, final DiskBackedMap<CacheKey, MapTrace> traceMap,
                           final Output visitor) {
        final CacheKey key = stack.getKey(this, false);
        // Input block 4 supplies p1, which fieldTwoRule reports only on failure.
        ValueOutput rv1 = new ValueOutput();
        inputBlocks1[4].process(stack, context.getInputDataMap(0), context,
            context.getInputTraceMap(0), rv1);
        CacheKey.MessageKey mkey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
        Object ruleValue = fieldTwoRule.f(context, mkey, false, rv1.value);
        Object value_;
        if (ParserUtil.isBlankTargetData(ruleValue)) {
          value_ = format.prepareTargetFieldData(context, xPath, true, true, false, "", mkey, false);
          if (null == value_ || value_ instanceof String && StringUtil.
                    isBlank((String) value_)) {
            value_ = ruleValue;
          }
        } else {
          value_ =
                  format.prepareTargetFieldData(context, xPath, true, true, true, (ParserUtil.isNoData(ruleValue) && (!ParserUtil.isEmptyStringData(ruleValue))) ? null : ruleValue, mkey, false);
        }
        if (null != visitor) {
          TransformUtil.outputValue(this, true, true, true, 1, 200, false, false,
              FieldData.FieldType.element, null, false, value_, mkey, context, visitor, null);
        } else {
          dataMap.put(key, value_);
        }
        context.processBlock(this, key);
      }
      
      public List<DependencyAnalyzer.Dependency> getDependencies() {
        if (null != dependencies) {
          return dependencies;
        }
        // Besides its source field, FieldTwo depends on FieldOne (blocks[1]) in the same
        // iteration. FieldThree and FieldFour continue this pattern, so each field from Two onward
        // depends on the one before it.
        dependencies = ListUtil.list(
          new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get("TestSchema|GroupOne|FieldFour")], 
              DependencyAnalyzer.DependencyType.SOURCE, 0),
          new DependencyAnalyzer.Dependency(blocks[1],
              DependencyAnalyzer.DependencyType.SAME_ITERATION)
        );
        return dependencies;
      }

      public String getName() {
        return name;
      }

      public String getXpath() {
        return xPath;
      }

      public int getNumber() {
        return 2;
      }

      public String getLogicalRecord() {
        return "TestSchema|GroupOne|FieldTwo";
      }

      public int getDepth() {
        return 3;
      }
      public FieldFormat getFieldFormat(){
        return format;
      }
      public Block getParent() {
        return blocks[0];
      }

     
      public boolean isMandatory() {
        return true;
      }
    }, 2);
    addBlock(new BlockBase() {
      String xPath = "TestSchema|GroupOne|FieldThree";
      String name = "FieldThree";
      FieldFormat format =
              new FieldFormat(200, 1, 0, -1, 0, false, -1,
                  new FieldFormat.ValueLimiters(null, false, null, false),
                  new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, false, ' ', true, false), "",
                  (String[][]) null, 0, null, false, null, -2, 6, 0, true, null, false);
      List<DependencyAnalyzer.Dependency> dependencies = null;
      
      public void process(final IterationHierarchy stack,
                          final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                          final DiskBackedMap<CacheKey, MapTrace> traceMap, final Output visitor) {
        TransformUtil.processField(this, true, true, true, 1, 200, false, false,
            FieldData.FieldType.element, false, null, false, stack, dataMap,
            traceMap, context, visitor);
      }

      public void populate(final IterationHierarchy stack,
                           final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                           final Object value, final DiskBackedMap<CacheKey, MapTrace> traceMap,
                           final Output visitor) {
        final CacheKey key = stack.getKey(this, false);
        ValueOutput rv1 = new ValueOutput();
        // Input block 5 supplies p1 for fieldThreeRule.
        inputBlocks1[5].process(stack, context.getInputDataMap(0), context,
            context.getInputTraceMap(0), rv1);
        CacheKey.MessageKey mkey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
        Object ruleValue = fieldThreeRule.f(context, mkey, false, rv1.value);
        Object value_;
        if (ParserUtil.isBlankTargetData(ruleValue)) {
          value_ = format.prepareTargetFieldData(context, xPath, true, true, false, "", mkey, false);
          if (null == value_ || value_ instanceof String && StringUtil.
                    isBlank((String) value_)) {
            value_ = ruleValue;
          }
        } else {
          value_ =
                  format.prepareTargetFieldData(context, xPath, true, true, true, (ParserUtil.isNoData(ruleValue) && (!ParserUtil.isEmptyStringData(ruleValue))) ? null : ruleValue, mkey, false);
        }
        if (null != visitor) {
          TransformUtil.outputValue(this, true, true, true, 1, 200, false, false,
              FieldData.FieldType.element, null, false, value_, mkey, context, visitor, null);
        } else {
          dataMap.put(key, value_);
        }
        context.processBlock(this, key);
      }
      
      public List<DependencyAnalyzer.Dependency> getDependencies() {
        if (null != dependencies) {
          return dependencies;
        }
        // Source FieldFive, plus FieldTwo (blocks[2]) in the same iteration.
        dependencies = ListUtil.list(
          new DependencyAnalyzer.Dependency(inputBlocks1[inputBlockMap1.get("TestSchema|GroupOne|FieldFive")], 
              DependencyAnalyzer.DependencyType.SOURCE, 0),
          new DependencyAnalyzer.Dependency(blocks[2],
              DependencyAnalyzer.DependencyType.SAME_ITERATION)
        );
        return dependencies;
      }

      public String getName() {
        return name;
      }

      public String getXpath() {
        return xPath;
      }

      public int getNumber() {
        return 3;
      }

      public String getLogicalRecord() {
        return "TestSchema|GroupOne|FieldThree";
      }

      public int getDepth() {
        return 3;
      }
      public FieldFormat getFieldFormat(){
        return format;
      }
      public Block getParent() {
        return blocks[0];
      }

     
      public boolean isMandatory() {
        return true;
      }
    }, 3);
    addBlock(new BlockBase() {
      String xPath = "TestSchema|GroupOne|FieldFour";
      String name = "FieldFour";
      FieldFormat format =
              new FieldFormat(200, 1, 0, -1, 0, false, -1,
                  new FieldFormat.ValueLimiters(null, false, null, false),
                  new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, false, ' ', true, false), "",
                  (String[][]) null, 0, null, false, null, -2, 6, 0, true, null, false);
      List<DependencyAnalyzer.Dependency> dependencies = null;
      
      public void process(final IterationHierarchy stack,
                          final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                          final DiskBackedMap<CacheKey, MapTrace> traceMap, final Output visitor) {
        TransformUtil.processField(this, true, true, true, 1, 200, false, false,
            FieldData.FieldType.element, false, null, false, stack, dataMap,
            traceMap, context, visitor);
      }

      public void populate(final IterationHierarchy stack,
                           final DiskBackedMap<CacheKey, Object> dataMap, final Context context,
                           final Object value, final DiskBackedMap<CacheKey, MapTrace> traceMap,
                           final Output visitor) {
        // FieldFour reads no source values; its rule takes only the context, the message key and
        // the buried flag.
        final CacheKey key = stack.getKey(this, false);
        CacheKey.MessageKey mkey = ParserUtil.convertToMessageKey(key, getLogicalRecord(), false);
        Object ruleValue = fieldFourRule.f(context, mkey, false);
        Object value_;
        if (ParserUtil.isBlankTargetData(ruleValue)) {
          value_ = format.prepareTargetFieldData(context, xPath, true, true, false, "", mkey, false);
          if (null == value_ || value_ instanceof String && StringUtil.
                    isBlank((String) value_)) {
            value_ = ruleValue;
          }
        } else {
          value_ =
                  format.prepareTargetFieldData(context, xPath, true, true, true, (ParserUtil.isNoData(ruleValue) && (!ParserUtil.isEmptyStringData(ruleValue))) ? null : ruleValue, mkey, false);
        }
        if (null != visitor) {
          TransformUtil.outputValue(this, true, true, true, 1, 200, false, false,
              FieldData.FieldType.element, null, false, value_, mkey, context, visitor, null);
        } else {
          dataMap.put(key, value_);
        }
        context.processBlock(this, key);
      }
      
      public List<DependencyAnalyzer.Dependency> getDependencies() {
        if (null != dependencies) {
          return dependencies;
        }
        // No source dependency; only FieldThree (blocks[3]) in the same iteration.
        dependencies = ListUtil.list(
          new DependencyAnalyzer.Dependency(blocks[3],
              DependencyAnalyzer.DependencyType.SAME_ITERATION)
        );
        return dependencies;
      }

      public String getName() {
        return name;
      }

      public String getXpath() {
        return xPath;
      }

      public int getNumber() {
        return 4;
      }

      public String getLogicalRecord() {
        return "TestSchema|GroupOne|FieldFour";
      }

      public int getDepth() {
        return 3;
      }
      public FieldFormat getFieldFormat(){
        return format;
      }
      public Block getParent() {
        return blocks[0];
      }

      
      public boolean isMandatory() {
        return true;
      }
    }, 4);
  }

  protected static void addBlock(Block block, final int index) {
    // The index must lie within the five slots of blocks; adding at an index already used replaces
    // the earlier block.
    blocks[index] = block;
  }

  /**
   * This method is added to satisfy the Transform interface.
   */
  public void parse(){
  }
  
  /**
   * This method is added to satisfy the Transform interface.
   */
  public void setLoader(IDataLoader loader){
    
  }
  
  /** Looks up the requested property. */
  public Object getProperty(String key) {
    // Reads the shared static metadata; e.g. "numSources" returns 1.
    return info.getProperty(key);
  }

  /** Get all available properties as a map */
  public Map<String, Object> getProperties() {
    return info.getProperties();
  }
  /**
   * Turns a rule failure into a context message. A RuntimeMessageException tagged FATAL is
   * rethrown without any message. One tagged ERROR, or any other kind of exception, gets tag 10
   * and sets the map error flag. A message without ERROR gets tag 11 and leaves the flag as the
   * rule cleared it.
   */
  private static void logMessage(final Exception e, final Context context, final String sXPath,
                                 final String[] sourceXpaths, final Object value, final Object[] sourceValues,
                                 final boolean root, final CacheKey.MessageKey key, boolean buried) {
    int tag;
    if (e instanceof RuntimeMessageException) {
      final MessageInfo messageInfo = ((RuntimeMessageException) e).getInfo();
      if (messageInfo.includesTag(Tag.FATAL)) {
        throw (RuntimeMessageException) e;
      }
      if (messageInfo.includesTag(Tag.ERROR)) {
        tag = 10;
        context.setMapError(true);
      } else {
        tag = 11;
      }
    } else {
      tag = 10;
      context.setMapError(true);
    }

    // The original exception travels with the message under the key "exception".
    Map<String, Object> extraInfo = new HashMap<String, Object>();
    extraInfo.put("exception", e);
    Object returnValue = value;
    // Masking writes into sourceValues in place. Each rule passes a freshly built array, so the
    // caller's p1..p3 are not overwritten. A null array, as passed by the FieldFour rule, is
    // skipped.
    if (buried) {
      // mask the rule input values and value
      if (sourceValues != null) {
        for (int i = 0; i < sourceValues.length; i++) {
          sourceValues[i] = "XXXXXXXX";
        }
      }
      returnValue = "XXXXXXXX";
    }
    // When the map error flag is set, the reported value is null, matching the null the rule then
    // returns. Otherwise the value, or its mask, is reported.
    context.addMessage(tag, sXPath, sourceXpaths, sourceValues, context.getMapError() ? null : returnValue,
        extraInfo, key);
  }
}
