/*
 * Tracks which objects are active and reports two events: onAnyActivated when one arrives in an
 * empty set, and onAllDeactivated once the set has stayed empty for the whole timeout. Every read
 * and write of the set and of the generation counter happens inside a main-thread callback, so
 * they share one thread. Each deactivation that empties the set starts a sleeping thread, and a
 * generation check lets only the latest countdown report.
 */
package ru.welvilio.utils.tools;

import java.util.HashSet;

import ru.welvilio.utils.system.MaltyThreading;

public class LifecycleRegistrator<T> {

    private final HashSet<T> mActiveActivities = new HashSet<>();
    private final int mTimeoutToCountdownMs;
    private final EventsListener<T> mEventsListener;
    private int mDeactivateGeneration;


    public LifecycleRegistrator(int timeoutToCountdown, EventsListener<T> eventsListener) {
        mTimeoutToCountdownMs = timeoutToCountdown;
        mEventsListener = eventsListener;
    }


    public void registerActivate(final T onVisibleActivity) {
        MaltyThreading.runInMainThread(() -> {
            // The listener is told before the add. Activating an object again while the set is
            // non-empty fires nothing.
            if (mActiveActivities.size() == 0) {
                mEventsListener.onAnyActivated(onVisibleActivity);
            }
            mActiveActivities.add(onVisibleActivity);
        });
    }

    public boolean isAnyActive() {
        MaltyThreading.ConcurrencyContainer<Boolean> isActive = new MaltyThreading.ConcurrencyContainer<>(false);
        // Blocks the caller until the main thread has read the size; the container carries the
        // answer back.
        MaltyThreading.runInMainThreadAndWait(() -> isActive.set(mActiveActivities.size() > 0));
        return isActive.get();
    }

    public void registerDeactivate(final T onPauseActivity) {
        MaltyThreading.runInMainThread(() -> {
            mActiveActivities.remove(onPauseActivity);
            if (mActiveActivities.size() == 0) {
                // Example: A pauses (generation 1), then B resumes and pauses within the timeout
                // (generation 2). The first countdown wakes, sees 1 != 2 and stays silent, and
                // only the second one reports.
                final int generation = ++mDeactivateGeneration;
                new Thread() {
                    @Override
                    public void run() {
                        Utils.sleep(mTimeoutToCountdownMs);
                        MaltyThreading.runInMainThread(() -> {
                            if (mActiveActivities.size() == 0 && generation == mDeactivateGeneration) {
                                mEventsListener.onAllDeactivated();
                            }
                        });
                    }
                }.start();
            }
        });
    }

    /**
     * Сбрасывает статус активности. Если что-то было активно, сообщает слушателю о деактивации.
     */
    public void reset() {
        MaltyThreading.runInMainThread(() -> {
            if (mActiveActivities.size() > 0) {
                mEventsListener.onAllDeactivated();
            }
            mActiveActivities.clear();
        });
    }


    public interface EventsListener<T> {
        void onAnyActivated(T activities);
        void onAllDeactivated();
    }

}
