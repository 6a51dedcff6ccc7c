/*
 * Writes one output document by running a fixed sequence of output blocks against a shared
 * Context. run starts the first block, hands blocks one to four in turn to processBlock, writes
 * the element "FieldFive", then ends the first block and closes the output. Outside force mode,
 * processBlock waits on the inbox until the context says a block can be handled. continueLooping
 * waits the same way on a loop's status. Both throw once the context is terminated, and all steps
 * share the same IterationIndexMap and disk-backed cache.
 */
import akka.actor.Inbox;

import com.contivo.mixedruntime.common.CacheKey;
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.common.ConverterImpl;
import com.contivo.mixedruntime.common.FieldData;
import com.contivo.mixedruntime.common.FieldFormat;
import com.contivo.mixedruntime.common.IterationHierarchy;
import com.contivo.mixedruntime.common.IterationIndexMap;
import com.contivo.mixedruntime.common.LoopingControl;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.Output;
import com.contivo.mixedruntime.model.ParserUtil;
import com.contivo.mixedruntime.model.Transform;
import com.contivo.mixedruntime.util.TransformUtil;
import com.contivo.transform.MapTrace;

import java.util.Map;

public class Out_Transform_CallJavaSample0 {
	

	private static Map<String, String[][]> restrictions = null;

	/**
	 * Each failed inbox wait adds one to the counter and any successful wait resets it to zero, so
	 * only a run of consecutive silent waits counts toward the timeout.
	 */
	public static void processBlock(Context context, Block blockToProcess, IterationHierarchy iterationHeirarcy, DiskBackedMap<CacheKey,Object> diskBackedTransferObjectCache, DiskBackedMap<CacheKey, MapTrace> mapTraceMap,	Inbox inbox, boolean forceOutput, Output output) throws Exception {
		// A terminated context rethrows its recorded terminator before any waiting or processing
		// starts.
		if (context.isTerminated()) {
			throw context.getTerminator();
		}
		
		if (!forceOutput) {
			int timeoutCounter=0;
			// The key is computed once, before waiting, for both the timeout message and
			// registerUsage.
			CacheKey currentKey = iterationHeirarcy.getKey(blockToProcess, false);
			boolean dependenciesReady = context.forceProcess(blockToProcess, iterationHeirarcy, output);
			while (!dependenciesReady) {
				if (context.isTerminated()) {
					throw context.getTerminator();
				}
				if(!TransformUtil.waitForInbox(inbox, context, blockToProcess, true )){				
					timeoutCounter++;
					// Worked case: the 121st consecutive failed wait throws; at counts 30, 60, 90
					// and 120 the context checks that the input is still running instead.
					if (timeoutCounter > 120){						
						throw new Exception("Transform Timed Out, "+currentKey+" was never processed.");
					} else if (timeoutCounter%30 == 0){						
						context.checkInputStillRunning(blockToProcess);	
					}					
				}else{
					timeoutCounter=0;
				}

				dependenciesReady = context.forceProcess(blockToProcess, iterationHeirarcy, output);
			}
			// Usage is registered only on this waiting path; the forced path below never registers
			// it.
			context.registerUsage(blockToProcess, currentKey, blockToProcess, diskBackedTransferObjectCache);
		} else {
			// The output's force flag is raised only around this one process call and lowered
			// straight after it.
			output.setForceOutput(true);
			blockToProcess.process(iterationHeirarcy, diskBackedTransferObjectCache, context, mapTraceMap, output);
			output.setForceOutput(false);
		}
	}

