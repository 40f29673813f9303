/*
 * Manages one Bluetooth LE peripheral link on Android: it scans for devices, connects with retries
 * and a timeout, enables notifications on two characteristics of one service, and exchanges framed
 * binary messages with the device. Commands arrive as MessageBus messages, and BLE stack callbacks
 * are re-posted onto a single LooperThread, so the scan cache, the send queue, the receive buffer
 * and the state machine are handled on that thread, apart from activate, deactivate and
 * onActivityResult. The FC characteristic carries control commands (RDY, TX, RX, END, ERR); TX and
 * RX are followed by a big-endian 16-bit count. The RxTx characteristic carries payload chunks of
 * at most 128 bytes. A three-state machine (IDLE, SEND_DATA, RECEIVE_DATA) decides how each
 * incoming command is handled, and results go back out as bus events. No command is handled until
 * activate succeeds with an enabled adapter, and deactivate tears all of it down.
 */
package ru.welvilio.blecommunicator;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.ParcelUuid;
import android.util.Log;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import ru.welvilio.blecommunicator.messages.input.BleEventErrorReceiveData;
import ru.welvilio.blecommunicator.messages.input.BleEventReceivedData;
import ru.welvilio.blecommunicator.messages.internal.BleCmdConnect;
import ru.welvilio.blecommunicator.messages.internal.BleCmdDisconnect;
import ru.welvilio.blecommunicator.messages.internal.BleCmdResetCache;
import ru.welvilio.blecommunicator.messages.internal.BleCmdStartScan;
import ru.welvilio.blecommunicator.messages.internal.BleEventConnectSuccess;
import ru.welvilio.blecommunicator.messages.internal.BleEventConnectionError;
import ru.welvilio.blecommunicator.messages.internal.BleEventDisconnectHappens;
import ru.welvilio.blecommunicator.messages.internal.BleEventNoDesiredService;
import ru.welvilio.blecommunicator.messages.internal.BleEventReadyToCommunicate;
import ru.welvilio.blecommunicator.messages.internal.BleEventScanCompleted;
import ru.welvilio.blecommunicator.messages.internal.BleEventScanFoundDevice;
import ru.welvilio.blecommunicator.messages.internal.BleEventTimeoutHappens;
import ru.welvilio.blecommunicator.messages.internal.BleEventUnexpectedDesiredService;
import ru.welvilio.blecommunicator.messages.internal.BleRequestGetKnownDevices;
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectDenied;
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectNoSuchDevice;
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectTry;
import ru.welvilio.blecommunicator.messages.internal.BleResponseKnownDevices;
import ru.welvilio.blecommunicator.messages.internal.BleResponseScanDenied;
import ru.welvilio.blecommunicator.messages.internal.BleResponseScanStarted;
import ru.welvilio.blecommunicator.messages.output.BleCmdSendData;
import ru.welvilio.blecommunicator.messages.output.BleEventErrorSendData;
import ru.welvilio.blecommunicator.messages.output.BleEventSuccessSendData;
import ru.welvilio.utils.messager.IBusMessage;
import ru.welvilio.utils.messager.ISubscriber;
import ru.welvilio.utils.messager.MessageBus;
import ru.welvilio.utils.system.LooperThread;
import ru.welvilio.utils.tools.Utils;

/*
Конечный автомат взаимодействия с BLE устройством
*/
public class BLECommunicator implements ISubscriber
{
    private final MessageBus mMessageBus;
    private final Context mContext;
    private final int mEnableBleActivityResultCode;
    /**
     * Worker thread whose looper receives both bus messages and re-posted BLE callbacks. It is
     * null before a successful activate and after deactivate, which is why the callbacks either
     * check it or catch NullPointerException.
     */
    private LooperThread mCommThread;
    /**
     * Written by activate, onActivityResult and destroyOnDeactivate. deactivate polls this field
     * until destroyOnDeactivate sets it to null, which signals that teardown on the worker thread
     * has finished.
     */
    private volatile BluetoothAdapter mBluetoothAdapter;
    private volatile BluetoothLeScanner mLEScanner;
    private final UUID mDesiredServiceId;
    private final UUID mRxTxCharacteristicId;
    private final UUID mFcCharacteristicId;
    /**
     * Both characteristic references are set during service discovery and cleared by disconnect.
     * Each send helper does nothing while its characteristic or mGatt is null.
     */
    private BluetoothGattCharacteristic mRxTxCharacteristic;
    private BluetoothGattCharacteristic mFcCharacteristic;
    /**
     * Buffer for the incoming message. Its capacity is the size announced by the remote TX command
     * and its position counts the bytes received so far. It is null when no reception is active.
     */
    private ByteBuffer mReceiveData;
    private Timer mScanTimer;
    /**
     * Wall-clock start time of the running scan; 0 means no scan is running. scan uses this to
     * refuse a second concurrent scan, and cancelScan uses it to decide whether to report
     * completion.
     */
    private long mStartScanTimeMs;
    private final long mConnectionTimeoutMs;
    /**
     * Outgoing message in flight. Its buffer position is the number of bytes already written to
     * the RxTx characteristic.
     */
    private DataToSend mCurrentSendingData;
    private BluetoothGatt mGatt;
    /**
     * Set only after notifications are enabled on both characteristics. It gates BleCmdSendData
     * and tells the connect-timeout timer that the connection has finished.
     */
    private volatile boolean mIsReady;
    /**
     * Retry context of the current connect request. While it is null, connection failures are
     * reported instead of retried.
     */
    private volatile BleConnectTryDescriptor mBleConnectTryDescriptor;
    private Timer mConnectTimer;
    /**
     * Incremented for each connect attempt. A timeout tick acts only when the value it captured
     * still equals this field, so ticks that belong to an earlier attempt do nothing.
     */
    private volatile int mConnectSessionId = 0;
    /**
     * New messages are added at the tail. Interrupted or rejected messages are put back at the
     * head, so they are retried before newer ones.
     */
    private final ArrayDeque<DataToSend> mPostponedDataToSend = new ArrayDeque<>();
    private volatile State mCurrentState = State.IDLE;
    /**
     * Devices reported by scans, keyed by address. The map suppresses duplicate scan events and is
     * also the only source BleCmdConnect can connect to.
     */
    private Map<String, BleDeviceDescriptor> mAlreadyFoundDevices = new HashMap<>();

    /**
     * Scan callbacks arrive off the worker thread, so each result is re-posted to it. If
     * mCommThread is already null, the NullPointerException is caught and logged, and the result
     * is dropped.
     */
    private ScanCallback mScanCallback = new ScanCallback()
    {
        @Override
        public void onScanResult(final int callbackType, final ScanResult result)
        {
            try
            {
                mCommThread.runCode(() -> {
                    Log.i("callbackType", String.valueOf(callbackType));
                    Log.i("result", result.toString());
                    handleScanResult(result);
                });
            }
            catch (NullPointerException npe)
            {
                Log.e(TAG, npe.getMessage(), npe);
            }
        }

        @Override
        public void onBatchScanResults(final List<ScanResult> results)
        {
            try
            {
                mCommThread.runCode(() -> {
                    for (ScanResult sr : results)
                    {
                        handleScanResult(sr);
                    }
                });
            }
            catch (NullPointerException npe)
            {
                Log.e(TAG, npe.getMessage(), npe);
            }
        }

        // Only logged. No BleEventScanCompleted is sent here, and mStartScanTimeMs stays set until
        // the scan-limit timer cancels the scan.
        @Override
        public void onScanFailed(final int errorCode)
        {
            Log.e("Scan Failed", "Error Code: " + errorCode);
        }
    };

