// Stands in for the runtime's Context: one run's state, shared by the parsing actor and the transform thread.
package com.contivo.mixedruntime.common;

import akka.actor.Actor;
import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Inbox;
import akka.actor.Props;

import com.contivo.mixedruntime.DependencyAnalyzer;
import com.contivo.mixedruntime.model.Block;
import com.contivo.mixedruntime.model.DiskBackedMap;
import com.contivo.mixedruntime.model.Output;
import com.contivo.transform.MapTrace;
import com.typesafe.config.ConfigFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Context {
    /**
     * One actor system for the whole process. It is daemonic, so a finished run lets the JVM exit.
     */
    private static final ActorSystem SYSTEM = ActorSystem.create("transform",
            ConfigFactory.parseString("akka.daemonic = on").withFallback(ConfigFactory.load()));

    public Object[] gtfs;

    public FieldFormat[] gtfFormats;

    private final Inbox inbox = Inbox.create(SYSTEM);

    private final Set<ActorRef> runningInputs = ConcurrentHashMap.newKeySet();

    private final Set<CacheKey> processed = ConcurrentHashMap.newKeySet();

    private final List<DiskBackedMap<CacheKey, Object>> inputDataMaps = new ArrayList<DiskBackedMap<CacheKey, Object>>();

    private final Map<Block, List<DependencyAnalyzer.Dependency>> dependencies = new HashMap<Block, List<DependencyAnalyzer.Dependency>>();

    private final List<Message> messages = Collections.synchronizedList(new ArrayList<Message>());

    private DiskBackedMap<CacheKey, Object> targetMap;

    private volatile Exception terminator;

    private boolean mapError;

    /**
     * A message of a rule or of the input's validation: tag 10 is an error, 11 a warning.
     */
    public static class Message {
        private final int tag;

        private final String xpath;

        private final String text;

        Message(int tag, String xpath, String text) {
            this.tag = tag;
            this.xpath = xpath;
            this.text = text;
        }

        public String toString() {
            return tag + " " + xpath + ": " + text;
        }
    }

    public Inbox getInbox() {
        return inbox;
    }

    public ActorRef addActor(Class<? extends Actor> actorClass, String name) {
        ActorRef actor = SYSTEM.actorOf(Props.create(actorClass), name);
        runningInputs.add(actor);
        inbox.watch(actor);
        return actor;
    }

    // Called when the inbox receives the watched actor's Terminated.
    public void actorEnded(ActorRef actor) {
        runningInputs.remove(actor);
    }

    public void addInputDataMap(DiskBackedMap<CacheKey, Object> dataMap) {
        inputDataMaps.add(dataMap);
    }

    public DiskBackedMap<CacheKey, Object> getInputDataMap(int input) {
        return inputDataMaps.get(input);
    }

    public void setInputDataMap(DiskBackedMap<CacheKey, Object> dataMap, int input) {
        inputDataMaps.set(input, dataMap);
    }

    // No trace maps are kept.
    public DiskBackedMap<CacheKey, MapTrace> getInputTraceMap(int input) {
        return null;
    }

    // Nothing in this transform reads an identity buffer.
    public void initializeIdentityBuffer() {
    }

    // Nothing in this transform reads an identity buffer.
    public void resetIdentityBuffer(int input) {
    }

    public void generateDependencies(Block[] blocks, boolean flag, DiskBackedMap<CacheKey, Object> targetMap,
            DiskBackedMap<CacheKey, MapTrace> traceMap, DiskBackedMap<CacheKey, Object>[] inputMaps) {
        this.targetMap = targetMap;
        for (Block block : blocks) {
            dependencies.put(block, block.getDependencies());
        }
    }

    public void processBlock(Block block, CacheKey key) {
        processed.add(key);
        inbox.getRef().tell(key, ActorRef.noSender());
    }

    /**
     * Processes the block once each of its dependencies holds at these iterations, and tells
     * whether it did.
     */
    public boolean forceProcess(Block block, IterationHierarchy iterations, Output output) {
        List<DependencyAnalyzer.Dependency> blockDependencies = dependencies.get(block);
        if (blockDependencies != null) {
            for (DependencyAnalyzer.Dependency dependency : blockDependencies) {
                boolean source = dependency.type == DependencyAnalyzer.DependencyType.SOURCE;
                if (!processed.contains(iterations.getKey(dependency.block, source))) {
                    return false;
                }
            }
        }
        block.process(iterations, targetMap, this, null, output);
        return true;
    }

    // The value has been written, so the cache forgets it.
    public void registerUsage(Block block, CacheKey key, Block usedBy, DiskBackedMap<CacheKey, Object> cache) {
        cache.remove(key);
    }

    public void checkInputStillRunning(Block block) throws Exception {
        if (runningInputs.isEmpty()) {
            throw new Exception("The input ended before " + block.getXpath() + " could be processed");
        }
    }

    public LoopingControl.Status nextLoop(IterationHierarchy iterations, Block block) {
        IterationList list = (IterationList) iterations;
        list.addIndex(list.removeLastIndex() + 1);
        if (processed.contains(list.getKey(block, true))) {
            return LoopingControl.Status.HASNEXT;
        }
        list.addIndex(list.removeLastIndex() - 1);
        return runningInputs.isEmpty() ? LoopingControl.Status.COMPLETE : LoopingControl.Status.INCOMPLETE;
    }

    public void terminate(Exception e) {
        terminator = e;
        inbox.getRef().tell(e, ActorRef.noSender());
    }

    public boolean isTerminated() {
        return terminator != null;
    }

    public Exception getTerminator() {
        return terminator;
    }

    public void setMapError(boolean mapError) {
        this.mapError = mapError;
    }

    public boolean getMapError() {
        return mapError;
    }

    public ConverterImpl getNewConverter() {
        return new ConverterImpl();
    }

    // The message's text is that of the exception in extraInfo.
    public void addMessage(int tag, String xpath, String[] sourceXpaths, Object[] values, Object value, Map<String, Object> extraInfo,
            CacheKey.MessageKey key) {
        messages.add(new Message(tag, xpath, ((Throwable) extraInfo.get("exception")).getMessage()));
    }

    public List<Message> getMessages() {
        return messages;
    }
}
