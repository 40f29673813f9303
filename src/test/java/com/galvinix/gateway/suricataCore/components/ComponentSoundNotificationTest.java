/*
 * Checks spoken announcements through Robolectric's TextToSpeech shadow. The first Areas load
 * after sign-in must stay silent, and arming area 2 must be spoken as "Garage is armed".
 */
package com.galvinix.gateway.suricataCore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRequestData;
import com.galvinix.gateway.suricataCore.events.EventRequestUpdateAreaState;
import com.galvinix.gateway.suricataCore.network.model.request.AreaStateRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Voice announcements: an area already known that changes state is spoken; the first sight of an
 * area is not.
 */
public class ComponentSoundNotificationTest extends AppTestBase {

    @Test
    public void announcesAreaStateChanges() throws InterruptedException {
        // Captured before sign-in, so the spoken list covers everything said from then on.
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        signInAtHome();
        post(new EventRequestData(DataType.Areas, null, null, true));
        await(EventReceivedData.class, e -> e.getType() == DataType.Areas);
        // Gives any speech from the first load 200 ms to show up before silence is asserted.
        Thread.sleep(200);
        assertTrue(voice.getSpokenTextList().isEmpty());

        post(new EventRequestUpdateAreaState(2, AreaStateRequest.State.ARM, true));
        await(EventReceivedData.class, e -> e.getType() == DataType.Area);
        // Speech follows the Area reply, so the list is polled every 10 ms for up to 5000 ms.
        long end = System.currentTimeMillis() + 5000;
        while (voice.getSpokenTextList().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        assertEquals("Garage is armed", voice.getLastSpokenText());
    }
}
