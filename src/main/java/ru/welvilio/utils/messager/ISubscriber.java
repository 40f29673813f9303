/*
 * Receiver of bus messages, called on the looper or executor chosen at subscription.
 */
package ru.welvilio.utils.messager;

public interface ISubscriber {

	void onNewMessage(IBusMessage message);
}
