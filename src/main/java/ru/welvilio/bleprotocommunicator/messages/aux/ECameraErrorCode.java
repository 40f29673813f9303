/*
 * Maps numeric camera status codes to named constants, grouped by range: 0 and 1 for base results,
 * the 100s for request errors, the 200s for storage and filesystem errors, the 300s for network
 * errors, the 1000s for internal errors and 2000 for a connection failure. fromInt turns a
 * received number back into a constant by scanning every value.
 */
package ru.welvilio.bleprotocommunicator.messages.aux;

public enum ECameraErrorCode
{
    // Base errors
    STATUS_SUCCESS                          (0),
    STATUS_UNKNOWN_ERROR                    (1),

    // LAN errors
    STATUS_UNKNOWN_REQUEST                  (100),
    STATUS_INVALID_SYNTAX                   (101),
    STATUS_INVALID_VALUE                    (102),
    STATUS_NOT_IMPLEMENTED                  (103),
    STATUS_NOT_AUTHORIZED                   (104),
    STATUS_AUTHORIZATION_ERROR              (105),
    STATUS_TIMEDOUT                         (106),
    STATUS_BUSY                             (107),

    // EXTENDED / FS errors
    STATUS_NO_SD_CARD                       (201),
    STATUS_SD_CARD_UNFORMATTED              (202),
    STATUS_STORAGE_FAILURE                  (203),
    STATUS_STORAGE_FULL                     (204),
    STATUS_WRITE_PROTECT                    (205),
    STATUS_FILE_NOT_FOUND                   (206),
    STATUS_NOT_AN_OBJECT                    (207),
    STATUS_INVALID_FILE                     (208),
    STATUS_UNSUPPORTED_FILESYSTEM           (209),
    STATUS_FILESYSTEM_CHECK_FAILURE         (210),
    STATUS_FILENAME_TOO_LONG                (211),

    // Network errors
    STATUS_STATUS_NO_NETWORK                (300),
    STATUS_NOT_CONNECTED                    (301),
    STATUS_CONNECTION_ERROR                 (302),
    STATUS_NO_DHCP_LEASE                    (303),
    STATUS_NOT_CONFIGURED                   (304),

    // Internal errors
    STATUS_PERMISSION_DENIED                (1000),
    STATUS_WRONG_STATE                      (1001),
    STATUS_INVALID_CONFIG                   (1002),
    STATUS_INVALID_SEQUENCE_ID              (1003),
    STATUS_INVALID_CAMERA_ID                (1004),
    STATUS_LOW_BATTERY                      (1005),
    STATUS_LENS_POSITION_NOT_SUPPORTED      (1006),

    // Connection errors
    STATUS_CONNECTION_FAILED                (2000),
    /**
     * The lone semicolon closes the constant list after the trailing comma, so the field and
     * methods can follow.
     */
    ;

    /**
     * Package-private, so only code in this package can read the raw number.
     */
    final int value;

    ECameraErrorCode (final int value)
    {
        this.value = value;
    }

    /**
     * Linear search over values(); a code with no constant, such as 150, yields null, so callers
     * must check the result before using it, while 2000 yields STATUS_CONNECTION_FAILED.
     */
    public static ECameraErrorCode fromInt (int val)
    {
        for (ECameraErrorCode c : values ())
            if (c.value == val)
                return c;
        return null;
    }
}