	/**
	 * Returns true only when the loop status becomes HASNEXT, and false for any other final
	 * status; in force mode it returns false without asking the context.
	 */
	public static boolean continueLooping(Context context,
									   Block feedingTheLoop,
									   IterationHierarchy iterationHeirarcy, DiskBackedMap<CacheKey,Object> diskBackedTransferObjectCache, Inbox inbox, boolean forceOutput)
										   throws Exception {
		if (context.isTerminated()) {
			throw context.getTerminator();
		}
		
		if (!forceOutput) {
			int timeoutCounter=0;
			LoopingControl.Status loopStatus = context.nextLoop(iterationHeirarcy,feedingTheLoop); 
			while (loopStatus == LoopingControl.Status.INCOMPLETE){
				if (context.isTerminated()) {
					throw context.getTerminator();
				}
				if(!TransformUtil.waitForInbox(inbox, context, feedingTheLoop, true )){					
					timeoutCounter++;
					if (timeoutCounter > 120){
						// The key is looked up here only because the timeout message needs it.
						CacheKey currentKey = iterationHeirarcy.getKey(feedingTheLoop, false);
						throw new Exception("Transform Timed Out, "+currentKey+" was never processed.");
					} else if (timeoutCounter%30 == 0){
						// This diagnostic goes to standard error at the same 30-wait marks where
						// input is checked.
						System.err.println("Loop Timeout " + iterationHeirarcy.getKey(feedingTheLoop,  false));
						context.checkInputStillRunning(feedingTheLoop);
					}
				}else{
					timeoutCounter=0;
				}
				loopStatus = context.nextLoop(iterationHeirarcy,feedingTheLoop);				
			}
			return (loopStatus == LoopingControl.Status.HASNEXT);
		}
		else{
			return false;
		}
	}

	public static void run(Output output, Transform transform, DiskBackedMap<CacheKey,Object> diskBackedTransferObjectCache,
						Context context
						) throws Exception {

		// One inbox is fetched per run and shared by every wait below.
		Inbox inbox = context.getInbox();
		new ConverterImpl();

        	Block[] outBlocks = transform.getOutputBlocks();
		restrictions = transform.getRestrictions();


		output.setFillMinOccurs(true);
		// A fresh index map for each run keeps iteration state separate between documents.
		IterationIndexMap iterationHeirarcy = new IterationIndexMap();
		FieldData fd;
		output.setHasData(false);
		boolean forceOutput = false;

		// Block 0 is started before, and ended after, all other output, so outBlocks must hold at
		// least five entries.
		outBlocks[0].start(iterationHeirarcy, diskBackedTransferObjectCache, context, transform.getTraceMap(),output);
		
// Because forceOutput is false, each of blocks 1 to 4 waits for its dependencies, in array order.
processBlock(context,outBlocks[1],iterationHeirarcy,diskBackedTransferObjectCache,transform.getTraceMap(),inbox,forceOutput,output);

processBlock(context,outBlocks[2],iterationHeirarcy,diskBackedTransferObjectCache,transform.getTraceMap(),inbox,forceOutput,output);

processBlock(context,outBlocks[3],iterationHeirarcy,diskBackedTransferObjectCache,transform.getTraceMap(),inbox,forceOutput,output);

processBlock(context,outBlocks[4],iterationHeirarcy,diskBackedTransferObjectCache,transform.getTraceMap(),inbox,forceOutput,output);
fd =  new FieldData("FieldFive", "", 1, 200, false, FieldData.FieldType.element, true, null, false, "FieldFive");


			// With forceOutput false, this sets the default-value flag to true.
			fd.setDefaultValue(!forceOutput);
			output.setForceOutput(forceOutput);
			// The value comes from ParserUtil.getValue for the schema path
			// "TestSchema|GroupOne|FieldFive" and is written after block 4.
			output.value(fd, ParserUtil.getValue( new FieldFormat(200, 1, 0, -1,
			0, false, -1, new FieldFormat.ValueLimiters(null, false, null, false), new FieldFormat.WSPadFlags(true, FieldFormat.WSProcType.PRESERVE, false, ' ', true, false), "",
			(String [][])null, 0, null, false, null, -2,  6, 0, true, null,
			false), context, "TestSchema|GroupOne|FieldFive", null,  true, forceOutput, true, null) );
			output.setForceOutput(false);
			// The force flag stays raised while block 0 ends and the output closes.
			output.setForceOutput(true);
			outBlocks[0].end(output);
			output.close();

						}
	}
