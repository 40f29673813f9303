/*
 * Turns outgoing request objects into serialized Core.Message envelopes and turns incoming
 * envelopes back into bus messages. On the way out, packMessage picks a packer by the request's
 * exact class, wraps its payload with the packer's type URL and a fresh id, and stores the request
 * under that id. On the way in, parseMassage unwraps the envelope, picks a parser by type URL, and
 * hands it the payload together with the stored request whose id the reply carries. Missing
 * parsers, unparsed payloads, envelopes lacking data or type URL, and successful replies other
 * than ping responses are reported on the message bus. clearCaches forgets all pending requests.
 */
package ru.welvilio.bleprotocommunicator.handlers;

import android.util.Log;
import android.util.SparseArray;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.IProtocolProcessor;
import ru.welvilio.bleprotocommunicator.ParsedMessage;
import ru.welvilio.bleprotocommunicator.handlers.packers.GetCameraInfoPacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.GetLocalCredentialsPacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.PingPacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.PingResponsePacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.SetCloudCredentialsPacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.SetLocalCredentialsPacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.SetTimePacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.WiFiConfigGetPacker;
import ru.welvilio.bleprotocommunicator.handlers.packers.WiFiConfigSetPacker;
import ru.welvilio.bleprotocommunicator.handlers.parsers.GetCameraInfoResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.GetLocalCredentialsResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.PingResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.SetCloudCredentialsResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.SetLocalCredentialsResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.SetTimeResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.WiFiConfigGetResponseParser;
import ru.welvilio.bleprotocommunicator.handlers.parsers.WiFiConfigSetResponseParser;
import ru.welvilio.bleprotocommunicator.messages.Ping;
import ru.welvilio.bleprotocommunicator.messages.PingResponse;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.bleprotocommunicator.messages.internal.MsgSLLMessageFromCameraReceived;
import ru.welvilio.bleprotocommunicator.messages.output.GetCameraInfo;
import ru.welvilio.bleprotocommunicator.messages.output.GetLocalCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetCloudCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetLocalCredentials;
import ru.welvilio.bleprotocommunicator.messages.output.SetTime;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigGet;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigSet;
import ru.welvilio.cameraclient.proto.camera.Core;
import ru.welvilio.utils.messager.IBusMessage;
import ru.welvilio.utils.messager.MessageBus;

public class ProtobufProcessor implements IProtocolProcessor {

    private static final String TAG = "ProtobufProcessor";
    /**
     * Static, so ids are shared by every ProtobufProcessor instance in the process; packPayload
     * increments it before use, so the first id is 1.
     */
    private static AtomicInteger messageId = new AtomicInteger(0);

    private final MessageBus mMessageBus;

    /**
     * Keyed by the exact runtime class of an outgoing message, so a subclass of a registered class
     * finds no packer.
     */
    private Map<Class, IProtobufPacker> mPackers = new ConcurrentHashMap<>();
    /**
     * Keyed by the type URL of incoming envelopes, which the constructor fills with the *_RESPONSE
     * constants of TypeUrl.
     */
    private Map<String, IProtobufParser> mParsers = new ConcurrentHashMap<>();
    /**
     * Requests waiting for a reply, keyed by the message id written into their envelope; an entry
     * leaves when a reply with that id is parsed or when clearCaches runs.
     */
    private SparseArray<ICommunicatorOutputMessage> mSentRequests = new SparseArray<>();

