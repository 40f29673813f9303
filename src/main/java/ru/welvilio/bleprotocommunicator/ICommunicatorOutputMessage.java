package ru.welvilio.bleprotocommunicator;

import ru.welvilio.utils.messager.IBusMessage;

public interface ICommunicatorOutputMessage {
    // Если тип данного сообщения не совпадает ни с одним их обрабатываемых - возврат null
    String getMessageTypeUrl();
    // Сколько ждем ответ на данное сообщение. В случаае неполучения ответа в пределах данного
    // времени сссылка на данное сообщение удаляется из с спсика ожидающих
    long getMaxTimeToResponseMs();
    // Какая ожидается строка с ответом на текущее сообщение. Если возвращает null, то ответа не
    // ожидаем
    String getResponseTypeUrl();
    // Некий дополнительный месседж, который посылается в шину после того, как иссяк таймаут ответа
    // Если ответ пришел - это сообщение не посылается
    IBusMessage getMessageOnResponseTimeout();
    // Класс, по которому мы получаем сообщение-ответ на запрос
    Class getResponseClass();
}
