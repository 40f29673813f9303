package ru.welvilio.bleprotocommunicator.messages.aux;

public enum ECameraState
{
    STATE_SHUTTING_DOWN     (0),    // Shutting down
    STATE_SUSPEND           (1),    // Suspended
    STATE_IDLE              (2),    // Idle
    STATE_NORMAL_VIDEO_REC  (3),    // Recording normal video
    STATE_HFR_VIDEO_REC     (4),    // Recording video in HFR mode
    STATE_TIME_LAPSE_REC    (5),    // Recording timelapse video
    STATE_STILL_CAPTURE     (6),    // Capturing still picture
    STATE_BURST_CAPTURE     (7),    // Capturing in Burst mode
    STATE_MASS_STORAGE      (8),    // In Mass Storage mode
    STATE_PREVIEW           (9),    // In Preview mode
    ;

    public final int value;

    ECameraState (final int value)
    {
        this.value = value;
    }

    /**
     * Largest value among the states, 9 with the current list. The search starts from 0, so the
     * result is never below 0.
     */
    public static int maxValue ()
    {
        int max = 0;
        for (ECameraState s : values ())
            if (s.value > max)
                max = s.value;

        return max;
    }

    /**
     * Case-insensitive match on the full constant name. For example, "state_idle" gives STATE_IDLE
     * but "idle" gives null. Null input gives null.
     */
    public static ECameraState fromString (String str)
    {
        if (str == null)
            return null;

        for (ECameraState val : ECameraState.values ())
            if (val.name ().toLowerCase ().equals (str.toLowerCase ()))
                return val;

        return null;
    }

    /**
     * Returns null for any code outside 0-9.
     */
    public static ECameraState fromInt (int val)
    {
        for (ECameraState c : values ())
            if (c.value == val)
                return c;
        return null;
    }
}
