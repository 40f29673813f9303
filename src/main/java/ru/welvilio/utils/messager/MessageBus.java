/*
 * Publish/subscribe bus that routes each message by its exact runtime class to subscribers held
 * through weak references. Each subscription stores either a Looper or an ExecutorService. send
 * wraps every delivery in a Runnable that it posts or submits there, so the sending thread never
 * runs receiver code. The high-priority map is dispatched before the normal one. During send,
 * subscribers that have been garbage-collected are pruned, and those whose looper thread has
 * terminated are unsubscribed.
 */
package ru.welvilio.utils.messager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Main idea that the thread which calling send(message) never being interrupted by receiver's business logic.
 * 
 */
public class MessageBus {

	public static final String TAG = MessageBus.class.getSimpleName();
	/**
	 * Shared by all bus instances. getAndIncrement hands out 0, 1, 2, and so on, with no value
	 * repeated across threads.
	 */
	private static AtomicLong UNIQUE_ID_COUNTER = new AtomicLong(0);
	
	public static long getUniqueId() {
		return UNIQUE_ID_COUNTER.getAndIncrement();
	}

	/**
	 * Default executor for subscriptions made from threads without a Looper and for submissions
	 * whose wrapper has no executor. The protected constructor leaves it null.
	 */
	ExecutorService mExecService;
	/**
	 * The key is a message class. The value is a concurrent map used as a set of wrappers, with
	 * Boolean.TRUE as a placeholder value.
	 */
	Map<Class, Map<SubscriberWrapper, Boolean>> mSubscribers = new ConcurrentHashMap<>();
	Map<Class, Map<SubscriberWrapper, Boolean>> mSubscribersHiPriority = new ConcurrentHashMap<>();

	protected MessageBus() {

	}

	public MessageBus(ExecutorService execService) {
		mExecService = execService;
	}
	
	protected <T extends IBusMessage> void subscribe(SubscriberWrapper subscriberWrapper, 
													 Class<T> messageClass,
													 boolean hiPriority) {
		
		Map<Class, Map<SubscriberWrapper, Boolean>> mapRef = hiPriority ? mSubscribersHiPriority : mSubscribers;
		
		// Add and replace subscription
		Map<SubscriberWrapper, Boolean> map = mapRef.computeIfAbsent(messageClass, k -> new ConcurrentHashMap<>());
		// A wrapper equals any other wrapper for the same subscriber object, and put with an equal
		// key keeps the old key. Removing first lets the new wrapper, with its new Looper or
		// executor, replace the old one.
		map.remove(subscriberWrapper);
        map.put(subscriberWrapper, Boolean.TRUE);
        mapRef.put(messageClass, map);
		Log.i(TAG, "subscribe(" + messageClass.getSimpleName() + " to " + subscriberWrapper.mWeakSubscriber.get().getClass().getSimpleName() 
			  + ") cnt: " + mapRef.get(messageClass).size());
	}
	
	public <T extends IBusMessage> void subscribe(ISubscriber subscriber,
												  Class<T> messageClass,
												  Looper looper,
												  boolean hiPriority) {
		this.subscribe(new SubscriberWrapper(subscriber, looper), messageClass, hiPriority);
	}
	
	public <T extends IBusMessage> void subscribe(ISubscriber subscriber,
			  									 Class<T> messageClass,
			  									 Looper looper) {
		this.subscribe(new SubscriberWrapper(subscriber, looper), messageClass, false);
	}
	
	public <T extends IBusMessage> void subscribe(ISubscriber subscriber,
			  									 Class<T> messageClass,
			  									 ExecutorService executorService) {
		this.subscribe(new SubscriberWrapper(subscriber, executorService), messageClass, false);
	}
	
	public <T extends IBusMessage> void subscribe(ISubscriber subscriber,
			  									 Class<T> messageClass,
			  									 ExecutorService executorService,
			  									 boolean hiPriority) {
		this.subscribe(new SubscriberWrapper(subscriber, executorService), messageClass, hiPriority);
	}
	
	/**
	 * Delivery goes to the calling thread's Looper when it has one, otherwise to the bus's default
	 * executor.
	 */
	public <T extends IBusMessage> void subscribe(ISubscriber subscriber, Class<T> messageClass) {
		Looper looper = Looper.myLooper();
		if (looper != null) {
			this.subscribe(subscriber, messageClass, looper);
		} else {
			this.subscribe(subscriber, messageClass, mExecService);
		}
	}

	/**
	 * Removes the subscriber for this class from both priority maps.
	 */
	public <T extends IBusMessage> void unSubscribe(ISubscriber subscriber, Class<T> messageClass) {
		unSubscribe(subscriber, messageClass, mSubscribers);
		unSubscribe(subscriber, messageClass, mSubscribersHiPriority);
	}

	private <T extends IBusMessage> void unSubscribe(ISubscriber subscriber, Class<T> messageClass,
													 Map<Class, Map<SubscriberWrapper, Boolean>> mapRef) {
		Map<SubscriberWrapper, Boolean> map = mapRef.get(messageClass);
		if (null == map) return;
		// The probe wrapper matches by subscriber identity alone, so its executor argument does
		// not affect which entry is removed. Empty per-class maps are then dropped so send returns
		// 0 for that class quickly.
		map.remove(new SubscriberWrapper(subscriber, mExecService));
		if (0 == map.size()) mapRef.remove(messageClass);
		Log.i(TAG, "unSubscribe(" + messageClass.getSimpleName() + " from " + subscriber.getClass().getSimpleName() + ")" +
				" cnt: " + (mapRef.containsKey(messageClass) ? mapRef.get(messageClass).size() : 0) );
	}

