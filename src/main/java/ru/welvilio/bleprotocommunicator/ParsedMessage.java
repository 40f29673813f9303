package ru.welvilio.bleprotocommunicator;

import ru.welvilio.utils.messager.IBusMessage;

// Результат парсинга сообщения. Поле parsedMsgType берется из AnyField
public class ParsedMessage {
    /**
     * May be null even when typeUrl is set. Such a message is not forwarded to the bus.
     */
    final public IBusMessage parsedMsg;
    /**
     * Null marks a parse failure.
     */
    final public String typeUrl;

    public ParsedMessage(IBusMessage parsedMsg, String parsedMsgType) {
        this.parsedMsg = parsedMsg;
        this.typeUrl = parsedMsgType;
    }
}