    /**
     * Only connection, service-discovery and characteristic callbacks are acted on. Each is
     * re-posted to the worker thread so it runs in order with bus messages; the other overrides
     * are empty.
     */
    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status)
        {
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status)
        {
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState)
        {
            if (mCommThread != null)
            {
                mCommThread.runCode(() -> handleOnConnectionChanged(gatt, status, newState));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // Discovery handling starts at iteration 0. Higher iterations are only posted by
            // handleOnServicesDiscovered when setting up the characteristics fails.
            onServicesDiscoveredExt(gatt, status, 0);
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
        {
            if (mCommThread != null)
            {
                mCommThread.runCode(() -> handleOnCharacteristicRead(gatt, characteristic, status));
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
        {
            if (mCommThread != null)
            {
                mCommThread.runCode(() -> handleOnCharacteristicWrite(gatt, characteristic, status));
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
        {
            if (mCommThread != null)
            {
                mCommThread.runCode(() -> handleOnCharacteristicChanged(gatt, characteristic));
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status)
        {
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
        {
        }
    };

    /**
     * One outgoing message. The buffer wraps the caller's array; its limit is the total length
     * announced by TX, and its position advances as chunks are written. trySendCount adds up
     * attempts and penalties and is checked against MAX_TIMES_TRY.
     */
    private class DataToSend
    {
        ByteBuffer data;
        int trackerId;
        int trySendCount = 0;

        DataToSend(byte[] data, int trackerId)
        {
            this.data = ByteBuffer.wrap(data);
            this.data.order(ByteOrder.BIG_ENDIAN);
            this.trackerId = trackerId;
        }
    }

    /**
     * Keeps the original connect command and the scanned device so that BleCmdReTryConnect can
     * repeat the attempt. counter holds the number of retries already made.
     */
    private static class BleConnectTryDescriptor
    {
        final BleCmdConnect cmd;
        final BleDeviceDescriptor descriptor;
        int counter;

        private BleConnectTryDescriptor(BleCmdConnect cmd, BleDeviceDescriptor descriptor)
        {
            this.cmd = cmd;
            this.descriptor = descriptor;
        }
    }

    /**
     * IDLE means no transfer is active. SEND_DATA means our TX was announced and chunks are being
     * acknowledged. RECEIVE_DATA means a remote TX was accepted and chunks are being collected.
     */
    private enum State
    {
        IDLE,
        SEND_DATA,
        RECEIVE_DATA
    }

    /**
     * Shared limit for connect retries, discoverServices calls, service-setup iterations, FC write
     * calls and per-message send attempts.
     */
    private static final int MAX_TIMES_TRY = 7;

    private static final String TAG = "BLECommunicator";

    /**
     * Command codes carried in the first byte of every FC characteristic value. TX and RX frames
     * append a big-endian signed short; the other codes are sent as a single byte.
     */
    private static final byte CMD_RDY = 0;
    private static final byte CMD_TX = 1;
    private static final byte CMD_RX = 2;
    private static final byte CMD_END = 3;
    private static final byte CMD_ERR = 4;
    /**
     * Largest payload chunk written per RX acknowledgement. For example, a 300-byte message goes
     * out as chunks of 128, 128 and 44 bytes.
     */
    private static final short MAX_BLE_DATA_PORTION_BYTES = 128;
    private static final long WAIT_BEFORE_RETRY_PERIOD_LONG_MS = 200;
    private static final long WAIT_BEFORE_RETRY_PERIOD_SHORT_MS = 150;
    /**
     * A TX or RX frame is one command byte plus a two-byte count. TX and RX frames shorter than
     * this are rejected.
     */
    private static final int SIZED_CMD_LENGTH_BYTES = 3;
    /**
     * Tick period of the scan-limit timer, and also the pause between failed discoverServices
     * calls.
     */
    private static final long TIMER_PERIOD_MS = 100;

    /**
     * Конструктор
     *
     * @param messageBus шина сообщений
     * @param context Контекст приложения,
     * @param enableBleActivityResultCode код запроса для включения блютуз, с учетом
     *                                    того, что получение результата деятельности
     *                                    в текущем классе организовать нельзя, а ключевое сообщение нужно
     * @param desiredServiceId идентификатор требуемого BLE сервиса
     * @param rxTxCharacteristicId идентификатор требуемого BLE характеристики для передачи данных
     * @param fcCharacteristicId идентификатор требуемого BLE характеристики для признаков
     * @param connectionTimeoutMs таймаут соединения, если соединение не будет установлено
     */
    public BLECommunicator(MessageBus messageBus,
                           Context context,
                           int enableBleActivityResultCode,
                           UUID desiredServiceId,
                           UUID rxTxCharacteristicId,
                           UUID fcCharacteristicId,
                           long connectionTimeoutMs)
    {
        mMessageBus = messageBus;
        mContext = context;
        mDesiredServiceId = desiredServiceId;
        mRxTxCharacteristicId = rxTxCharacteristicId;
        mFcCharacteristicId = fcCharacteristicId;
        mConnectionTimeoutMs = connectionTimeoutMs;
        mEnableBleActivityResultCode = enableBleActivityResultCode;
        // cancelScan replaces this timer after cancelling it, because a cancelled java.util.Timer
        // cannot schedule new tasks.
        mScanTimer = new Timer(TAG);
    }

    /**
     * Получает текстовое представление кода управляющей FC - функции
     *
     * @param cmdCode код
     * @return текстовое представление
     */
    private static String cmdCodeToStr(byte cmdCode)
    {
        String retVal;

        switch (cmdCode)
        {
            case CMD_RDY:
                retVal = "CMD_RDY";
                break;
            case CMD_ERR:
                retVal = "CMD_ERR";
                break;
            case CMD_RX:
                retVal = "CMD_RX";
                break;
            case CMD_TX:
                retVal = "CMD_TX";
                break;
            case CMD_END:
                retVal = "CMD_END";
                break;
            default:
                // Unknown codes keep their numeric value; for example, code 7 gives CMD_CODE_7.
                retVal = "CMD_CODE_" + cmdCode;
                break;
        }
        return retVal;
    }

    /**
     * Вызвать в onActivityResult, чтобы получить новое состояние ble адаптера после запроса ble включения
     *
     * @param resultCode код результата в onActivityResult
     */
    public synchronized void onActivityResult(int requestCode, final int resultCode)
    {
        // Only the enable-Bluetooth request is handled. On RESULT_OK the adapter is fetched again,
        // but no worker thread is started and nothing is subscribed; only activate does that, once
        // the adapter is enabled.
        if (requestCode == mEnableBleActivityResultCode)
        {
            // вызвано из диалогового запроса на включение Bluetooth из Bluetooth stack
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                {
                    final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager != null ? bluetoothManager.getAdapter() : null;
                    break;
                }
                case Activity.RESULT_CANCELED:
                    // A cancelled request leaves no adapter, so scan refuses until the adapter is
                    // obtained again.
                    mBluetoothAdapter = null;
                    break;
                default:
                    Log.e(TAG, "Unexpected resultCode in onActivityResult: " + resultCode);
                    break;
            }
        }
        else
        {
            Log.e(TAG, "Unexpected requestCode in onActivityResult: " + requestCode);
        }
    }

    /**
     * Попытка активации BLE. Последующие попытки ничего не меняют. При необходимости посылает запрос включения bluetooth
     * через startActivityForResult. Подхват результата нужно сделать через метод onActivityResult, который надо
     * вызвать в надлежащей деятельности.
     *
     * @param activity - Ссылка на текущую деятельность
     * @return True - активация завершилась успешно, BLE работоспосбное состояние (либо запрос заслан, либо bluetooth enabled)
     */
    public synchronized boolean activate(Activity activity)
    {
        // A running worker thread means activation already happened, so repeated calls return true
        // without subscribing again.
        if (mCommThread != null)
        {
            return true;
        }

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            return false;
        }

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null)
        {
            return false;
        }

        mBluetoothAdapter = bluetoothManager.getAdapter();

        // The worker thread starts only with an enabled adapter. waitForHandler runs before
        // subscribing because each subscription needs the thread's looper.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
        {
            mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mCommThread = new LooperThread();
            mCommThread.start();
            mCommThread.waitForHandler();

            // Every command, including the private retry message, is delivered on the worker
            // looper, so onNewMessage never runs concurrently with the re-posted GATT handlers.
            mMessageBus.subscribe(this, BleCmdConnect.class, mCommThread.getLooper());
            mMessageBus.subscribe(this, BleCmdDisconnect.class, mCommThread.getLooper());
            mMessageBus.subscribe(this, BleCmdStartScan.class, mCommThread.getLooper());
            mMessageBus.subscribe(this, BleCmdSendData.class, mCommThread.getLooper());
            mMessageBus.subscribe(this, BleRequestGetKnownDevices.class, mCommThread.getLooper());
            mMessageBus.subscribe(this, BleCmdResetCache.class, mCommThread.getLooper());
            mMessageBus.subscribe(this, BleCmdReTryConnect.class, mCommThread.getLooper());
        }
        else
        {
            // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Returns true even though nothing is running yet. The answer arrives through
            // onActivityResult, and activate has to run again with the adapter enabled before any
            // command is handled.
            activity.startActivityForResult(enableBtIntent, mEnableBleActivityResultCode);
        }

        return true;
    }

    /**
     * Разрушение класса при деактивации.
     */
    private void destroyOnDeactivate()
    {
        // Stops any scan and closes the connection, which emits disconnect and failed-send events.
        // It clears mBluetoothAdapter last, because deactivate waits for exactly that field to
        // become null.
        cancelScan();
        disconnect(mGatt);
        mLEScanner = null;
        mBluetoothAdapter = null;
    }

    /**
     * Деактивация. Отписывается от получения сообщений,
     * дезинициализирует адаптеры, завершает поток обработки диспетчера событий, закрывает соединение
     */
    public synchronized void deactivate()
    {
        // Unsubscribing first stops new commands from being queued onto the worker thread while it
        // shuts down.
        mMessageBus.unSubscribe(this, BleCmdConnect.class);
        mMessageBus.unSubscribe(this, BleCmdDisconnect.class);
        mMessageBus.unSubscribe(this, BleCmdStartScan.class);
        mMessageBus.unSubscribe(this, BleCmdSendData.class);
        mMessageBus.unSubscribe(this, BleRequestGetKnownDevices.class);
        mMessageBus.unSubscribe(this, BleCmdResetCache.class);
        mMessageBus.unSubscribe(this, BleCmdReTryConnect.class);

        if (mCommThread == null)
        {
            destroyOnDeactivate();
        }
        else
        {
            // Teardown runs on the worker thread when one exists, so it does not overlap a handler
            // that is still running.
            mCommThread.signalStop(this::destroyOnDeactivate);
        }

        // Busy-waits in 1 ms steps until destroyOnDeactivate has cleared the adapter, so
        // deactivate returns only after teardown has run.
        while (mBluetoothAdapter != null)
        {
            Utils.sleep(1);
        }

        mCommThread = null;
    }

    /**
     * Начинает сканирование для поиска новых устройств.
     *
     * @param timeLimitMs - Требуемое время работы сканирования.
     * @return True, если ble адаптер существует и сканирование не начато
     */
    private boolean scan(final long timeLimitMs)
    {
        // Refuses when there is no adapter or a scan is already running (mStartScanTimeMs is
        // non-zero); onNewMessage then answers with BleResponseScanDenied.
        if (mBluetoothAdapter != null && mStartScanTimeMs == 0)
        {
            // Проверяем включен ли GPS источник, без него не вернется ни одного результата
            final LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager counts as GPS disabled. The flag is only reported in
            // BleResponseScanStarted; the scan starts anyway.
            boolean disabledGPS = manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            if (mLEScanner == null)
            {
                mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
            }

            if (mLEScanner != null)
            {
                final ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();

                // An empty filter list reports every advertiser. Duplicates are removed later by
                // address in handleScanResult.
                List<ScanFilter> filters = new ArrayList<>();

                try
                {
                    mLEScanner.startScan(filters, settings, mScanCallback);
                    mStartScanTimeMs = System.currentTimeMillis();

                    // Polls every 100 ms on the worker thread instead of scheduling one delayed
                    // task. For a 5000 ms limit, the scan stops on the first tick at or after 5000
                    // ms elapsed, so it can run up to about one period late.
                    mScanTimer.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                mCommThread.runCode(() -> {
                                    if (System.currentTimeMillis() - mStartScanTimeMs >= timeLimitMs)
                                    {
                                        cancelScan();
                                    }
                                });
                            }
                            catch (NullPointerException npe)
                            {
                                Log.e(TAG, npe.getMessage(), npe);
                            }
                        }
                    }, TIMER_PERIOD_MS, TIMER_PERIOD_MS);

                    mMessageBus.send(new BleResponseScanStarted(disabledGPS));
                }
                catch (IllegalStateException ise)
                {
                    // If starting the scan throws, the scanner is stopped and fetched again, the
                    // scan is marked as not running, and completion is sent with the true flag.
                    // scan still returns true in this case.
                    Log.e(TAG, ise.getMessage(), ise);
                    try
                    {
                        mLEScanner.stopScan(mScanCallback);
                    }
                    catch (IllegalStateException stopIse)
                    {
                        Log.e(TAG, stopIse.getMessage(), stopIse);
                    }
                    mLEScanner = null;
                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                    mStartScanTimeMs = 0;
                    mMessageBus.send(new BleEventScanCompleted(true));
                }
            }
            else
            {
                // Without a scanner, the request is still accepted and immediately answered with a
                // completion carrying the true flag.
                Log.e(TAG, "No BLE scanner provided!!!");
                mStartScanTimeMs = 0;
                mMessageBus.send(new BleEventScanCompleted(true));
            }

            return true;
        }

        return false;
    }


    private void cancelScan()
    {
        // Cancelling the timer drops any pending scan-limit ticks before the scanner itself is
        // stopped.
        mScanTimer.cancel();
        mScanTimer.purge();
        mScanTimer = new Timer(TAG);
        // Completion is reported only when a scan was actually running, so calls from connect or
        // teardown with no active scan send nothing.
        boolean completeEarly = mStartScanTimeMs > 0;
        mStartScanTimeMs = 0;

        if (mLEScanner != null)
        {
            try
            {
                mLEScanner.stopScan(mScanCallback);
                if (completeEarly)
                {
                    mMessageBus.send(new BleEventScanCompleted(false/*далеко не факт, что мы что-нить нашли*/));
                }
            }
            catch (IllegalStateException ise)
            {
                // When stopScan throws, the scanner is fetched again from the adapter if one
                // exists, and completion is reported with the true flag instead of false.
                mLEScanner = null;
                if (mBluetoothAdapter != null)
                {
                    mLEScanner = mBluetoothAdapter.getBluetoothLeScanner();
                }
                Log.e(TAG, ise.getMessage(), ise);
                if (completeEarly)
                {
                    mMessageBus.send(new BleEventScanCompleted(true));
                }
            }
        }
    }

    /**
     * Calls the non-public refresh method of BluetoothGatt through reflection to drop cached
     * services. Any failure, such as the method not existing, is logged and ignored, and the
     * connection attempt goes on.
     */
    private void refreshDeviceCache(BluetoothGatt gatt)
    {
        try
        {
            Method localMethod = gatt.getClass().getMethod("refresh");
            if (localMethod != null)
            {
                localMethod.invoke(gatt);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "An exception occured while refreshing device", e);
        }
    }

    /**
     * Подключается к выбранному устройству.
     *
     * @param device - устройство.
     * @return - True, если попытка соединения начата.
     * Callback onConnectionStateChange назначается до, это событие вызовется позже.
     */
    private boolean connect(final BluetoothDevice device)
    {
        // A null device fails at once; tryConnect then reports BleResponseConnectDenied.
        if (device == null)
        {
            return false;
        }

        // Previously connected device.  Try to reconnect.
        if (mGatt != null)
        {
            // Only one link is kept. The previous gatt is closed first, which sends
            // BleEventDisconnectHappens for it and fails its queued messages.
            disconnect(mGatt);
        }

        cancelScan();

        // reinit variable so now we safe
        setState(State.IDLE);

        // autoConnect is false, so the stack tries a direct connection. The outcome arrives later
        // through onConnectionStateChange on the worker thread.
        mGatt = device.connectGatt(mContext, false, mBluetoothGattCallback);

        if (mGatt != null)
        {
            // Refresh the GATT cache for the new connection
            refreshDeviceCache(mGatt);
            mMessageBus.send(new BleResponseConnectTry(device.getAddress()));
        }

        return mGatt != null;
    }

    /**
     * Выключение соединения
     *
     * @param gatt Ссылка на объект gatt.
     */
    private void disconnect(BluetoothGatt gatt)
    {
        disconnect(gatt, false);
    }

    /**
     * Выключение соединения
     *
     * @param gatt Ссылка на объект gatt.
     * @param silent - если true событие BleEventDisconnectHappens не генерится
     */
    private void disconnect(BluetoothGatt gatt, boolean silent)
    {
        // The retry path passes silent=true, so intermediate failures do not reach subscribers as
        // disconnect events.
        if (gatt != null && !silent)
        {
            mMessageBus.send(new BleEventDisconnectHappens(gatt.getDevice().getAddress()));
        }

        // Stopping the connect-timeout timer here means no timeout event follows a disconnect.
        purgeConnectTimer();

        // Teardown always acts on mGatt; the gatt argument is only used for the address in the
        // disconnect event.
        if(mGatt != null)
        {
            if (mRxTxCharacteristic != null)
            {
                setCharacteristicNotifications(mGatt, mRxTxCharacteristic, false);
            }

            if (mFcCharacteristic != null)
            {
                setCharacteristicNotifications(mGatt, mFcCharacteristic, false);
            }

            mGatt.disconnect();
            mGatt.close();
        }

        // All per-connection state is reset, so the next connection starts in IDLE with no
        // characteristics and mIsReady false.
        mIsReady = false;
        setState(State.IDLE);
        mGatt = null;
        mRxTxCharacteristic = null;
        mFcCharacteristic = null;

        // Every queued message and the one in flight are failed with BleEventErrorSendData,
        // carrying the caller's original array and tracker id.
        while(mPostponedDataToSend.size() > 0)
        {
            DataToSend data2send = mPostponedDataToSend.poll();
            if (data2send != null)
            {
                mMessageBus.send(new BleEventErrorSendData(data2send.data.array(), data2send.trackerId));
            }
        }

        if (mCurrentSendingData != null)
        {
           mMessageBus.send(new BleEventErrorSendData(mCurrentSendingData.data.array(), mCurrentSendingData.trackerId));
           mCurrentSendingData = null;
        }
    }

    /**
     * BLE события оповещения
     * @param characteristic обновляемая характеристика
     * @param enabled = true - если подписываемся на уведомления об изменении, иначе - отписываемся
     */
    private boolean setCharacteristicNotifications(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, boolean enabled)
    {
        // Enabling takes two steps: the local setCharacteristicNotification call, then a write to
        // the matching descriptor on the device. A local failure returns false without touching
        // any descriptor.
        Log.d(TAG, "setCharacteristicNotifications: enable: " + enabled);

        // Enable local notifications
        boolean success = gatt.setCharacteristicNotification(characteristic, enabled);

        Log.d(TAG, "setCharacteristicNotifications: setCharacteristicNotification: " + success);

        if (!success)
        {
            return false;
        }

        // Enabled remote notifications
        success = false;

        for (final BluetoothGattDescriptor descript : characteristic.getDescriptors())
        {
            //Get the descriptor that enables notification on the server
            if (descript.getUuid().toString().contains("2902-"))
            {
                Utils.sleep(WAIT_BEFORE_RETRY_PERIOD_LONG_MS);

                Log.d(TAG, "onServicesDiscovered: descriptor: " + descript.getUuid());

                // Up to 100 writeDescriptor calls with 5 ms pauses after failures, so a stack that
                // keeps refusing costs about half a second per descriptor.
                int retryCount = 100;

                // NOTIFY is checked before INDICATE, so a characteristic that supports both is
                // configured for notifications.
                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                {
                    Log.d(TAG, "setCharacteristicNotifications: NOTIFY: setValue: " + descript.setValue(
                            enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));

                    success = false;
                    while (!success && retryCount > 0)
                    {
                        // Write the descriptor value to the Gatt server
                        success = gatt.writeDescriptor(descript);
                        retryCount--;
                        if (!success)
                        {
                            // error on write retries
                            Utils.sleep(5);
                        }
                    }
                    Log.d(TAG, "setCharacteristicNotifications: writeDescriptor: " + success);
                }
                else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
                {
                    Log.d(TAG, "setCharacteristicNotifications: INDICATE: setValue: " + descript.setValue(
                            enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));

                    success = false;
                    while (!success && retryCount > 0)
                    {
                        // Write the descriptor value to the Gatt server
                        success = gatt.writeDescriptor(descript);
                        retryCount--;
                        if (!success)
                        {
                            // error on write retries
                            Utils.sleep(5);
                        }
                    }
                    Log.d(TAG, "setCharacteristicNotifications: writeDescriptor: " + success);
                }
            }
        }

        // The result reflects the last matching descriptor write.
        return success;
    }

    /**
     * Создает описание устройства из результата сканирования и отправляет событие
     * о найденном устройстве, отсеивая дубликаты.
     *
     * @param sr - Результат сканирования
     */
    private void handleScanResult(ScanResult sr)
    {
        Log.i("ScanResult - Results", sr.toString());
        // Results without a scan record are dropped and not cached.
        if (sr.getScanRecord() == null)
        {
            Log.e(TAG, "No correct scan record !!!");
            return;
        }

        List<UUID> serviceUuids = new ArrayList<>();
        if (sr.getScanRecord().getServiceUuids() != null)
        {
            for (ParcelUuid serviceUuid : sr.getScanRecord().getServiceUuids())
            {
                serviceUuids.add(serviceUuid.getUuid());
            }
        }

        List<String> manufacturerData = new ArrayList<>();
        // Each manufacturer-specific data entry becomes one hex string of its bytes; the
        // manufacturer ids used as keys are not kept.
        for (int manufacturerDataIndex = 0; manufacturerDataIndex < sr.getScanRecord().getManufacturerSpecificData().size(); manufacturerDataIndex++)
        {
            String dataHex = Utils.byteArrayToHex(sr.getScanRecord().getManufacturerSpecificData().valueAt(manufacturerDataIndex));
            manufacturerData.add(dataHex);
        }

        // The advertised name is preferred, and the device's own name is used when the record has
        // none.
        BleEventScanFoundDevice bleEventScanFoundDevice = new BleEventScanFoundDevice(
                sr.getScanRecord().getDeviceName() == null ? sr.getDevice().getName() : sr.getScanRecord().getDeviceName(),
                sr.getDevice().getAddress(),
                sr.getDevice(),
                sr.getScanRecord().getAdvertiseFlags(),
                Utils.byteArrayToHex(sr.getScanRecord().getBytes()),
                serviceUuids,
                manufacturerData,
                sr.getRssi());

        // Only the first result per address is published and cached. Later results for the same
        // address, even with a new RSSI, are dropped until BleCmdResetCache clears the map.
        if (!mAlreadyFoundDevices.containsKey(sr.getDevice().getAddress()))
        {
            mMessageBus.send(bleEventScanFoundDevice);
            mAlreadyFoundDevices.put(sr.getDevice().getAddress(), bleEventScanFoundDevice.descriptor);
        }
    }

    /**
     * Posts discovery handling to the worker thread with an iteration number. Retries go through
     * here, so they queue behind other pending work instead of recursing.
     */
    private void onServicesDiscoveredExt(final BluetoothGatt gatt, final int status, final int iterationId)
    {
        if (mCommThread != null)
        {
            mCommThread.runCode(() -> handleOnServicesDiscovered(gatt, status, iterationId));
        }
    }

    private void handleOnConnectionChanged(final BluetoothGatt gatt, final int status, final int newState)
    {
        if (status == BluetoothGatt.GATT_SUCCESS)
        {
            // A GATT_SUCCESS status clears the retry context. After any successful state change,
            // later connection failures are reported instead of retried.
            mBleConnectTryDescriptor = null;

            switch (newState)
            {
                // Events for an address other than that of the current mGatt are ignored in every
                // branch.
                case BluetoothProfile.STATE_CONNECTED:
                    // Attempts to discover services after successful connection.
                    if (mGatt != null &&
                            mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
                    {
                        // A repeated connected event after the link is already ready is ignored.
                        if (!mIsReady)
                        {
                            mGatt = gatt;
                            mMessageBus.send(new BleEventConnectSuccess(gatt.getDevice().getAddress()));
                            // Waits 200 ms after connecting, then calls discoverServices up to 7
                            // times with 100 ms between failures. All of this blocks the worker
                            // thread.
                            Utils.sleep(WAIT_BEFORE_RETRY_PERIOD_LONG_MS);

                            int triesRemain = MAX_TIMES_TRY;
                            boolean discovered = false;

                            while (triesRemain-- > 0)
                            {
                                if (mGatt.discoverServices())
                                {
                                    discovered = true;
                                    triesRemain = 0;
                                }
                                else
                                {
                                    Utils.sleep(TIMER_PERIOD_MS);
                                }
                            }

                            // If discovery could not even be started, the link is closed with a
                            // normal disconnect event.
                            if (!discovered)
                            {
                                Log.e(TAG, "Unable to discover services");
                                disconnect(gatt);
                            }
                        }
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    if (mGatt != null &&
                            mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
                    {
                        disconnect(gatt);
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (newState)
            {
                // A connected state with an error status is only reported as a connection error
                // with the true flag; the link and the state machine are left unchanged.
                case BluetoothProfile.STATE_CONNECTED:
                    if (mGatt != null &&
                            mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
                    {
                        mMessageBus.send(new BleEventConnectionError(gatt.getDevice().getAddress(), true));
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    if (mGatt != null &&
                            mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
                    {
                        // counter starts at 0 and grows by one per failed attempt, so with
                        // MAX_TIMES_TRY 7 the device gets the first attempt plus 7 retries. The
                        // failure after that, or any failure with no retry context, sends
                        // BleEventConnectionError and clears the context.
                        if (mBleConnectTryDescriptor == null || mBleConnectTryDescriptor.counter >= MAX_TIMES_TRY)
                        {
                            // major problems
                            mMessageBus.send(new BleEventConnectionError(gatt.getDevice().getAddress(), false));
                            mBleConnectTryDescriptor = null;
                        }

                        // A retry closes the link silently, waits 200 ms on the worker thread, and
                        // posts BleCmdReTryConnect through the bus. The new attempt therefore runs
                        // as a separate message after this handler returns.
                        if (mBleConnectTryDescriptor != null && mBleConnectTryDescriptor.counter < MAX_TIMES_TRY)
                        {
                            mBleConnectTryDescriptor.counter++;
                            disconnect(gatt, true);
                            Utils.sleep(WAIT_BEFORE_RETRY_PERIOD_LONG_MS);
                            mMessageBus.send(new BleCmdReTryConnect());
                        }
                        else
                        {
                            // With no retry left, the link is closed with a normal disconnect
                            // event.
                            disconnect(gatt);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleOnServicesDiscovered(BluetoothGatt gatt, int status, int iterationId)
    {
        // Retried iterations wait 200 ms first, giving the stack time before the characteristics
        // are set up again.
        if (iterationId > 0)
        {
            Utils.sleep(WAIT_BEFORE_RETRY_PERIOD_LONG_MS);
        }

        Log.w(TAG, "onServicesDiscovered, status = " + status + " on device " + gatt.getDevice().getAddress());

        if (mGatt != null &&
                mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
        {
            // Discovery results that arrive after the link is ready are ignored, so the
            // characteristics are not reconfigured.
            if (!mIsReady)
            {
                mGatt = gatt;

                if (status == BluetoothGatt.GATT_SUCCESS)
                {
                    Log.w(TAG, "Services list:");

                    boolean discoveredService = false;

                    for (BluetoothGattService sr : gatt.getServices())
                    {
                        Log.w(TAG, sr.getUuid().toString());
                        if (sr.getUuid().equals(mDesiredServiceId))
                        {
                            discoveredService = true;
                            Log.w(TAG, "Found desired service: " + sr.getUuid().toString());
                            boolean success1 = false;
                            boolean success2 = false;

                            // Both matching characteristics get notifications enabled.
                            // mRxTxCharacteristic is assigned before its setup and
                            // mFcCharacteristic after it.
                            for (BluetoothGattCharacteristic ch : sr.getCharacteristics())
                            {
                                if (ch.getUuid().equals(mRxTxCharacteristicId))
                                {
                                    mRxTxCharacteristic = ch;
                                    success1 = setCharacteristicNotifications(gatt, ch, true);
                                }
                                if (ch.getUuid().equals(mFcCharacteristicId))
                                {
                                    success2 = setCharacteristicNotifications(gatt, ch, true);
                                    mFcCharacteristic = ch;
                                }

                                Log.w(TAG, "Found characteristic: " + ch.getUuid().toString());
                            }

                            if (!success1)
                            {
                                Log.e(TAG, "Didn't found Rx Tx characteristic...");
                            }
                            if (!success2)
                            {
                                Log.e(TAG, "Didn't found Fc characteristic...");
                            }

                            // Readiness needs both setups to succeed. The state is reset to IDLE,
                            // RDY is written to FC so the device knows data can be exchanged, and
                            // then subscribers get BleEventReadyToCommunicate.
                            if (success1 && success2)
                            {
                                mIsReady = true;
                                setState(State.IDLE);
                                sendReady();
                                mMessageBus.send(new BleEventReadyToCommunicate(gatt.getDevice()));
                            }
                            else
                            {
                                // A failed setup is retried by posting the handler again with the
                                // next iteration. Iterations 0 to 7 run, so 8 setups are tried
                                // before BleEventUnexpectedDesiredService and a disconnect.
                                if (MAX_TIMES_TRY > iterationId)
                                {
                                    onServicesDiscoveredExt(gatt, status, iterationId + 1);
                                    Log.e(TAG, "Desired service has wrong characteristics, repeat try connect ...");
                                }
                                else
                                {
                                    mMessageBus.send(new BleEventUnexpectedDesiredService(gatt.getDevice(), success1, success2));
                                    Log.e(TAG, "Desired service has wrong characteristics, disconnecting...");
                                    disconnect(gatt);
                                }
                            }

                            // Only the first service with the desired UUID is examined.
                            break;
                        }
                    }

                    // Without the desired service the device cannot be used, so subscribers are
                    // told and the link is closed.
                    if (!discoveredService)
                    {
                        Log.e(TAG, "Didn't found desired service...  disconnecting");
                        mMessageBus.send(new BleEventNoDesiredService(gatt.getDevice()));
                        disconnect(gatt);
                    }
                }
                else
                {
                    Log.e(TAG, "Error on services discovered... disconnecting");
                    disconnect(gatt);
                }
            }
        }
    }

    /**
     * Successful reads are routed exactly like notifications, while a failed read drops the link.
     */
    private void handleOnCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
    {
        Log.w(TAG, "onCharacteristicRead: " + characteristic.getUuid().toString() +
                " with status = " + status + ", value = " + Utils.byteArrayToHex(characteristic.getValue())
                + " on device " + gatt.getDevice().getAddress());

        if ((mGatt != null) && mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
        {
            mGatt = gatt;
            if (status == BluetoothGatt.GATT_SUCCESS)
            {
                if (characteristic.getUuid().equals(mRxTxCharacteristicId))
                {
                    handleNewRxTxCharValue(characteristic.getValue());
                }
                else if (characteristic.getUuid().equals(mFcCharacteristicId))
                {
                    handleNewFcCharValue(characteristic.getValue());
                }
            }
            else
            {
                Log.e(TAG, "Error onCharacteristicRead... disconnecting");
                disconnect(gatt);
            }
        }
    }

    /**
     * Writes are only logged. The protocol advances on FC notifications from the device, not on
     * write confirmations.
     */
    private void handleOnCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status)
    {
        Log.w(TAG, "onCharacteristicWrite: " + characteristic.getUuid().toString() +
                " with status = " + status + ", value = " + Utils.byteArrayToHex(characteristic.getValue())
                + " on device " + gatt.getDevice().getAddress());
    }

    private void handleOnCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
    {
        Log.w(TAG, "onCharacteristicChanged: " + characteristic.getUuid().toString() + " to value: "
                + Utils.byteArrayToHex(characteristic.getValue()) + " on device " + gatt.getDevice().getAddress());

        // Changes are routed by characteristic UUID; values from any other characteristic are
        // ignored.
        if (mGatt != null && mGatt.getDevice().getAddress().equals(gatt.getDevice().getAddress()))
        {
            if (characteristic.getUuid().equals(mRxTxCharacteristicId))
            {
                handleNewRxTxCharValue(characteristic.getValue());
            }
            else if (characteristic.getUuid().equals(mFcCharacteristicId))
            {
                handleNewFcCharValue(characteristic.getValue());
            }
        }
    }

    /**
     * Handles a message left in mCurrentSendingData after partial transmission. Once trySendCount
     * reaches MAX_TIMES_TRY it is failed and dropped; otherwise it is rewound to byte 0 and
     * charged one more attempt. A message still at position 0 is left untouched.
     */
    private void processUnexpectedStateDuringSend()
    {
        if (mCurrentSendingData != null && mCurrentSendingData.data.position() > 0 && mCurrentSendingData.trySendCount >= MAX_TIMES_TRY)
        {
            Log.e(TAG, "Found mCurrentSendingData with data, but state is idle !!!");
            mMessageBus.send(new BleEventErrorSendData(mCurrentSendingData.data.array(), mCurrentSendingData.trackerId));
            mCurrentSendingData = null;
        }
        else if (mCurrentSendingData != null && mCurrentSendingData.data.position() > 0)
        {
            mCurrentSendingData.data.rewind();
            mCurrentSendingData.trySendCount++;
        }
    }

    // Удаленное устройство сообщило о готовности к обмену во время отправки данных
    private void handleRemoteReadyOnSendSate()
    {
        // A remote RDY during SEND_DATA restarts the current message from the head of the queue.
        // For example, a message with trySendCount 1 and 128 bytes sent is rewound to count 2,
        // then polled again at count 3.
        switch (mCurrentState)
        {
            case SEND_DATA:
            {
                setState(State.IDLE);
                processUnexpectedStateDuringSend();

                // If the message was dropped for too many attempts, nothing is re-queued and the
                // next queued message starts.
                if (mCurrentSendingData != null)
                {
                    mPostponedDataToSend.addFirst(mCurrentSendingData); // вспоминаем, что последнее сообщение требуется повторить
                    mCurrentSendingData = null;
                }

                handleNextDataToSend();
                break;
            }
            case IDLE:
            case RECEIVE_DATA:
                break;
        }
    }

    private void handleNextDataToSend()
    {
        // A transfer starts only from IDLE. In SEND_DATA or RECEIVE_DATA the call is only logged,
        // and the message waits in the queue until a handler returns to IDLE and calls this again.
        switch (mCurrentState)
        {
            case IDLE:
            {
                processUnexpectedStateDuringSend();

                // Each poll charges one attempt, so a fresh message goes from 0 to 1. A message
                // above MAX_TIMES_TRY is failed and the next one is tried, so the loop ends with a
                // message to send or an empty queue.
                while (mCurrentSendingData == null && mPostponedDataToSend.size() > 0)
                {
                    mCurrentSendingData = mPostponedDataToSend.poll();

                    if (mCurrentSendingData != null)
                    {
                        mCurrentSendingData.trySendCount++;
                        if (mCurrentSendingData.trySendCount > MAX_TIMES_TRY)
                        {
                            Log.e(TAG, "Too mach tries to send data, skipping");
                            mMessageBus.send(new BleEventErrorSendData(mCurrentSendingData.data.array(), mCurrentSendingData.trackerId));
                            mCurrentSendingData = null;
                        }
                        else
                        {
                            mCurrentSendingData.data.rewind();
                        }
                    }
                }

                if (mCurrentSendingData != null)
                {
                    // The transfer opens with a TX frame carrying the whole length. No payload is
                    // written until the device replies with RX.
                    setState(State.SEND_DATA);
                    sendTx((short) mCurrentSendingData.data.limit());
                }

                break;
            }
            default:
                Log.e(TAG, "Unexpected case in handleNextDataToSend(), state = " + mCurrentState);
                break;
        }
    }

    private void handleNewRxTxCharValue(byte[] value)
    {
        // Payload chunks are accepted only in RECEIVE_DATA and only if they fit in the announced
        // size; each accepted chunk is acknowledged with RX and the running total. For example, TX
        // 200 followed by chunks of 128 and 72 bytes gives RX 128 and RX 200; a further 10-byte
        // chunk would not fit.
        switch (mCurrentState)
        {
            case RECEIVE_DATA:

                if (mReceiveData != null && (mReceiveData.limit() - mReceiveData.position()) >= value.length)
                {
                    Log.i(TAG, "Received new data portion, size = " + value.length + ", binary: " + Utils.byteArrayToHex(value));
                    mReceiveData.put(value);
                    sendRx((short) mReceiveData.position());
                }
                else
                {
                    // A chunk that does not fit, or a missing buffer, aborts the reception.
                    // Partial data is reported, ERR is written, the buffer is dropped, and the
                    // state goes back to IDLE.
                    Log.e(TAG, "Shit happens on receive data. mReceiveData = " + mReceiveData +
                    ", limit = " + (mReceiveData == null ? 0 : mReceiveData.limit()) +
                    ", position = " + (mReceiveData == null ? 0 : mReceiveData.position()) +
                    ", data length = " + value.length);
                    handleErrorReceiveData(mReceiveData != null ? mReceiveData.limit() : 0);
                    sendErr();
                    mReceiveData = null;
                    setState(State.IDLE);
                }
                break;
            default:
                Log.e(TAG, "Unexpected receive data in state: " + mCurrentState + ", ignoring, data size is " + value.length);
                break;
        }
    }

    private void handleNewFcCharValue(byte[] value)
    {
        printFcStateUpdate(value);

        // An empty FC value is treated as a protocol error in every state. ERR is written, and any
        // partial reception is reported and discarded.
        if (value.length <= 0)
        {
            Log.e(TAG, "Zero command received in state: " + mCurrentState);

            sendErr();
            handleErrorReceiveData(mReceiveData != null ? mReceiveData.limit() : 0);
            mReceiveData = null;
            setState(State.IDLE);
            return;
        }

        switch (mCurrentState)
        {
            case IDLE:
            {
                switch (value[0])
                {
                    case CMD_RX:
                        Log.e(TAG, "Unexpected cmd " + cmdCodeToStr(value[0]) + " in state " + mCurrentState + ", ignoring...");
                        break;
                    // In IDLE a remote ERR is answered with ERR, and the state is not changed.
                    case CMD_ERR:
                        Log.e(TAG, "Reply error-error, state: " + mCurrentState);
                        sendErr();
                        break;
                    case CMD_TX:
                    {
                        // Из состояния Idle переходим в приемку данных от удаленного устройства
                        handleSwitchToReceiveData(value);
                        break;
                    }
                    // In IDLE a remote RDY is the cue to start the next queued message.
                    case CMD_RDY:
                        handleNextDataToSend();
                        break;
                    case CMD_END:
                        Log.e(TAG, "Unexpected cmd " + cmdCodeToStr(value[0]) + " in state " + mCurrentState + ", ignoring...");
                        break;
                    default:
                        Log.e(TAG, "Unexpected cmd code, state " + mCurrentState + ", data " + Utils.byteArrayToHex(value) + ", cmd code " + cmdCodeToStr(value[0]));
                        break;
                }
                break;
            }
            case RECEIVE_DATA:
            {
                switch (value[0])
                {
                    case CMD_TX:
                        Log.e(TAG, "Unexpected cmd " + cmdCodeToStr(value[0]) + " in state " + mCurrentState + ", ignoring...");
                        Log.e(TAG, "isReceivedDataCompleted(): " + isReceivedDataCompleted());
                        break;
                    case CMD_RX:
                    {
                        // A repeated RX request is answered with the count received so far, or 0
                        // when there is no buffer.
                        sendRx((short) ((mReceiveData != null) ? mReceiveData.position() : 0));
                        break;
                    }
                    // The device aborted its transmission: the received prefix is reported, RDY is
                    // written, and queued outgoing data resumes.
                    case CMD_ERR:
                    {
                        if (mReceiveData != null)
                        {
                            handleErrorReceiveData(mReceiveData.limit());
                        }
                        mReceiveData = null;
                        sendReady();
                        setState(State.IDLE);
                        handleNextDataToSend();
                        break;
                    }
                    case CMD_END:
                    {
                        // END delivers the message only when exactly the announced number of bytes
                        // arrived. The device gets RDY on success and ERR otherwise, and sending
                        // resumes in both cases.
                        if (handleEndReceiveData())
                        {
                            sendReady();
                        }
                        else
                        {
                            Log.e(TAG, "Send error because of handle end data received failed");
                            sendErr();
                        }

                        setState(State.IDLE);
                        handleNextDataToSend();
                        break;
                    }
                    case CMD_RDY:
                        Log.e(TAG, "Unexpected cmd " + cmdCodeToStr(value[0]) + " in state " + mCurrentState + ", ignoring...");
                        break;
                    default:
                        Log.e(TAG, "Unexpected cmd code in " + mCurrentState + " state, data: " + Utils.byteArrayToHex(value));
                        break;
                }
                break;
            }
            case SEND_DATA:
            {
                switch (value[0])
                {
                    // A remote TX during our own send takes priority: reception starts and the
                    // unfinished outgoing message is put back at the head of the queue.
                    case CMD_TX:
                    {
                        // Удаленное устройство начинает передачу данных, переходим в прием
                        handleSwitchToReceiveData(value);
                        break;
                    }
                    case CMD_END:
                        Log.e(TAG, "Unexpected cmd " + value[0] + " in state " + mCurrentState + ", ignoring...");
                        break;
                    case CMD_RDY:
                        // A remote RDY here means the device is idle again while we still believe
                        // we are sending.
                        handleRemoteReadyOnSendSate();
                        break;
                    case CMD_RX:
                    {
                        // An RX frame reports how many bytes of our message the device holds. For
                        // a 300-byte message: RX 0 sends 128 bytes, RX 128 sends 128, RX 256 sends
                        // 44, and RX 300 counts as success.
                        if (mCurrentSendingData != null && value.length >= SIZED_CMD_LENGTH_BYTES)
                        {
                            ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                            byteBuffer.order(ByteOrder.BIG_ENDIAN);
                            byteBuffer.position(1);
                            short maxPacketSize = byteBuffer.getShort();

                            // A count at or above the total length finishes the message: the
                            // success event is sent, END is written, and the next message starts.
                            if (maxPacketSize >= mCurrentSendingData.data.limit())
                            {
                                // success
                                Log.i(TAG, "It seems binary data send success..., size = " + maxPacketSize);
                                mMessageBus.send(new BleEventSuccessSendData(mCurrentSendingData.data.array(), mCurrentSendingData.trackerId));
                                mCurrentSendingData = null;
                                sendEnd();
                                setState(State.IDLE);
                                handleNextDataToSend();
                            }
                            else if (mCurrentSendingData.data.position() == maxPacketSize)
                            {
                                // отправим следующие данные, если, конечно, это разрешается удаленным клиентом
                                short sendBytes = (short) Math.min(MAX_BLE_DATA_PORTION_BYTES, mCurrentSendingData.data.remaining());

                                // The next chunk is written only when the reported count equals
                                // the bytes written so far, so it continues from the device's
                                // position; Math.min caps it at 128 bytes or the remainder.
                                Log.i(TAG, "Prepare to send data portion with offset " + maxPacketSize + " and size " + sendBytes);
                                byte[] sendBytesArray = new byte[sendBytes];
                                mCurrentSendingData.data.get(sendBytesArray, 0, sendBytes);
                                sendData(sendBytesArray);
                            }
                            else
                            {
                                // Any other count, for example the device reporting 128 while 256
                                // bytes were written, is logged and ignored.
                                Log.w(TAG, "Data to send position == " + mCurrentSendingData.data.position() +
                                    ", server reports send count == " + maxPacketSize);
                                Log.w(TAG, "Event handling skipped...");
                            }
                        }
                        else
                        {
                            // RX with no message in flight, or a frame shorter than 3 bytes, is
                            // answered with ERR and the state returns to IDLE. A message in flight
                            // stays in mCurrentSendingData for processUnexpectedStateDuringSend to
                            // handle.
                            Log.e(TAG, "No data to send now or RX message length < " + SIZED_CMD_LENGTH_BYTES);
                            sendErr();
                            setState(State.IDLE);
                        }
                        break;
                    }
                    case CMD_ERR:
                    {
                        // Each ERR round costs two attempts, one here and one at the next poll, so
                        // a fresh message is sent at counts 1, 3, 5 and 7 and is dropped at the
                        // fifth poll. Resending waits until handleNextDataToSend next runs.
                        Log.e(TAG, "Reply error-error, state: " + mCurrentState);
                        sendErr();
                        if (mCurrentSendingData != null)
                        {
                            mCurrentSendingData.trySendCount++; // дополнительно штрафанем
                            mCurrentSendingData.data.rewind();
                            mPostponedDataToSend.addFirst(mCurrentSendingData);
                            mCurrentSendingData = null;
                            setState(State.IDLE);
                        }
                        break;
                    }
                    default:
                        Log.e(TAG, "Unexpected cmd code: " + value[0] + " in state " + mCurrentState + ", ignoring");
                        break;
                }
                break;
            }
            default:
                Log.e(TAG, "Unhandled CALL  handleNewFcCharValue in " + mCurrentState + " state, data: " + Utils.byteArrayToHex(value));
                break;
        }
    }

    private void handleErrorReceiveData(int expectedSize)
    {
        // Reports only when at least one byte arrived. The event carries a copy of the received
        // prefix and the size the device announced.
        if (mReceiveData != null && mReceiveData.position() > 0)
        {
            int dataSize = mReceiveData.position();
            byte[] errData = new byte[dataSize];
            mReceiveData.rewind();
            mReceiveData.get(errData, 0, errData.length);
            mMessageBus.send(new BleEventErrorReceiveData(errData, expectedSize));
        }
    }

    private boolean isReceivedDataCompleted()
    {
        // Complete means the buffer is exactly full, so a zero-size transfer is complete as soon
        // as it starts.
        return mReceiveData != null && mReceiveData.position() == mReceiveData.limit();
    }

    private boolean handleEndReceiveData()
    {
        // Publishes a copy of a complete message or reports a partial one; the buffer is dropped
        // in both cases.
        boolean dataOk = isReceivedDataCompleted();

        if (dataOk)
        {
            byte[] okData = new byte[mReceiveData.limit()];
            mReceiveData.rewind();
            mReceiveData.get(okData, 0, okData.length);
            mMessageBus.send(new BleEventReceivedData(okData));
            mReceiveData = null;
        }
        else
        {
            handleErrorReceiveData(mReceiveData != null ? mReceiveData.limit() : 0);
            mReceiveData = null;
        }

        return dataOk;
    }

    private void handleSwitchToReceiveData(byte[] value)
    {
        // Frames shorter than 3 bytes, or frames announcing a negative size (a count of 32768 or
        // more read as a signed short), get ERR and change no state.
        if (value.length < SIZED_CMD_LENGTH_BYTES)
        {
            Log.e(TAG, "Received TX command has unexpected size: " + value.length);
            sendErr();
        }
        else
        {
            ByteBuffer byteBuffer = ByteBuffer.wrap(value);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.position(1);
            // Remote device is about to send data, get its size
            short maxPacketSize = byteBuffer.getShort();

            if (maxPacketSize < 0)
            {
                Log.e(TAG, "Received TX command has unexpected data size: " + maxPacketSize);
                sendErr();
                return;
            }

            // A reception that is still open is finished first: it is delivered if complete,
            // otherwise reported as failed.
            if (mReceiveData != null)
            {
                handleEndReceiveData();
            }

            mReceiveData = ByteBuffer.allocate(maxPacketSize);
            mReceiveData.order(ByteOrder.BIG_ENDIAN);
            mReceiveData.rewind();
            // The state switches first, then RX 0 is written so the device starts sending from
            // offset 0.
            setState(State.RECEIVE_DATA);

            sendRx((short) 0);

            // An interrupted outgoing message is rewound and put at the head of the queue. No
            // attempt is charged here; the next poll charges one.
            if (mCurrentSendingData != null)
            {
                mCurrentSendingData.data.rewind();
                mPostponedDataToSend.addFirst(mCurrentSendingData);
                mCurrentSendingData = null;
            }
        }
    }

    /**
     * Пытается записать данные
     *
     * @param c характеристика для записи
     * @param data записываемые данные
     * @param retryMax - максимально число попыток записи
     * @return True, если запись удалась
     */
    private boolean tryWriteCharacteristic(BluetoothGattCharacteristic c, byte[] data, int retryMax)
    {
        // Sets the value, then calls writeCharacteristic until it returns true or retryMax calls
        // have been made, sleeping 150 ms after each failed call. With retryMax 7, a stack that
        // never accepts costs 7 calls and 1050 ms of blocking.
        int i = 0;

        if (c.setValue(data))
        {
            boolean notWrited = false;

            int retryCont = 0;

            do
            {
                // notWrited holds the writeCharacteristic result, which is true when the write was
                // started.
                notWrited = mGatt.writeCharacteristic(c);

                if (!notWrited)
                {
                    Utils.sleep(WAIT_BEFORE_RETRY_PERIOD_SHORT_MS);
                }
            }
            while (!notWrited && ++retryCont < retryMax);

            if (!notWrited)
            {
                Log.e(TAG, "Error during writing characteristic (retry write limit (" + retryMax + ") exceeded), abort connection");
            }

            return notWrited;
        }
        else
        {
            // error on write retries
            Log.e(TAG, "Error during writing characteristic (setValue failed), abort connection");
        }

        // When setValue fails, no write is tried and i is still 0, so false is returned.
        return i != 0;
    }

    /**
     * Отправляет данные.
     *
     * @param data байтовые данные
     */
    private void sendData(byte[] data)
    {
        // Payload writes get a single attempt, and a failure is only logged; unlike the FC command
        // helpers, the connection is kept.
        if (mRxTxCharacteristic != null && mGatt != null)
        {
            Log.i(TAG, "Try to send DATA, size " + data.length);

            if (!tryWriteCharacteristic(mRxTxCharacteristic, data, 1))
            {
                Log.w(TAG, "Write data to FIFO failed...");
            }
        }
    }

    /**
     * Отправляет команду RX.
     *
     * @param byteCount - число уже полученных байт
     */
    private void sendRx(short byteCount)
    {
        // The frame is 3 bytes: CMD_RX, then the count big-endian, so 300 gives 02 01 2C. A write
        // that fails 7 times drops the connection.
        if (mFcCharacteristic != null && mGatt != null)
        {
            Log.i(TAG, "Try to send RX with data size " + byteCount);

            ByteBuffer arrayToSend = ByteBuffer.allocate(SIZED_CMD_LENGTH_BYTES);
            arrayToSend.order(ByteOrder.BIG_ENDIAN);
            arrayToSend.put(CMD_RX);
            arrayToSend.putShort(byteCount);

            if (!tryWriteCharacteristic(mFcCharacteristic, arrayToSend.array(), 7))
            {
                disconnect(mGatt);
            }
        }
    }

    private void sendTx(short byteCount)
    {
        // Same layout as RX with the TX code, so a 300-byte message is announced as 01 01 2C. A
        // write that fails 7 times drops the connection.
        if (mFcCharacteristic != null && mGatt != null)
        {
            Log.i(TAG, "Try to send TX with data size " + byteCount);

            ByteBuffer arrayToSend = ByteBuffer.allocate(SIZED_CMD_LENGTH_BYTES);
            arrayToSend.order(ByteOrder.BIG_ENDIAN);
            arrayToSend.put(CMD_TX);
            arrayToSend.putShort(byteCount);

            if (!tryWriteCharacteristic(mFcCharacteristic, arrayToSend.array(), 7))
            {
                disconnect(mGatt);
            }
        }
    }

    private void sendReady()
    {
        // RDY is one byte. If 7 write calls fail, the connection is closed, which emits the
        // disconnect event and fails all pending messages.
        if (mFcCharacteristic != null && mGatt != null)
        {
            Log.i(TAG, "Try to send RDY");

            if (!tryWriteCharacteristic(mFcCharacteristic, new byte[]{CMD_RDY}, 7))
            {
                disconnect(mGatt);
            }
        }
    }

    private void sendErr()
    {
        // ERR is one byte, with the same 7-call limit and disconnect on failure as RDY.
        if (mFcCharacteristic != null && mGatt != null)
        {
            Log.i(TAG, "Try to send ERR");

            if (!tryWriteCharacteristic(mFcCharacteristic, new byte[]{CMD_ERR}, 7))
            {
                disconnect(mGatt);
            }
        }
    }

    private void sendEnd()
    {
        // END is one byte and is written only after a message was fully acknowledged; a failed
        // write disconnects.
        if (mFcCharacteristic != null && mGatt != null)
        {
            Log.i(TAG, "Try to send END");

            if (!tryWriteCharacteristic(mFcCharacteristic, new byte[]{CMD_END}, 7))
            {
                disconnect(mGatt);
            }
        }
    }

    private void setState(State newState)
    {
        // Only changes the field and logs. No transition is checked here; each caller decides
        // which change is valid.
        if (newState == mCurrentState)
        {
            Log.w(TAG, "Called setState without actual change state, state is " + mCurrentState);
        }
        else
        {
            Log.w(TAG, "Switch state from " + mCurrentState +
                    " to " + newState + " mPostponedDataToSend size = " + mPostponedDataToSend.size());
            mCurrentState = newState;
        }
    }

    private void printFcStateUpdate(final byte[] value)
    {
        // Logging only. The RX and TX counts are decoded just for the log, and no state changes
        // here.
        if (value.length > 0)
        {
            switch (value[0])
            {
                case CMD_RDY:
                    Log.i(TAG, "Received FC update ==>> RDY");
                    break;
                case CMD_ERR:
                    Log.i(TAG, "Received FC update ==>> ERR");
                    break;
                case CMD_RX:
                {
                    if (value.length < SIZED_CMD_LENGTH_BYTES)
                    {
                        Log.e(TAG, "Received RX fc message has unexpected size: " + value.length);
                    }
                    else
                    {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                        byteBuffer.order(ByteOrder.BIG_ENDIAN);
                        byteBuffer.position(1);
                        Log.i(TAG, "Received FC update ==>> RX " +  byteBuffer.getShort());
                    }
                    break;
                }
                case CMD_TX:
                {
                    if (value.length < SIZED_CMD_LENGTH_BYTES)
                    {
                        Log.e(TAG, "Received TX fc message has unexpected size: " + value.length);
                    }
                    else
                    {
                        ByteBuffer byteBuffer = ByteBuffer.wrap(value);
                        byteBuffer.order(ByteOrder.BIG_ENDIAN);
                        byteBuffer.position(1);
                        Log.i(TAG, "Received FC update ==>> TX " +  byteBuffer.getShort());
                    }
                    break;
                }
                case CMD_END:
                    Log.i(TAG, "Received FC update ==>> END");
                    break;
                default:
                    Log.e(TAG, "Received unexpected Fc data, data[0] == " + value[0]);
                    break;
            }
        }
    }

    private void purgeConnectTimer()
    {
        // Cancels the connection-timeout timer and forgets it; with no timer, it does nothing.
        if (mConnectTimer != null)
        {
            mConnectTimer.cancel();
            mConnectTimer.purge();
            mConnectTimer = null;
        }
    }

    private void tryConnect(final BleCmdConnect cmd, final BleDeviceDescriptor descriptor)
    {
        // Starts one connection attempt with a repeating timeout timer. Every mConnectionTimeoutMs
        // the worker thread checks whether this attempt is still the latest and not yet ready. The
        // first such tick sends BleEventTimeoutHappens, disconnects, and clears the retry context
        // so no further retry follows.
        Log.i(TAG, "Try connect to BLE device " + descriptor.deviceAddress);

        // The session id is bumped before connecting, so even a failed attempt invalidates ticks
        // from the previous timer.
        mConnectSessionId++;

        if (connect(descriptor.device))
        {
            final int connectSessionId = mConnectSessionId; // защита от гонки таймера

            // The previous timer is cancelled before a new one is created. Once the link is ready,
            // ticks pass without action until disconnect purges the timer.
            purgeConnectTimer();
            mConnectTimer = new Timer(TAG);
            mConnectTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        mCommThread.runCode(() -> {
                            if (!mIsReady && connectSessionId == mConnectSessionId)
                            {
                                purgeConnectTimer();
                                Log.e(TAG, "Connection with " + descriptor.deviceAddress + " timeout happens. Disconnecting");
                                mMessageBus.send(new BleEventTimeoutHappens());
                                disconnect(mGatt);
                                mBleConnectTryDescriptor = null;
                            }
                        });
                    }
                    catch (NullPointerException npe)
                    {
                        Log.e(TAG, npe.getMessage(), npe);
                    }
                }
            }, mConnectionTimeoutMs, mConnectionTimeoutMs);
        }
        else
        {
            // A connect that could not start is not retried; the context is cleared and the
            // command is answered as denied.
            mBleConnectTryDescriptor = null;
            mMessageBus.send(new BleResponseConnectDenied(cmd.deviceAddress));
        }
    }

    @Override
    public void onNewMessage(IBusMessage busMessage)
    {
        if (busMessage instanceof BleCmdResetCache)
        {
            // A running scan is stopped before the cache is cleared, so the next scan reports
            // every device again.
            if (mStartScanTimeMs > 0)
            {
                cancelScan();
            }
            mAlreadyFoundDevices.clear();
        }
        else if (busMessage instanceof BleCmdStartScan)
        {
            boolean scanStarted = scan(((BleCmdStartScan) busMessage).timeLimitMs);

            if (!scanStarted)
            {
                mMessageBus.send(new BleResponseScanDenied());
            }
        }
        else if (busMessage instanceof BleCmdConnect)
        {
            BleCmdConnect bleCmdConnect = (BleCmdConnect) busMessage;
            // Connecting needs a device seen by a scan since the last cache reset; unknown
            // addresses get BleResponseConnectNoSuchDevice.
            BleDeviceDescriptor descriptor = mAlreadyFoundDevices.get(bleCmdConnect.deviceAddress);

            if (descriptor == null)
            {
                mMessageBus.send(new BleResponseConnectNoSuchDevice(bleCmdConnect.deviceAddress));
            }
            else
            {
                // A fresh retry context with counter 0 replaces any previous one.
                mBleConnectTryDescriptor = new BleConnectTryDescriptor(bleCmdConnect, descriptor);
                tryConnect(bleCmdConnect, descriptor);
            }
        }
        else if (busMessage instanceof BleCmdReTryConnect)
        {
            // Ignored if the context was cleared in the meantime, for example by BleCmdDisconnect
            // or a timeout.
            if (mBleConnectTryDescriptor != null)
            {
                Log.e(TAG, "Desired device connection failed, repeat try connect ...");
                tryConnect(mBleConnectTryDescriptor.cmd, mBleConnectTryDescriptor.descriptor);
            }
        }
        else if (busMessage instanceof BleCmdDisconnect)
        {
            // The retry context is cleared before teardown, so this connection is not attempted
            // again.
            mBleConnectTryDescriptor = null;
            disconnect(mGatt);
        }
        else if (busMessage instanceof BleCmdSendData)
        {
            final BleCmdSendData bleCmdSendData = (BleCmdSendData) busMessage;

            // Messages are queued only while the link is ready; otherwise they fail at once.
            // handleNextDataToSend starts the message immediately when IDLE, otherwise it waits in
            // the queue.
            if (mIsReady)
            {
                mPostponedDataToSend.offer(new DataToSend(bleCmdSendData.getData(), bleCmdSendData.getId()));
                Log.i(TAG, "BleCmdSendData with size " + bleCmdSendData.getData().length +
                        " mPostponedDataToSend size = " + mPostponedDataToSend.size());
                handleNextDataToSend();
            }
            else
            {
                mMessageBus.send(new BleEventErrorSendData(bleCmdSendData.getData(), bleCmdSendData.getId()));
            }
        }
        else if (busMessage instanceof BleRequestGetKnownDevices)
        {
            // A new map with the same entries is sent, so later changes to the cache do not reach
            // the receiver.
            Map<String, BleDeviceDescriptor> map = new HashMap<>();
            for (Map.Entry<String, BleDeviceDescriptor> mapEntry : mAlreadyFoundDevices.entrySet())
            {
                map.put(mapEntry.getKey(), mapEntry.getValue());
            }
            mMessageBus.send(new BleResponseKnownDevices(map));
        }
    }

    /**
     * Private bus message used only to re-enter onNewMessage for a connect retry. activate
     * subscribes to it on the worker looper like the public commands.
     */
    private static class BleCmdReTryConnect implements IBusMessage
    {
        @Override
        public String getShortDesc()
        {
            return BleCmdReTryConnect.class.getSimpleName();
        }
    }

}
