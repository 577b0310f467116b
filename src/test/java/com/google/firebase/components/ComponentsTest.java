/*
 * Checks two parts of the component runtime by their behaviour. The first is an EventBus that
 * holds published events until it is enabled and then hands each delivery to the subscriber's
 * executor. The second is a Lazy provider that runs its factory once, keeps a null result, and
 * runs the factory again after it throws. The executors are plain lists of Runnables, so the test
 * decides when deliveries run by draining those lists with runAll.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ComponentsTest {

    /**
     * Runs the queued tasks in order, then empties the list so that later size checks count only
     * new work.
     */
    private static void runAll(List<Runnable> queue) {
        for (Runnable r : queue) r.run();
        queue.clear();
    }

    @Test
    public void busHoldsEventsUntilStartedThenDeliversOnEachSubscribersExecutor() {
        // byDefault collects tasks for the subscriber registered without an executor, which goes
        // through the bus's default executor; own collects tasks for the subscriber that names its
        // own executor.
        List<Runnable> byDefault = new ArrayList<>();
        List<Runnable> own = new ArrayList<>();
        List<Object> first = new ArrayList<>();
        List<Object> second = new ArrayList<>();
        EventHandler<String> firstHandler = e -> first.add(e.getPayload());
        EventBus bus = new EventBus(byDefault::add);
        bus.subscribe(String.class, firstHandler);
        bus.subscribe(String.class, own::add, e -> second.add(e.getPayload()));

        // Until enablePublishingAndFlushPending is called, nothing reaches either executor,
        // including the Integer event, which no one subscribes to.
        bus.publish(new Event<>(String.class, "a"));
        bus.publish(new Event<>(Integer.class, 1));
        bus.publish(new Event<>(String.class, "b"));
        assertEquals(0, byDefault.size() + own.size());
        bus.enablePublishingAndFlushPending();
        // Flushing only queues deliveries on the executors, so the handler's list stays empty
        // until those tasks run.
        assertEquals(Arrays.asList(), first);
        runAll(byDefault);
        runAll(own);
        // Both handlers see "a" then "b" in publish order, and the Integer event reaches neither.
        assertEquals(Arrays.asList("a", "b"), first);
        assertEquals(Arrays.asList("a", "b"), second);

        // Once the default-executor handler is unsubscribed, a new String event puts nothing on
        // byDefault. It is still queued on own at publish time, without another flush.
        bus.unsubscribe(String.class, firstHandler);
        bus.publish(new Event<>(String.class, "c"));
        assertEquals(0, byDefault.size());
        runAll(own);
        assertEquals(Arrays.asList("a", "b", "c"), second);
    }

    @Test
    public void lazyProviderCreatesOnceCachesNullAndRetriesAfterAThrow() {
        // Both factory shapes that Lazy accepts yield the value they were given; the container
        // argument is null throughout this test.
        assertEquals("x", new Lazy<Object>(MultiInterfaceValueFactory.of("x"), null).get());
        assertEquals("y", new Lazy<Object>(ValueFactory.of("y"), null).get());

        AtomicInteger calls = new AtomicInteger();
        // calls counts factory runs. A null result is kept, so the second get returns null without
        // running the factory again.
        Lazy<Object> nothing = new Lazy<>(container -> { calls.incrementAndGet(); return null; }, null);
        assertNull(nothing.get());
        assertNull(nothing.get());
        assertEquals(1, calls.get());

        calls.set(0);
        // The first run throws and the exception reaches the caller with nothing cached. The next
        // get runs the factory again and keeps its result, so three gets make two runs.
        Lazy<Object> flaky = new Lazy<>(container -> {
            if (calls.incrementAndGet() == 1) throw new IllegalStateException("first");
            return "made";
        }, null);
        try {
            flaky.get();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertEquals("made", flaky.get());
        assertEquals("made", flaky.get());
        assertEquals(2, calls.get());
    }
}
