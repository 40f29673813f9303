/*
 * Runs a request/response protocol over a BLE link. Output messages arriving on the message bus
 * are packed by an IProtocolProcessor and sent as BleCmdSendData, and incoming bytes are parsed
 * and republished on the bus. activate must succeed before anything flows, because it starts the
 * LooperThread whose looper every subscription uses; deactivate removes the subscriptions and
 * clears caches and pending waiters. After BleEventReadyToCommunicate, a Timer posts
 * checkAndSendPing onto that thread every 100 ms; it sends pings during silence and raises a
 * timeout after too long without input. Requests that expect a reply wait in mResponseWaiters,
 * keyed by deadline, until a reply of the matching type arrives or the deadline passes.
 */
package ru.welvilio.bleprotocommunicator;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.LongSparseArray;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import ru.welvilio.blecommunicator.BLECommunicator;
import ru.welvilio.blecommunicator.messages.input.BleEventErrorReceiveData;
import ru.welvilio.blecommunicator.messages.input.BleEventReceivedData;
import ru.welvilio.blecommunicator.messages.internal.BleCmdDisconnect;
import ru.welvilio.blecommunicator.messages.internal.BleEventDisconnectHappens;
import ru.welvilio.blecommunicator.messages.internal.BleEventReadyToCommunicate;
import ru.welvilio.blecommunicator.messages.internal.BleEventTimeoutHappens;
import ru.welvilio.blecommunicator.messages.output.BleCmdSendData;
import ru.welvilio.bleprotocommunicator.handlers.ProtobufProcessor;
import ru.welvilio.bleprotocommunicator.messages.Ping;
import ru.welvilio.bleprotocommunicator.messages.PingResponse;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.internal.MsgImpossibleToSend;
import ru.welvilio.bleprotocommunicator.messages.output.GetCameraInfo;
import ru.welvilio.bleprotocommunicator.messages.output.GetLocalCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetCloudCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetLocalCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetTime;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigGet;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigSet;
import ru.welvilio.utils.messager.IBusMessage;
import ru.welvilio.utils.messager.ISubscriber;
import ru.welvilio.utils.messager.MessageBus;
import ru.welvilio.utils.system.LooperThread;

/**
 * Класс, реализующий обмен данными между SDK и подключенной к устройству камерой по BLE
 */

public class BleProtoCommunicator implements ISubscriber {
    /**
     * Tick period of mPingTimer; ping and timeout decisions are only made on these ticks, so both
     * can be late by up to this amount.
     */
    private static final long PING_TIMER_CHECK_INTERVAL_MS = 100;
    // Таймаут по умолчанию, после которого SDK будет расценивать сообщение как потеряно и сгенерит извещение об ошибке
    public static final long DEFAULT_MAX_RESPONSE_TIME_MS = 10 * 1000;

    private static final String TAG = "BleProtoCommunicator";

    private boolean mIsActivated;
    private final MessageBus mMessageBus;
    private final BLECommunicator mBLECommunicator;
    private IProtocolProcessor mProtocolProcessor;
    /**
     * Pending requests keyed by absolute deadline in ms (send time plus getMaxTimeToResponseMs);
     * keys stay sorted, so index loops visit the earliest deadline first.
     */
    private LongSparseArray<ICommunicatorOutputMessage> mResponseWaiters = new LongSparseArray<>();
    /**
     * Id attached to each BleCmdSendData, incremented after every send, including pings and ping
     * replies.
     */
    private int mMsgIdCounter;
    private boolean mIsConnected;
    /**
     * Time of the last received data or of connection readiness; it gates both the ping condition
     * and the timeout check.
     */
    private long mLastInputDataMomentMs;
    private final long mPingPeriodMs;
    private final long mTimeoutIntervalMs;
    /**
     * Time of the last ping sent; it starts at 0, so before any ping has been sent only input
     * silence gates the first one.
     */
    private long mLastPingSendMomentMs;
    // Флаг, показывающий, что таймаут произошел и надо дождаться его сабсидинга
    private boolean mIsTimeoutHappens;
    // Таймер, по которому в дальнейшем генерится Пинг и проверяется не протух ли коннекшн
    private Timer mPingTimer;
    private LooperThread mCommThread;

