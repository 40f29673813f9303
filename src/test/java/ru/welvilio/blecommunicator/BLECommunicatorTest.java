/*
 * Tests the BLE communicator layer through the BleStack rule, which, as used here, holds a
 * simulated phone and camera, sends command messages and returns the next event of a requested
 * class. Each test activates or connects the stack, sends commands and asserts the events in the
 * order they come: scan start, found device and scan end; connect, ready and disconnect; and a
 * frame big enough to be split on the link arriving whole in both directions. BleStack.passes
 * moves time on so that timed steps such as the scan's end happen.
 */
package ru.welvilio.blecommunicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.TextView;

import com.galvinix.gateway.suricataCore.components.ComponentBLE;
import com.google.protobuf.ByteString;

import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ru.welvilio.blecommunicator.messages.input.BleEventReceivedData;
import ru.welvilio.blecommunicator.messages.internal.BleCmdConnect;
import ru.welvilio.blecommunicator.messages.internal.BleCmdDisconnect;
import ru.welvilio.blecommunicator.messages.internal.BleCmdResetCache;
import ru.welvilio.blecommunicator.messages.internal.BleCmdStartScan;
import ru.welvilio.blecommunicator.messages.internal.BleEventConnectSuccess;
import ru.welvilio.blecommunicator.messages.internal.BleEventDisconnectHappens;
import ru.welvilio.blecommunicator.messages.internal.BleEventReadyToCommunicate;
import ru.welvilio.blecommunicator.messages.internal.BleEventScanCompleted;
import ru.welvilio.blecommunicator.messages.internal.BleEventScanFoundDevice;
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectTry;
import ru.welvilio.blecommunicator.messages.internal.BleResponseScanStarted;
import ru.welvilio.blecommunicator.messages.output.BleCmdSendData;
import ru.welvilio.blecommunicator.messages.output.BleEventSuccessSendData;
import ru.welvilio.bleprotocommunicator.BleStack;
import ru.welvilio.cameraclient.proto.Cloudcamera;
import ru.welvilio.cameraclient.proto.camera.Core;

/**
 * instrumentedPackages makes Robolectric load the ru.welvilio classes through its instrumenting
 * class loader, so shadows apply inside them as well.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "ru.welvilio")
public class BLECommunicatorTest
{
    /**
     * JUnit needs rule fields to be public, and a new BleStack is built for each test.
     */
    @Rule
    public final BleStack stack = new BleStack();

    @Test
    public void scanFindsTheAdvertisingCameraAndEnds() throws Exception
    {
        stack.activate();
        // Clears the device cache before scanning, so the scan has to find the camera afresh.
        stack.send(new BleCmdResetCache());
        // 10000 is a duration in milliseconds, matching the ten seconds passed before the scan
        // ends.
        stack.send(new BleCmdStartScan(10000));

        assertFalse(stack.next(BleResponseScanStarted.class).gpsDisabled);
        BleDeviceDescriptor found = stack.next(BleEventScanFoundDevice.class).descriptor;
        assertEquals(stack.camera.address, found.deviceAddress);
        assertEquals(stack.camera.name, found.deviceName);
        // The advertised service UUIDs include the first entry of BLE_UUID_FIND.
        assertTrue(found.servicesUuids.contains(ComponentBLE.Companion.getBLE_UUID_FIND()[0]));

        BleStack.passes(Duration.ofSeconds(10));
        // bleFault false means the scan ended on its timer and not through a fault.
        assertFalse(stack.next(BleEventScanCompleted.class).bleFault);
    }

    @Test
    public void scanAnswersWhenBluetoothOrLocationIsOff() throws Exception
    {
        // The first argument switches Bluetooth and the second location: Bluetooth off yields a
        // request to turn it on.
        stack.phone(false, true);
        stack.activate();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(stack.activity).getNextStartedActivity().getAction());

        // Bluetooth on with location off yields the location dialog instead.
        stack.phone(true, false);
        stack.activate();
        Dialog askForLocation = ShadowDialog.getLatestDialog();
        assertTrue(askForLocation.isShowing());
        assertEquals("Location service is off",
                ((TextView) askForLocation.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void connectGetsTheLinkReadyAndDisconnectIsReported() throws Exception
    {
        stack.activate();
        stack.send(new BleCmdStartScan(10000));
        String address = stack.next(BleEventScanFoundDevice.class).descriptor.deviceAddress;

        stack.send(new BleCmdConnect(address));
        // The attempt is answered first, then the connection, then readiness, and each event
        // carries the same address.
        assertEquals(address, stack.next(BleResponseConnectTry.class).deviceAddress);
        assertEquals(address, stack.next(BleEventConnectSuccess.class).deviceAddress);
        BluetoothDevice device = stack.next(BleEventReadyToCommunicate.class).device;
        assertEquals(address, device.getAddress());

        stack.send(new BleCmdDisconnect());
        assertEquals(address, stack.next(BleEventDisconnectHappens.class).deviceAddress);
    }

    @Test
    public void aCameraWithoutTheFcCharacteristicIsReportedDisconnected() throws Exception
    {
        // With withoutFc, the connection succeeds but the link never becomes ready, and a
        // disconnect follows at once.
        stack.camera.withoutFc();
        stack.activate();
        stack.send(new BleCmdStartScan(10000));
        String address = stack.next(BleEventScanFoundDevice.class).descriptor.deviceAddress;

        stack.send(new BleCmdConnect(address));
        assertEquals(address, stack.next(BleEventConnectSuccess.class).deviceAddress);
        assertEquals(address, stack.next(BleEventDisconnectHappens.class).deviceAddress);
    }

    @Test
    public void aFrameSplitOverChunksArrivesWholeBothWays() throws Exception
    {
        stack.connect();
        // The URL is 32 + 300 = 332 characters, which keeps the frame over the 2 * 128 bytes
        // checked at the end.
        String longUrl = "wss://cloud.example.com/cameras/" + "0123456789".repeat(30);
        byte[] frame = Core.Message.newBuilder()
                .setTypeUrl("CloudCamera.SetCloudCredentials")
                .setData(Cloudcamera.SetCloudCredentials.newBuilder()
                        .setCameraKey("key").setCameraSecret("secret").addWsUrl(longUrl).build().toByteString())
                .setMessageId(777)
                .setDestinationId(0)
                .build().toByteArray();

        // 42 is the caller's send id, echoed back in the success event.
        stack.send(new BleCmdSendData(frame, 42));

        assertEquals(42, stack.next(BleEventSuccessSendData.class).getId());
        // The camera's reply comes back as one frame that parses as a Core.Message.
        byte[] replyFrame = stack.next(BleEventReceivedData.class).data;
        Core.Message reply = Core.Message.parseFrom(replyFrame);
        assertEquals("CloudCamera.SetCloudCredentials.Response", reply.getTypeUrl());
        assertEquals(777, reply.getMessageId());
        // The camera stored the URL exactly, so the chunks were joined in order.
        assertEquals(List.of(longUrl), stack.camera.wsUrls());
        assertTrue(frame.length > 2 * 128 && replyFrame.length > 20);
    }
}
