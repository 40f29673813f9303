/*
 * Checks MessageBus delivery rules: a subscriber gets only messages of the exact class it
 * subscribed to, and delivery waits for the main looper. It also checks the count send returns,
 * before and after unSubscribe.
 */
package ru.welvilio.utils.messager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageBusTest {

    static class Ping implements IBusMessage {
        public String getShortDesc() { return "ping"; }
    }

    static class LoudPing extends Ping {
    }

    @Test
    public void deliversByExactClassOnTheSubscribersLooper() {
        MessageBus bus = new MessageBus(Executors.newSingleThreadExecutor());
        List<IBusMessage> got = new ArrayList<>();
        ISubscriber subscriber = got::add;
        bus.subscribe(subscriber, Ping.class);

        Ping ping = new Ping();
        assertEquals(1, bus.send(ping));
        // LoudPing extends Ping yet counts 0, because subscription matches the exact class, not
        // subtypes.
        assertEquals(0, bus.send(new LoudPing()));
        // Nothing is delivered before the main looper is idled, even though the bus was built with
        // its own executor.
        assertEquals(0, got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertSame(ping, got.get(0));

        bus.unSubscribe(subscriber, Ping.class);
        assertEquals(0, bus.send(new Ping()));
    }
}