    public BleProtoCommunicator(MessageBus messagesBus, Context ctx, int enableBleActivityResultCode,
                                UUID desiredServiceId, UUID rxTxCharacteristicId, UUID fcCharacteristicId,
                                long pingPeriodMs, long timeoutIntervalMs) {
        mMessageBus = messagesBus;
        mBLECommunicator = new BLECommunicator(
                messagesBus, ctx, enableBleActivityResultCode, desiredServiceId, rxTxCharacteristicId,
                fcCharacteristicId, timeoutIntervalMs
        );
        mPingTimer = new Timer(TAG);
        mPingPeriodMs = pingPeriodMs;
        mTimeoutIntervalMs = timeoutIntervalMs;
        setProtobufProcessor(new ProtobufProcessor(messagesBus));
    }

    public void setProtobufProcessor(ProtobufProcessor protobufProcessor) {
        mProtocolProcessor = protobufProcessor;
    }

    public void onActivityResult(int requestCode, int resultCode) {
        mBLECommunicator.onActivityResult(requestCode, resultCode);
    }

    /**
     * A second call while already active only returns true. The comm thread is started and waited
     * on before its looper is passed to subscribe, so every bus message for this object is
     * delivered on that looper.
     */
    public synchronized boolean activate(Activity act) {
        if (!mIsActivated) {
            mIsActivated = mBLECommunicator.activate(act);
            if (mIsActivated) {
                mCommThread = new LooperThread();
                mCommThread.start();
                mCommThread.waitForHandler();
                mMessageBus.subscribe(this, BleEventReadyToCommunicate.class, mCommThread.getLooper(), true);
                mMessageBus.subscribe(this, BleEventDisconnectHappens.class, mCommThread.getLooper(), true);
                mMessageBus.subscribe(this, BleEventReceivedData.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, BleEventErrorReceiveData.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, GetCameraInfo.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, SetTime.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, WiFiConfigGet.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, WiFiConfigSet.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, GetLocalCredentials.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, SetLocalCredentials.class, mCommThread.getLooper());
                mMessageBus.subscribe(this, SetCloudCredentials.class, mCommThread.getLooper());
            }
        }
        return mIsActivated;
    }

    /**
     * Stops the ping timer and drops protocol caches and pending waiters without sending their
     * timeout messages.
     */
    private void destroyOnDeactivate() {
        cancelPing();
        mProtocolProcessor.clearCaches();
        mResponseWaiters.clear();
    }

    public synchronized void deactivate() {
        if (mIsActivated) {
            mIsActivated = false;
            mMessageBus.unSubscribe(this, BleEventReadyToCommunicate.class);
            mMessageBus.unSubscribe(this, BleEventDisconnectHappens.class);
            mMessageBus.unSubscribe(this, BleEventReceivedData.class);
            mMessageBus.unSubscribe(this, BleEventErrorReceiveData.class);
            mMessageBus.unSubscribe(this, GetCameraInfo.class);
            mMessageBus.unSubscribe(this, SetTime.class);
            mMessageBus.unSubscribe(this, WiFiConfigGet.class);
            mMessageBus.unSubscribe(this, WiFiConfigSet.class);
            mMessageBus.unSubscribe(this, GetLocalCredentials.class);
            mMessageBus.unSubscribe(this, SetLocalCredentials.class);
            mMessageBus.unSubscribe(this, SetCloudCredentials.class);
            mBLECommunicator.deactivate();
            // Without a comm thread the cleanup runs here; otherwise it is handed to the thread's
            // signalStop instead.
            if (mCommThread == null) {
                destroyOnDeactivate();
            } else {
                mCommThread.signalStop(this::destroyOnDeactivate);
            }
            // Cleared so that later timer ticks see null and stop posting checkAndSendPing.
            mCommThread = null;
        }
    }

