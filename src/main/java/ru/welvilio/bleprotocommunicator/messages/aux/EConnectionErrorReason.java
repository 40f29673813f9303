/*
 * Reasons a connection fails, each tied to a numeric code.
 */
package ru.welvilio.bleprotocommunicator.messages.aux;

public enum EConnectionErrorReason
{
    UNRECOVERABLE_PROTOCOL_ERROR (0),
    MAX_CLIENTS_REACHED (1)
    ;

    public final int value;

    EConnectionErrorReason (final int val)
    {
        this.value = val;
    }

    /**
     * Returns the constant whose code matches, or null for any other number, for example 2.
     */
    public static EConnectionErrorReason fromInt (int val)
    {
        for (EConnectionErrorReason e : EConnectionErrorReason.values ())
            if (e.value == val)
                return e;
        return null;
    }
}
