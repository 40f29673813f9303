/*
 * Tests the protocol layer that runs above BLE, over the same BleStack rule. Each test connects,
 * sends a typed request and reads the typed response, checking its status code, its fields and,
 * through stack.camera, what the camera now holds. The timing tests use BleStack.passes: a ping
 * after seven quiet seconds, a timeout and disconnect when the camera stops answering, and a
 * request left unanswered ending in a STATUS_TIMEDOUT response. A camera error code reaches the
 * caller both in the response and in a separate notice.
 */
package ru.welvilio.bleprotocommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.welvilio.blecommunicator.messages.internal.BleEventDisconnectHappens;
import ru.welvilio.blecommunicator.messages.internal.BleEventTimeoutHappens;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.EWiFiSecurityType;
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig;
import ru.welvilio.bleprotocommunicator.messages.input.GetCameraInfoResponse;
import ru.welvilio.bleprotocommunicator.messages.input.GetLocalCredentialsResponse;
import ru.welvilio.bleprotocommunicator.messages.input.SetCloudCredentialsResponse;
import ru.welvilio.bleprotocommunicator.messages.input.SetLocalCredentialsResponse;
import ru.welvilio.bleprotocommunicator.messages.input.SetTimeResponse;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigGetResponse;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigSetResponse;
import ru.welvilio.bleprotocommunicator.messages.internal.MsgSLLMessageFromCameraReceived;
import ru.welvilio.bleprotocommunicator.messages.output.GetCameraInfo;
import ru.welvilio.bleprotocommunicator.messages.output.GetLocalCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetCloudCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetLocalCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetTime;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigGet;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigSet;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.welvilio")
public class BleProtoCommunicatorTest
{
    @Rule
    public final BleStack stack = new BleStack();

    @Test
    public void setTimeSetsTheCameraClock() throws Exception
    {
        stack.connect();
        // 1_700_000_000 is in seconds since the epoch, and clockSeconds reads back the same value.
        SetTime setTime = new SetTime(1_700_000_000L);
        stack.send(setTime);

        SetTimeResponse response = stack.next(SetTimeResponse.class);
        assertEquals(ECameraErrorCode.STATUS_SUCCESS, response.code);
        // The response carries the very request object that was sent, so a caller can match them
        // by identity.
        assertSame(setTime, response.request);
        assertEquals(1_700_000_000L, stack.camera.clockSeconds());
    }

    @Test
    public void wifiConfigurationSetIsReadBack() throws Exception
    {
        stack.connect();
        // Back to back: the camera's answer to the first crosses the second on the link.
        stack.send(new WiFiConfigSet(new WiFiConfig(EWiFiSecurityType.WPA2_PSK, "Home", "secret-pass")));
        stack.send(new WiFiConfigGet());

        // Each response is taken by its class, and both arrive, each with its own code.
        assertEquals(ECameraErrorCode.STATUS_SUCCESS, stack.next(WiFiConfigSetResponse.class).code);
        WiFiConfigGetResponse response = stack.next(WiFiConfigGetResponse.class);
        assertEquals(ECameraErrorCode.STATUS_SUCCESS, response.code);
        // Only the SSID and the security type are read back, not the password.
        assertEquals("Home", response.wiFiConfig.ssid);
        assertEquals(EWiFiSecurityType.WPA2_PSK, response.wiFiConfig.wiFiSecurityType);
    }

    @Test
    public void localCredentialsSetAreReadBack() throws Exception
    {
        stack.connect();
        stack.send(new SetLocalCredentials("operator", "pa55word"));
        // The set is confirmed before the get is sent, so the get reads the stored login.
        assertEquals(ECameraErrorCode.STATUS_SUCCESS, stack.next(SetLocalCredentialsResponse.class).code);

        stack.send(new GetLocalCredentials());
        GetLocalCredentialsResponse response = stack.next(GetLocalCredentialsResponse.class);
        assertEquals(ECameraErrorCode.STATUS_SUCCESS, response.code);
        assertEquals("operator", response.login);
    }

    @Test
    public void cloudCredentialsReachTheCamera() throws Exception
    {
        stack.connect();
        // The first list goes to the camera's WebSocket URLs and the second to its REST URLs, as
        // the assertions show.
        stack.send(new SetCloudCredentials("camera-key", "camera-secret",
                List.of("wss://cloud.example.com/ws"), List.of("https://cloud.example.com/api")));

        assertEquals(ECameraErrorCode.STATUS_SUCCESS, stack.next(SetCloudCredentialsResponse.class).code);
        assertEquals("camera-key", stack.camera.cloudKey());
        assertEquals("camera-secret", stack.camera.cloudSecret());
        assertEquals(List.of("wss://cloud.example.com/ws"), stack.camera.wsUrls());
        assertEquals(List.of("https://cloud.example.com/api"), stack.camera.restUrls());
    }

