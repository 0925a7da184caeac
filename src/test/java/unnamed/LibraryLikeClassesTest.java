/*
 * Plain JUnit checks, one per class, of small RxJava 2, Reactive Streams, event-dispatch,
 * byte-reader and task helpers. Each test builds the class directly, drives it with subjects,
 * processors or plain values, and reads the outcome through RxJava test observers, blocking queues
 * or counters. No Android runtime is involved.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.subjects.PublishSubject;

/** I5, plain Java: each library-like class does the job its name and callers give it (one case each). */
public class LibraryLikeClassesTest {

    @Test
    public void takeUntilObservableSubscribesTheSingleOnlyAfterTheTrigger() {
        PublishSubject<String> trigger = PublishSubject.create();
        AtomicInteger subscribed = new AtomicInteger();
        Single<String> source = Single.just("v").doOnSubscribe(d -> subscribed.incrementAndGet());
        io.reactivex.observers.TestObserver<String> t = new TakeUntilObservable<>(source, trigger).test();
        // Nothing subscribes to the Single before the trigger fires.
        assertEquals(0, subscribed.get());
        trigger.onNext("go");
        trigger.onNext("again");
        t.assertResult("v");
        // The second trigger does not subscribe again, and after the result the trigger has no
        // observers, so the operator has let go of it.
        assertEquals(1, subscribed.get());
        assertFalse(trigger.hasObservers());
    }

    @Test
    public void callableCompletableRunsTheCallableAndReportsItsError() {
        AtomicInteger runs = new AtomicInteger();
        // The callable runs once and the Completable completes; a throwing callable surfaces its
        // exception as the error.
        new CallableCompletable(runs::incrementAndGet).test().assertComplete();
        assertEquals(1, runs.get());
        new CallableCompletable(() -> {
            throw new IllegalStateException("x");
        }).test().assertError(IllegalStateException.class);
    }

    @Test
    public void maybeConcatArrayTakesTheFirstSignalAndDropsTheRest() {
        PublishProcessor<Integer> late = PublishProcessor.create();
        // The first source has not signalled yet, so 2 is the first result. The processor then has
        // no subscribers, which shows the waiting source was cancelled.
        io.reactivex.observers.TestObserver<Integer> t = new MaybeConcatArray<Integer>(null,
                Arrays.asList(late.firstElement(), Maybe.just(2), Maybe.just(3))).test();
        t.assertResult(2);
        assertFalse(late.hasSubscribers());
        // A null source yields NullPointerException even though it follows Maybe.just(1); an empty
        // list completes with no value.
        new MaybeConcatArray<Integer>(null, Arrays.asList(Maybe.just(1), null)).test().assertError(NullPointerException.class);
        new MaybeConcatArray<Integer>(null, new ArrayList<>()).test().assertResult();
    }

    @Test
    public void operatorLiftSubscribesUpstreamThroughTheOperator() {
        // The operator wraps the downstream subscriber and doubles each value, so 1 and 2 arrive
        // as 2 and 4.
        new OperatorLift<Integer, Integer>(Flowable.just(1, 2), down -> new Subscriber<Integer>() {
            public void onSubscribe(Subscription sub) { down.onSubscribe(sub); }
            public void onNext(Integer v) { down.onNext(v * 2); }
            public void onError(Throwable e) { down.onError(e); }
            public void onComplete() { down.onComplete(); }
        }).test().assertResult(2, 4);
    }

    @Test
    public void runnableSubscriberRunsItsActionOnceOnDispose() {
        AtomicInteger runs = new AtomicInteger();
        RunnableSubscriber d = new RunnableSubscriber(runs::incrementAndGet);
        // Disposing twice still runs the action once.
        d.dispose();
        d.dispose();
        assertTrue(d.isDisposed());
        assertEquals(1, runs.get());
    }

    @Test
    public void byteArrayReaderReadsTheRangeWithoutCopying() {
        byte[] data = {0, 1, 2, 3, 4, 5};
        ByteArrayReader r = new ByteArrayReader();
        r.setBufferRange(data, 2, 3);
        // Writing after setBufferRange shows the reader sees the caller's array: offset 2, length
        // 3 reads 2, 9, 4, and a read at the end returns 0.
        data[3] = 9;
        byte[] buf = new byte[8];
        assertEquals(3, r.read(buf, 0, 8));
        assertArrayEquals(new byte[]{2, 9, 4}, Arrays.copyOf(buf, 3));
        assertEquals(0, r.read(buf, 0, 8));
    }

    public static class Receiver {
        final BlockingQueue<String> got = new ArrayBlockingQueue<>(4);

        public void on(String event) {
            // Records the event and whether the delivering thread's name starts with "pool", the
            // prefix of Executors' default thread names. The queue holds 4, and add throws when it
            // is full.
            got.add(event + "@" + Thread.currentThread().getName().startsWith("pool"));
        }
    }

    @Test
    public void asyncEventDispatcherDeliversOnTheHostsExecutorInOrder() throws Exception {
        Receiver r = new Receiver();
        // Binds the receiver to its on(String) method by reflection.
        EventSubscription sub = new EventSubscription(r, Receiver.class.getMethod("on", String.class));
        AsyncEventDispatcher d = new AsyncEventDispatcher(new EventHub());
        d.post(sub, "a");
        d.post(sub, "b");
        // Waits up to 5 s for each event and requires "a" before "b".
        assertEquals("a@true", r.got.poll(5, TimeUnit.SECONDS));
        assertEquals("b@true", r.got.poll(5, TimeUnit.SECONDS));
        sub.active = false;
        d.post(sub, "c");
        // Once the subscription is inactive, nothing arrives within 300 ms.
        assertNull(r.got.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    public void taskUtilsCollectsResultsOnceAllComplete() throws Exception {
        TaskCompletionSource<String> a = new TaskCompletionSource<>();
        // The combined task stays incomplete until a is set, and then lists results in input
        // order: "a", "b".
        Task<List<String>> all = TaskUtils.whenAllResults(Arrays.asList(a.getTask(), TaskUtils.forResult("b")));
        assertFalse(all.isComplete());
        a.setResult("a");
        assertEquals(Arrays.asList("a", "b"), TaskUtils.getResult(all));
    }
}
