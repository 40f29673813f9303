package ru.welvilio.bleprotocommunicator;

import java.nio.ByteBuffer;

public interface IProtocolProcessor {
    /**
     * Операция парсинга массива с входными данными
     * @param inputData массив входных данных для парсиннга
     * @return распаршенный обрат либо null, если не удалось
     */
    ParsedMessage parseMassage(ByteBuffer inputData);

    /**
     * Операция упаковки сообщения в массив данных для отправки
     * @param msg Сообщение для упаковки
     * @return упаковнный массив, либо null, если не удалось
     */
    ByteBuffer packMessage(ICommunicatorOutputMessage msg);

    /**
     * Called on disconnect and on deactivate, before any pending waiters are dropped.
     */
    void clearCaches();
}
