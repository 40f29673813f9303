/*
 * Message carried by MessageBus; getShortDesc supplies the text for its log lines.
 */
package ru.welvilio.utils.messager;

public interface IBusMessage {

	String getShortDesc();
}