    @Override
    public void onNewMessage(IBusMessage msg) {
        if (msg instanceof BleEventReadyToCommunicate) {
            // A new connection clears any earlier timeout flag and counts as fresh input, so the
            // timeout window starts now.
            mIsTimeoutHappens = false;
            mIsConnected = true;
            mLastInputDataMomentMs = System.currentTimeMillis();
            // Repeats with 100 ms between runs, starting 100 ms from now; the task only forwards
            // the check to the comm thread, so checkAndSendPing never runs on the Timer thread.
            mPingTimer.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            // Read once into a local, so the null check and the call use the same
                            // reference even if deactivate clears the field meanwhile.
                            LooperThread commThread = BleProtoCommunicator.this.mCommThread;
                            if (commThread != null)
                                commThread.runCode(BleProtoCommunicator.this::checkAndSendPing);
                        }
                    },
                    PING_TIMER_CHECK_INTERVAL_MS,
                    PING_TIMER_CHECK_INTERVAL_MS
            );
        } else if (msg instanceof BleEventDisconnectHappens) {
            // On disconnect, pending waiters are dropped without their timeout messages, and the
            // ping timer is replaced so no further ticks arrive.
            mIsConnected = false;
            mProtocolProcessor.clearCaches();
            mResponseWaiters.clear();
            cancelPing();
        } else if (msg instanceof BleEventReceivedData) {
            mLastInputDataMomentMs = System.currentTimeMillis();
            handleNewData(((BleEventReceivedData) msg).data);
        } else if (msg instanceof BleEventErrorReceiveData) {
            BleEventErrorReceiveData errReceivedDataEvent = (BleEventErrorReceiveData) msg;
            // A receive error is still processed when the full expected size arrived, e.g. 20
            // expected and 20 received; a short payload is dropped and does not refresh
            // mLastInputDataMomentMs.
            if (errReceivedDataEvent.expectedDataSize == errReceivedDataEvent.receivedData.length) {
                mLastInputDataMomentMs = System.currentTimeMillis();
                handleNewData(errReceivedDataEvent.receivedData);
            }
        } else if (msg instanceof ICommunicatorOutputMessage) {    // Если пришла какая-то таска
            handleSendOutputMsg((ICommunicatorOutputMessage)msg);
        }
    }

    private void cancelPing() {
        mPingTimer.cancel();
        mPingTimer.purge();
        // A cancelled java.util.Timer cannot schedule again, so a fresh one is created for the
        // next BleEventReadyToCommunicate.
        mPingTimer = new Timer(TAG);
        mIsTimeoutHappens = false;
    }

    private void checkAndSendPing() {
        // Nothing happens while disconnected; after a timeout the checks stay quiet until the next
        // ready event or cancelPing resets the flag.
        if (mIsConnected && !mIsTimeoutHappens) {
            long curTime = System.currentTimeMillis();
            // Здесь следует обработать ситуацию с таймаутом (если ничего не получили долгое время).
            // В таком случае генерится соответствующий месседж
            if (curTime - mLastInputDataMomentMs > mTimeoutIntervalMs) {
                // E.g. with a 10000 ms timeout and last input at t=0, the first tick after t=10000
                // sends the timeout event and a disconnect command once, and the flag then
                // suppresses repeats.
                Log.e(TAG, "Connection timeout happens");
                mMessageBus.send(new BleEventTimeoutHappens());
                mMessageBus.send(new BleCmdDisconnect());
                mIsTimeoutHappens = true;
            } else if (
                curTime - mLastPingSendMomentMs >= mPingPeriodMs &&
                curTime - mLastInputDataMomentMs >= mPingPeriodMs
            ) {
                // Reached when both the last ping and the last input are at least mPingPeriodMs
                // old; e.g. with a 3000 ms period and input at t=0, a ping goes out at the first
                // tick at or after t=3000, and the next no sooner than t=6000 if the link stays
                // silent.
                mLastPingSendMomentMs = curTime;
                ByteBuffer buf = mProtocolProcessor.packMessage(new Ping());
                mMessageBus.send(new BleCmdSendData(buf.array(), mMsgIdCounter++));
                // Waiter deadlines are swept here too, so they expire even when no data arrives.
                handleWaitersForTimeout();
            }
        }
    }

    private void handleSendOutputMsg(ICommunicatorOutputMessage msg) {
        // While disconnected the request is reported with isNotConnected=true; a pack failure
        // reports false.
        if (mIsConnected) {
            ByteBuffer outBuf = mProtocolProcessor.packMessage(msg);
            if (outBuf == null) {
                handleSendImpossible(false, msg);
            } else {
                // Если нужно дождаться ответа на сообщение, то засовываем его в реквестер. У данного
                // сообщения обязательно указывается таймаут, после того как которого неполучение
                // ответа расценивается как ошибка.
                if (msg.getMaxTimeToResponseMs() > 0)
                    mResponseWaiters.put(
                            System.currentTimeMillis() + msg.getMaxTimeToResponseMs(),
                            msg
                    );
                // Requests with getMaxTimeToResponseMs of 0 or less are sent without a waiter;
                // e.g. a 5000 ms limit sent at t=1000 is stored under key 6000.
                mMessageBus.send(new BleCmdSendData(outBuf.array(), mMsgIdCounter++));
            }
        } else {
            handleSendImpossible(true, msg);
        }
    }

    // Пометка, что данное сообщение послать нельзя
    private void handleSendImpossible(boolean isNotConnected, ICommunicatorOutputMessage msg) {
        mMessageBus.send(new MsgImpossibleToSend(isNotConnected, msg));
    }

    // Обработка принятых данных
    private void handleNewData(byte[] receivedData) {
        // Null or empty payloads skip parsing but still run the timeout sweep below.
        if ((receivedData != null) && (receivedData.length > 0)) {
            ParsedMessage parsedMsg = mProtocolProcessor.parseMassage(
                    ByteBuffer.wrap(receivedData)
            );
            // Waiters are matched before dispatch, so a reply of any type, pings included, can
            // complete a pending request.
            handleWaitersForResponse(parsedMsg);
            if (parsedMsg.typeUrl == null) {
                Log.e(TAG, "Unable to parse input data");
            } else if (parsedMsg.typeUrl.equals("Camera.Ping")) {
                Log.i(TAG, "Ping got");
                ByteBuffer responseMsg = mProtocolProcessor.packMessage(
                        new PingResponse(ECameraErrorCode.STATUS_SUCCESS)
                );
                // An incoming ping is answered directly with a success PingResponse and is not
                // republished on the bus.
                mMessageBus.send(new BleCmdSendData(responseMsg.array(), mMsgIdCounter++));
            } else if (parsedMsg.typeUrl.equals("Camera.Ping.Response")) {
                Log.i(TAG, "Ping response got");
            } else {
                if (parsedMsg.parsedMsg != null) {
                    // Other parsed messages are republished on the bus; a recognised type with no
                    // message object is only used for waiter matching.
                    mMessageBus.send(parsedMsg.parsedMsg);
                }
            }
        }
        handleWaitersForTimeout();
    }

    // Обработка n кандидатов, ожидающих получение ответа.
    private void handleWaitersForResponse(ParsedMessage msg) {
        // Input that could not be parsed has no type to match, so no waiter completes.
        if (msg.typeUrl == null)
            return;
        // Keys are collected first because removing inside the index loop would shift later
        // entries and skip some.
        List<Long> toRemove = new ArrayList<>();
        for (int i=0; i<mResponseWaiters.size(); i++) {
            String responseTypeUrl = mResponseWaiters.valueAt(i).getResponseTypeUrl();
            // The comparison ignores case under a fixed English locale, so the result does not
            // depend on the device locale; waiters with a null response type never complete here
            // and leave only by deadline.
            if (
                (responseTypeUrl != null) &&
                msg.typeUrl.toLowerCase(Locale.ENGLISH).equals(responseTypeUrl.toLowerCase(Locale.ENGLISH))
            ) {
                toRemove.add(mResponseWaiters.keyAt(i));
            }
        }
        // Every waiter expecting this type is removed, so one reply completes all matching pending
        // requests at once.
        for (long toRemoveItem : toRemove)
            mResponseWaiters.remove(toRemoveItem);
    }

    // Обработка n кандидатов, ожидающих получение ответа, которые не дождались его во время.
    private void handleWaitersForTimeout() {
        long curTime = System.currentTimeMillis();
        List<Long> toRemove = new ArrayList<>();
        for (int i=0; i<mResponseWaiters.size(); i++)
            if (mResponseWaiters.keyAt(i) < curTime) {
                // Only deadlines strictly in the past expire; e.g. key 6000 survives a sweep at
                // t=6000 and is removed at t=6001, sending its getMessageOnResponseTimeout message
                // if it has one.
                IBusMessage msgOnTimeout = mResponseWaiters.valueAt(i).getMessageOnResponseTimeout();
                if (msgOnTimeout != null)
                    mMessageBus.send(msgOnTimeout);
                toRemove.add(mResponseWaiters.keyAt(i));
            }
        for (long toRemoveItem : toRemove)
            mResponseWaiters.remove(toRemoveItem);
    }
}
