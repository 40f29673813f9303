package ru.welvilio.bleprotocommunicator.handlers;

import com.google.protobuf.ByteString;

/**
 * Это обёртка, в которой ProtobufProcessor может использовать в качестве упаковщика более "конкретизированный" упаковщик (GetCameraInfoPacker к примеру)
 *  с "кокретной" логикой
 */
public interface IProtobufPacker {

    /**
     * Receives the message object whose exact class this packer was registered for, and returns
     * only the payload bytes.
     */
    public ByteString packPayload(Object obj);
    /**
     * The returned string is written as the envelope's typeUrl.
     */
    public String getTypeUrl();

}
