/*
 * Contract for turning a received payload, together with the stored request it answers (possibly
 * null), into a bus message.
 */
package ru.welvilio.bleprotocommunicator.handlers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.utils.messager.IBusMessage;

public interface IProtobufParser {

    public IBusMessage parse(ByteString data, ICommunicatorOutputMessage request);

}