    @Test
    public void cameraInfoIsRead() throws Exception
    {
        stack.connect();
        stack.send(new GetCameraInfo());

        GetCameraInfoResponse info = stack.next(GetCameraInfoResponse.class);
        assertEquals(ECameraErrorCode.STATUS_SUCCESS, info.code);
        assertEquals("1.4.2", info.fwVersion);
        assertEquals("B", info.hwVersion);
        assertEquals(1, info.protocolVersionMajor);
        assertEquals(0, info.protocolVersionMinor);
        // The serial number is the Bluetooth address with its colons removed.
        assertEquals(stack.camera.address.replace(":", ""), info.serialNumber);
        assertEquals("02:00:00:00:00:02", info.macWiFi);
    }

    @Test
    public void pingAfterSevenQuietSecondsAndDisconnectAfterTwentyThree() throws Exception
    {
        // connect returns the ready device, whose address the disconnect event must match.
        String address = stack.connect().getAddress();
        // Clears the camera's request log, so the next entry polled can only be the ping.
        roundTrip();
        BleStack.passes(Duration.ofSeconds(7));
        // poll waits up to ten real seconds for the ping the quiet period produced.
        assertEquals("Camera.Ping", stack.camera.requests().poll(10, TimeUnit.SECONDS));
        roundTrip();

        stack.camera.stopAnswering();
        // Twenty-four seconds of silence is past the twenty-three in the test's name, so a timeout
        // event and then a disconnect follow.
        BleStack.passes(Duration.ofSeconds(24));
        stack.next(BleEventTimeoutHappens.class);
        assertEquals(address, stack.next(BleEventDisconnectHappens.class).deviceAddress);
    }

    /** A request and its answer, so that all that came before on the link has been taken in. */
    private void roundTrip() throws InterruptedException
    {
        stack.send(new GetCameraInfo());
        // Waiting for the answer first means that clearing the log cannot drop a request still on
        // its way.
        stack.next(GetCameraInfoResponse.class);
        // Leaves the camera's request log empty for whatever the test sends or expects next.
        stack.camera.requests().clear();
    }

    @Test
    public void requestUnansweredForTenSecondsTimesOut() throws Exception
    {
        stack.connect();
        stack.camera.stopAnswering();
        WiFiConfigGet request = new WiFiConfigGet();
        stack.send(request);
        // The get goes out as "CloudCamera.GetWifiState", and the camera records it even though it
        // does not answer.
        assertEquals("CloudCamera.GetWifiState", stack.camera.requests().poll(10, TimeUnit.SECONDS));
        // Fourteen seconds pass, more than the ten-second limit in the test's name.
        BleStack.passes(Duration.ofSeconds(14));

        WiFiConfigGetResponse response = stack.next(WiFiConfigGetResponse.class);
        assertEquals(ECameraErrorCode.STATUS_TIMEDOUT, response.code);
        assertSame(request, response.request);
        // A timed-out response still carries a WiFiConfig, with its security type set to UNKNOWN.
        assertEquals(EWiFiSecurityType.UNKNOWN, response.wiFiConfig.wiFiSecurityType);
    }

    @Test
    public void errorCodeOfTheCameraReachesTheCaller() throws Exception
    {
        stack.connect();
        // An SSID of blanks only is refused by the camera with STATUS_INVALID_VALUE.
        stack.send(new WiFiConfigSet(new WiFiConfig(EWiFiSecurityType.WPA2_PSK, "  ", "secret-pass")));

        assertEquals(ECameraErrorCode.STATUS_INVALID_VALUE, stack.next(WiFiConfigSetResponse.class).code);
        // The same error also arrives as a notice naming the camera's response type and code, with
        // alert false.
        MsgSLLMessageFromCameraReceived notice = stack.next(MsgSLLMessageFromCameraReceived.class);
        assertEquals("Camera.Connectivity.Wifi.Setup.Response", notice.messageStrView);
        assertEquals(ECameraErrorCode.STATUS_INVALID_VALUE, notice.mResponseCode);
        assertFalse(notice.alert);
    }
}