    public ProtobufProcessor(MessageBus messageBus) {
        mMessageBus = messageBus;

        // Registering the same class or type URL twice replaces the earlier entry, since both
        // registries are maps.
        registerObjectPacker(Ping.class, new PingPacker());
        registerObjectPacker(PingResponse.class, new PingResponsePacker());
        registerObjectPacker(GetCameraInfo.class, new GetCameraInfoPacker());
        registerObjectPacker(SetTime.class, new SetTimePacker());
        registerObjectPacker(WiFiConfigGet.class, new WiFiConfigGetPacker());
        registerObjectPacker(WiFiConfigSet.class, new WiFiConfigSetPacker());
        registerObjectPacker(SetCloudCredentials.class, new SetCloudCredentialsPacker());
        registerObjectPacker(SetLocalCredentials.class, new SetLocalCredentialsPacker());
        registerObjectPacker(GetLocalCredentials.class, new GetLocalCredentialsPacker());

        registerObjectParser(TypeUrl.PING_RESPONSE, new PingResponseParser());
        registerObjectParser(TypeUrl.CAMERA_INFO_GET_RESPONSE, new GetCameraInfoResponseParser());
        registerObjectParser(TypeUrl.TIME_SET_RESPONSE, new SetTimeResponseParser());
        registerObjectParser(TypeUrl.WIFI_CONFIG_GET_RESPONSE, new WiFiConfigGetResponseParser());
        registerObjectParser(TypeUrl.WIFI_CONFIG_SET_RESPONSE, new WiFiConfigSetResponseParser());
        registerObjectParser(TypeUrl.CLOUD_CAMERA_SET_LOCAL_CREDENTIALS_RESPONSE, new SetLocalCredentialsResponseParser());
        registerObjectParser(TypeUrl.CLOUD_CAMERA_SET_CLOUD_CREDENTIALS_RESPONSE, new SetCloudCredentialsResponseParser());
        registerObjectParser(TypeUrl.CLOUD_CAMERA_GET_LOCAL_CREDENTIALS_RESPONSE, new GetLocalCredentialsResponseParser());
    }

    @Override
    public ByteBuffer packMessage(ICommunicatorOutputMessage message) {
        IProtobufPacker packer = mPackers.get(message.getClass());

        if (packer == null) {
            Log.e(TAG, "Unable to pack message: packer for " + message.getClass().getSimpleName() + " isn't registered");
            // Callers receive null instead of a buffer when the class has no packer; nothing is
            // stored and nothing is sent on the bus.
            return null;
        }

        ByteString payloadData = packer.packPayload(message);

        // packPayload assigns the id, and returns it alongside the buffer so the request can be
        // stored under the same id the camera will echo.
        PackedMsg result = packPayload(packer.getTypeUrl(), payloadData);
        // Ping messages are not stored, so a PingResponse is parsed with a null request and no
        // entry is left waiting for it.
        if (!(message instanceof Ping) && !(message instanceof PingResponse)){ //Ping and PingResponse aren't remembered
            mSentRequests.put(result.msgId, message); // remember the request for future parsing
            Log.i(TAG, "==>> Output: message typeUrl = " + packer.getTypeUrl());

        }

        return result.parcel;
    }

    @Override
    public ParsedMessage parseMassage(ByteBuffer message) {
        //extract TYPEURL
        ParsedMassageWrapper data = extractTypedPayload(message);

        // Stays null on every failure path, so the returned ParsedMessage then carries no parsed
        // payload.
        IBusMessage parsed = null;

        if (data == null) {
            Log.e(TAG, "Unable to parse message: payload is null or corrupted");
        } else {
            IProtobufParser parser = mParsers.get(data.typeUrl);

            if (parser == null) {
                String details = "Unable to parse message: parser for TypeURL " + data.typeUrl + " isn't registered";
                mMessageBus.send(new MsgSLLMessageFromCameraReceived(details, null, true));
                Log.e(TAG, details);
            } else {
                // Looked up and removed before parsing, so a request is matched to at most one
                // reply; a second reply with the same id, a ping reply, or a reply with no id
                // (read as 0, below the first id 1) gets null.
                ICommunicatorOutputMessage sentRequest = mSentRequests.get(data.messageId);
                mSentRequests.remove(data.messageId);

                parsed = parser.parse(data.payload, sentRequest);
                // A parser returning null counts as a failure and is reported on the bus rather
                // than passed on.
                if (parsed == null) {
                    String details = "Msg " + data.typeUrl + " wasn't parsed by TYPED parser!!!";
                    mMessageBus.send(new MsgSLLMessageFromCameraReceived(details, null, true));
                    Log.e(TAG, details);
                } else {
                    //Логгирование для всех сообщений, кроме PingResponse
                    if (data.typeUrl != null && !data.typeUrl.equals(TypeUrl.PING_RESPONSE)) {
                        ECameraErrorCode errorCode = null;
                        if (parsed instanceof GenericResponse) { // для большей насыщенности логов добавим код ошибки из сообщения, если класс сообщения - это "обобщенный Response"
                            errorCode = ((GenericResponse) parsed).code;
                        }
                        // Success reports pass false as the last argument while every error report
                        // in this class passes true; errorCode stays null for replies that are not
                        // GenericResponse.
                        mMessageBus.send(new MsgSLLMessageFromCameraReceived(data.typeUrl, errorCode, false));
                        Log.i(TAG, "<<== Input: message typeUrl = " + data.typeUrl + " ( " + errorCode + " ) ");
                    }
                }
            }

        }

        // The type URL is returned even when no parser matched or parsing failed; it is null only
        // when the envelope itself could not be read.
        return new ParsedMessage(parsed, data != null ? data.typeUrl : null);
    }

