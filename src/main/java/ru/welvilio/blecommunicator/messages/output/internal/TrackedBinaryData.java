/*
 * Pairs an outgoing byte payload with the integer message id it carries; both fields are final.
 */
package ru.welvilio.blecommunicator.messages.output.internal;

public class TrackedBinaryData {
    public final byte[] data;
    public final int msgId;

    public TrackedBinaryData(byte[] data, int msgId) {
        this.data = data;
        this.msgId = msgId;
    }
}