	/**
	 * non-blocking method - sends message to all mSubscribers
	 * @param busMessage
	 * @return qty send to's
     */
	public int send(final IBusMessage busMessage) {
		return send(busMessage, false);
	}

	public int sendSilent(final IBusMessage busMessage) {
		return send(busMessage, true);
	}

	/**
	 * Returns the number of deliveries queued, summed over both maps; a subscriber present in both
	 * is counted twice.
	 */
	public int send(final IBusMessage busMessage, boolean silent) {
		int total = 0;
		total += send(busMessage, silent, mSubscribersHiPriority);
		total += send(busMessage, silent, mSubscribers);
		if (total == 0) {
			Log.i(TAG, "send(message: " + busMessage.getShortDesc() + "): no mWeakSubscriber's");
		}
		return total;
	}

	private int send(final IBusMessage busMessage, boolean silent, Map<Class, Map<SubscriberWrapper, Boolean>> mapRef) {
		// Lookup uses the exact runtime class, so a subscription to a superclass or interface does
		// not receive subclass messages.
		Map<SubscriberWrapper, Boolean> map = mapRef.get(busMessage.getClass());
		if (map == null ) return 0;

		int looperSent = 0;
		int execSent = 0;
		int intrnlSent = 0;
		Iterator<SubscriberWrapper> mapIter = map.keySet().iterator();
		int rottenLinks = 0;
		int sentTo = 0;
		while (mapIter.hasNext()) {
			SubscriberWrapper wrapper = mapIter.next();
			ISubscriber subscriber = wrapper.mWeakSubscriber.get();
			if (subscriber != null) {
				// A wrapper carries either a looper reference or an executor reference, depending
				// on its constructor. Only an executor wrapper whose reference was null reaches
				// the internal branch.
				if (wrapper.mWeakLooper == null ) { // not looper
					if (wrapper.mExecutorService != null) { //custom
						ExecutorService executorService = wrapper.mExecutorService.get();
						if (executorService != null) {
							executorService.submit(getWrappedRun(subscriber, busMessage));
							sentTo++;
							execSent++;
						} else {
							Log.e(TAG, "send(message: " + busMessage.getShortDesc() + "): subscriber's executor are rotten: " + subscriber);
						}
					} else { //internal
						mExecService.submit(getWrappedRun(subscriber, busMessage));
						sentTo++;
						intrnlSent++;
					}
				} else { //looper
					Looper looper = wrapper.mWeakLooper.get();
					// A terminated looper thread cannot run posts. The subscriber is therefore
					// removed for this message class from both maps.
					if (looper != null && looper.getThread().getState() != Thread.State.TERMINATED) {
						try {
							new Handler(looper).post(getWrappedRun(subscriber, busMessage));
							sentTo++;
							looperSent++;
						} catch (NullPointerException | IllegalStateException e) {
							Log.e(TAG, e.getMessage(), e);
						}
					} else {
						Log.e(TAG, "Force unsubscribe msg " + busMessage.getClass().getSimpleName() + " from subs " + subscriber.getClass().getSimpleName());
						unSubscribe(subscriber, busMessage.getClass());
					}
				}
			} else {
				// The subscriber has been garbage-collected, so its wrapper is removed through the
				// iterator. This is how dead subscriptions are cleaned up without an explicit
				// unsubscribe.
				rottenLinks++;
				mapIter.remove();
			}
		}
		if (!silent)
			Log.i(TAG, "send(message: " + busMessage.getShortDesc() + ") to " + sentTo + " subs. " +
				" from Looper: " + looperSent  + " from ExecService: " + execSent + " from InternalService: " + intrnlSent +
				" rotten links: " + rottenLinks);
		return sentTo;
	}

	/**
	 * Catching Exception keeps one failing subscriber from throwing into the looper or executor
	 * thread; the error is only logged.
	 */
	protected Runnable getWrappedRun(final ISubscriber subscriber, final IBusMessage busMessage) {
		return () -> {
			try {
				subscriber.onNewMessage(busMessage);
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			}
		};
	}
	
	/**
	 * Wraps one subscription. Equality and hash depend only on the subscriber object: the hash is
	 * captured at construction so it stays stable after the weak reference clears, and equals
	 * falls back to identity of the wrapper once either reference has cleared.
	 */
	protected class SubscriberWrapper {
		int mHashCode;
		WeakReference<ISubscriber> mWeakSubscriber;
		WeakReference<Looper> mWeakLooper;
		WeakReference<ExecutorService> mExecutorService;
		
		public SubscriberWrapper(ISubscriber subscriber, Looper looper) {
			mHashCode = subscriber.hashCode();
			mWeakSubscriber = new WeakReference<>(subscriber);
			mWeakLooper = new WeakReference<>(looper);
		}
		
		public SubscriberWrapper(ISubscriber subscriber, ExecutorService executorService) {
			mHashCode = subscriber.hashCode();
			mWeakSubscriber = new WeakReference<>(subscriber);
			mExecutorService = new WeakReference<>(executorService);
		}
		
		@Override
		public boolean equals(Object o) {
			// Also lets a wrapper compare equal to a bare subscriber, although the maps only ever
			// hold wrappers as keys.
			if (o instanceof ISubscriber) {
				ISubscriber subscriber = mWeakSubscriber.get();
				return  (subscriber != null) ?
						subscriber == (ISubscriber)o :
						super.equals(o);
			} else if (o instanceof SubscriberWrapper) {
				ISubscriber subscriber = mWeakSubscriber.get();
				ISubscriber subscriberOther = ((SubscriberWrapper)o).mWeakSubscriber.get();
				return  (subscriber != null && subscriberOther != null) ? 
						subscriber == subscriberOther :
						super.equals(o);
			}
			return super.equals(o);
		}
		
		@Override
		public int hashCode() {
			return mHashCode;
		}
	}
}