    @Override
    public void clearCaches() {
        // Replies to requests sent before this call are afterwards parsed with a null request.
        mSentRequests.clear();
    }

    /**
     * Registers a packer for a message of some type; The packer will be used in the packMessage(...) routine
     */
    protected <T> void registerObjectPacker(Class<T> objectClass, IProtobufPacker packer) {
        mPackers.put(objectClass, packer);
    }

    protected void registerObjectParser(String typeUrl, IProtobufParser parser) {
        mParsers.put(typeUrl, parser);
    }

    /**
     * Carries the type URL, id and payload read from an incoming envelope from extractTypedPayload
     * to parseMassage.
     */
    private class ParsedMassageWrapper {
        final String typeUrl;
        final int messageId;
        final ByteString payload;

        ParsedMassageWrapper(String typeUrl, int messageId, ByteString payload) {
            this.typeUrl = typeUrl;
            this.messageId = messageId;
            this.payload = payload;
        }
    }

    /**
     * Распаковать массив байт в протобаф Core.Message
     */
    private ParsedMassageWrapper extractTypedPayload(ByteBuffer message) {
        Core.Message msg = null;
        try {
            // The whole backing array is parsed regardless of the buffer's position and limit, and
            // array() throws if the buffer has no accessible backing array.
            msg = Core.Message.parseFrom(message.array());
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, e.getMessage(), e);
            // A malformed envelope is only logged; unlike the check below, nothing is sent on the
            // bus.
            return null;
        }

        // Both data and type URL are required, while a missing message id is read as 0.
        if (msg.hasData() && msg.hasTypeUrl()) {
            return new ParsedMassageWrapper(msg.getTypeUrl(), msg.hasMessageId() ? msg.getMessageId() : 0, msg.getData());
        } else {
            String details = "Invalid message received: hasData = " + msg.hasData() + ", hasTypeUrl = " + msg.hasTypeUrl();
            mMessageBus.send(new MsgSLLMessageFromCameraReceived(details, null, true));
            Log.e(TAG, details);
            return null;
        }
    }

    /**
     * Pairs the serialized envelope with the id written into it so packMessage can key the stored
     * request.
     */
    private class PackedMsg{
        final ByteBuffer parcel;
        final int msgId;

        private PackedMsg(ByteBuffer parcel, int msgId) {
            this.parcel = parcel;
            this.msgId = msgId;
        }
    }

    /**
     * Упаковать массив байт в протобаф Core.Message по заданным typeUrl и payload
     */
    private PackedMsg packPayload(String typeUrl, ByteString payload) {
        // addAndGet(1) returns the incremented value, so with the counter at 0 the first envelope
        // gets id 1 and the next gets 2.
        int id = messageId.addAndGet(1);

        Core.Message.Builder builder = Core.Message.newBuilder();
        builder.setData(payload);
        builder.setTypeUrl(typeUrl);
        // Every envelope built here carries destination id 0.
        builder.setDestinationId(0);
        builder.setMessageId(id);

        // ByteBuffer.wrap leaves position at 0 and limit at the array length, so the whole
        // serialized envelope is readable by the caller.
        return new PackedMsg(ByteBuffer.wrap(builder.build().toByteArray()), id);
    }

}
