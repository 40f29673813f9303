/*
 * Defines the Camera.ErrorCode protobuf enum, which maps each camera status to its wire number,
 * along with the file descriptor that describes it. A static initializer builds that descriptor
 * from serialized data when the outer class is first initialized, and the enum's reflection
 * methods reach it through Error.getDescriptor(). Each constant carries two numbers. Its position
 * in the descriptor's value list is used for descriptor lookups, and its wire number is used by
 * getNumber and valueOf(int). An unknown wire number gives null rather than an exception, but a
 * value descriptor from another enum type is rejected with IllegalArgumentException.
 */
package ru.welvilio.cameraclient.proto.camera;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Internal;
import com.google.protobuf.ProtocolMessageEnum;

public final class Error {
  /**
   * The private constructor prevents instantiation. The class only groups the enum and the file
   * descriptor behind static members.
   */
  private Error() {}

  /**
   * Registers nothing. The file declares no extensions, so the registry passed in is left
   * unchanged.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
  }

  /**
   * Protobuf enum {@code Camera.ErrorCode}
   */
  public enum ErrorCode
          implements ProtocolMessageEnum {
    /**
     * <code>STATUS_SUCCESS = 0;</code>
     */
    STATUS_SUCCESS(0, 0),
    /**
     * <code>STATUS_UNKNOWN_ERROR = 1;</code>
     */
    STATUS_UNKNOWN_ERROR(1, 1),
    /**
     * <code>STATUS_UNKNOWN_REQUEST = 100;</code>
     */
    STATUS_UNKNOWN_REQUEST(2, 100),
    /**
     * <code>STATUS_INVALID_SYNTAX = 101;</code>
     */
    STATUS_INVALID_SYNTAX(3, 101),
    /**
     * <code>STATUS_INVALID_VALUE = 102;</code>
     */
    STATUS_INVALID_VALUE(4, 102),
    /**
     * <code>STATUS_NOT_IMPLEMENTED = 103;</code>
     */
    STATUS_NOT_IMPLEMENTED(5, 103),
    /**
     * <code>STATUS_NOT_AUTHORIZED = 104;</code>
     */
    STATUS_NOT_AUTHORIZED(6, 104),
    /**
     * <code>STATUS_AUTHORIZATION_ERROR = 105;</code>
     */
    STATUS_AUTHORIZATION_ERROR(7, 105),
    /**
     * <code>STATUS_TIMEDOUT = 106;</code>
     */
    STATUS_TIMEDOUT(8, 106),
    /**
     * <code>STATUS_BUSY = 107;</code>
     */
    STATUS_BUSY(9, 107),
    /**
     * <code>STATUS_NO_SD_CARD = 201;</code>
     */
    STATUS_NO_SD_CARD(10, 201),
    /**
     * <code>STATUS_SD_CARD_UNFORMATTED = 202;</code>
     */
    STATUS_SD_CARD_UNFORMATTED(11, 202),
    /**
     * <code>STATUS_STORAGE_FAILURE = 203;</code>
     */
    STATUS_STORAGE_FAILURE(12, 203),
    /**
     * <code>STATUS_STORAGE_FULL = 204;</code>
     */
    STATUS_STORAGE_FULL(13, 204),
    /**
     * <code>STATUS_WRITE_PROTECT = 205;</code>
     */
    STATUS_WRITE_PROTECT(14, 205),
    /**
     * <code>STATUS_FILE_NOT_FOUND = 206;</code>
     */
    STATUS_FILE_NOT_FOUND(15, 206),
    /**
     * <code>STATUS_NOT_AN_OBJECT = 207;</code>
     */
    STATUS_NOT_AN_OBJECT(16, 207),
    /**
     * <code>STATUS_INVALID_FILE = 208;</code>
     */
    STATUS_INVALID_FILE(17, 208),
    /**
     * <code>STATUS_UNSUPPORTED_FILESYSTEM = 209;</code>
     */
    STATUS_UNSUPPORTED_FILESYSTEM(18, 209),
    /**
     * <code>STATUS_FILESYSTEM_CHECK_FAILURE = 210;</code>
     */
    STATUS_FILESYSTEM_CHECK_FAILURE(19, 210),
    /**
     * <code>STATUS_FILENAME_TOO_LONG = 211;</code>
     */
    STATUS_FILENAME_TOO_LONG(20, 211),
    /**
     * <code>STATUS_STATUS_NO_NETWORK = 300;</code>
     */
    STATUS_STATUS_NO_NETWORK(21, 300),
    /**
     * <code>STATUS_NOT_CONNECTED = 301;</code>
     */
    STATUS_NOT_CONNECTED(22, 301),
    /**
     * <code>STATUS_CONNECTION_ERROR = 302;</code>
     */
    STATUS_CONNECTION_ERROR(23, 302),
    /**
     * <code>STATUS_NO_DHCP_LEASE = 303;</code>
     */
    STATUS_NO_DHCP_LEASE(24, 303),
    /**
     * <code>STATUS_NOT_CONFIGURED = 304;</code>
     */
    STATUS_NOT_CONFIGURED(25, 304),
    /**
     * <code>STATUS_PERMISSION_DENIED = 1000;</code>
     */
    STATUS_PERMISSION_DENIED(26, 1000),
    /**
     * <code>STATUS_WRONG_STATE = 1001;</code>
     */
    STATUS_WRONG_STATE(27, 1001),
    /**
     * <code>STATUS_INVALID_CONFIG = 1002;</code>
     */
    STATUS_INVALID_CONFIG(28, 1002),
    /**
     * <code>STATUS_INVALID_SEQUENCE_ID = 1003;</code>
     */
    STATUS_INVALID_SEQUENCE_ID(29, 1003),
    /**
     * <code>STATUS_INVALID_CAMERA_ID = 1004;</code>
     */
    STATUS_INVALID_CAMERA_ID(30, 1004),
    /**
     * <code>STATUS_LOW_BATTERY = 1005;</code>
     */
    STATUS_LOW_BATTERY(31, 1005),
    /**
     * <code>STATUS_LENS_POSITION_NOT_SUPPORTED = 1006;</code>
     */
    STATUS_LENS_POSITION_NOT_SUPPORTED(32, 1006),
    /**
     * <code>STATUS_CONNECTION_FAILED = 2000;</code>
     */
    STATUS_CONNECTION_FAILED(33, 2000);

    /**
     * Lookup table handed out by internalGetValueMap for callers that need an EnumLiteMap. It
     * simply forwards to valueOf(int), so an undeclared number gives null here as well.
     */
    private static Internal.EnumLiteMap<ErrorCode> internalValueMap =
            new Internal.EnumLiteMap<ErrorCode>() {
                public ErrorCode findValueByNumber(int number) {
                    return ErrorCode.valueOf(number);
                }
            };
    /**
     * A copy of values() taken once, so valueOf(EnumValueDescriptor) can index it without cloning
     * the array on every call. Its order is declaration order, which matches each constant's
     * index.
     */
    private static final ErrorCode[] VALUES = values();
    /**
     * Zero-based position of this constant in the descriptor's value list. It equals declaration
     * order; for example, STATUS_UNKNOWN_REQUEST has index 2.
     */
    private final int index;
    /**
     * Wire number of this constant, for example 100 for STATUS_UNKNOWN_REQUEST. The wire numbers
     * are sparse, so index and value differ for every constant after STATUS_UNKNOWN_ERROR.
     */
    private final int value;

    private ErrorCode(int index, int value) {
        this.index = index;
        this.value = value;
    }

    /**
     * <code>STATUS_SUCCESS = 0;</code>
     */
    public static final int STATUS_SUCCESS_VALUE = 0;
    /**
     * <code>STATUS_UNKNOWN_ERROR = 1;</code>
     */
    public static final int STATUS_UNKNOWN_ERROR_VALUE = 1;
    /**
     * <code>STATUS_UNKNOWN_REQUEST = 100;</code>
     */
    public static final int STATUS_UNKNOWN_REQUEST_VALUE = 100;
    /**
     * <code>STATUS_INVALID_SYNTAX = 101;</code>
     */
    public static final int STATUS_INVALID_SYNTAX_VALUE = 101;
    /**
     * <code>STATUS_INVALID_VALUE = 102;</code>
     */
    public static final int STATUS_INVALID_VALUE_VALUE = 102;
    /**
     * <code>STATUS_NOT_IMPLEMENTED = 103;</code>
     */
    public static final int STATUS_NOT_IMPLEMENTED_VALUE = 103;
    /**
     * <code>STATUS_NOT_AUTHORIZED = 104;</code>
     */
    public static final int STATUS_NOT_AUTHORIZED_VALUE = 104;
    /**
     * <code>STATUS_AUTHORIZATION_ERROR = 105;</code>
     */
    public static final int STATUS_AUTHORIZATION_ERROR_VALUE = 105;
    /**
     * <code>STATUS_TIMEDOUT = 106;</code>
     */
    public static final int STATUS_TIMEDOUT_VALUE = 106;
    /**
     * <code>STATUS_BUSY = 107;</code>
     */
    public static final int STATUS_BUSY_VALUE = 107;
    /**
     * <code>STATUS_NO_SD_CARD = 201;</code>
     */
    public static final int STATUS_NO_SD_CARD_VALUE = 201;
    /**
     * <code>STATUS_SD_CARD_UNFORMATTED = 202;</code>
     */
    public static final int STATUS_SD_CARD_UNFORMATTED_VALUE = 202;
    /**
     * <code>STATUS_STORAGE_FAILURE = 203;</code>
     */
    public static final int STATUS_STORAGE_FAILURE_VALUE = 203;
    /**
     * <code>STATUS_STORAGE_FULL = 204;</code>
     */
    public static final int STATUS_STORAGE_FULL_VALUE = 204;
    /**
     * <code>STATUS_WRITE_PROTECT = 205;</code>
     */
    public static final int STATUS_WRITE_PROTECT_VALUE = 205;
    /**
     * <code>STATUS_FILE_NOT_FOUND = 206;</code>
     */
    public static final int STATUS_FILE_NOT_FOUND_VALUE = 206;
    /**
     * <code>STATUS_NOT_AN_OBJECT = 207;</code>
     */
    public static final int STATUS_NOT_AN_OBJECT_VALUE = 207;
    /**
     * <code>STATUS_INVALID_FILE = 208;</code>
     */
    public static final int STATUS_INVALID_FILE_VALUE = 208;
    /**
     * <code>STATUS_UNSUPPORTED_FILESYSTEM = 209;</code>
     */
    public static final int STATUS_UNSUPPORTED_FILESYSTEM_VALUE = 209;
    /**
     * <code>STATUS_FILESYSTEM_CHECK_FAILURE = 210;</code>
     */
    public static final int STATUS_FILESYSTEM_CHECK_FAILURE_VALUE = 210;
    /**
     * <code>STATUS_FILENAME_TOO_LONG = 211;</code>
     */
    public static final int STATUS_FILENAME_TOO_LONG_VALUE = 211;
    /**
     * <code>STATUS_STATUS_NO_NETWORK = 300;</code>
     */
    public static final int STATUS_STATUS_NO_NETWORK_VALUE = 300;
    /**
     * <code>STATUS_NOT_CONNECTED = 301;</code>
     */
    public static final int STATUS_NOT_CONNECTED_VALUE = 301;
    /**
     * <code>STATUS_CONNECTION_ERROR = 302;</code>
     */
    public static final int STATUS_CONNECTION_ERROR_VALUE = 302;
    /**
     * <code>STATUS_NO_DHCP_LEASE = 303;</code>
     */
    public static final int STATUS_NO_DHCP_LEASE_VALUE = 303;
    /**
     * <code>STATUS_NOT_CONFIGURED = 304;</code>
     */
    public static final int STATUS_NOT_CONFIGURED_VALUE = 304;
    /**
     * <code>STATUS_PERMISSION_DENIED = 1000;</code>
     */
    public static final int STATUS_PERMISSION_DENIED_VALUE = 1000;
    /**
     * <code>STATUS_WRONG_STATE = 1001;</code>
     */
    public static final int STATUS_WRONG_STATE_VALUE = 1001;
    /**
     * <code>STATUS_INVALID_CONFIG = 1002;</code>
     */
    public static final int STATUS_INVALID_CONFIG_VALUE = 1002;
    /**
     * <code>STATUS_INVALID_SEQUENCE_ID = 1003;</code>
     */
    public static final int STATUS_INVALID_SEQUENCE_ID_VALUE = 1003;
    /**
     * <code>STATUS_INVALID_CAMERA_ID = 1004;</code>
     */
    public static final int STATUS_INVALID_CAMERA_ID_VALUE = 1004;
    /**
     * <code>STATUS_LOW_BATTERY = 1005;</code>
     */
    public static final int STATUS_LOW_BATTERY_VALUE = 1005;
    /**
     * <code>STATUS_LENS_POSITION_NOT_SUPPORTED = 1006;</code>
     */
    public static final int STATUS_LENS_POSITION_NOT_SUPPORTED_VALUE = 1006;
    /**
     * <code>STATUS_CONNECTION_FAILED = 2000;</code>
     */
    public static final int STATUS_CONNECTION_FAILED_VALUE = 2000;

    /**
     * Returns the wire number, not the index. For example, STATUS_TIMEDOUT gives 106 even though
     * its index is 8.
     */
    public final int getNumber() {
      return value;
    }

    /**
     * Maps a wire number back to its constant with a switch over every declared value. Numbers in
     * the gaps, such as 108 or 250, and any negative number reach the default branch and return
     * null. Callers must therefore check for null before using the result.
     */
    public static ErrorCode valueOf(int value) {
      switch (value) {
        case 0: return STATUS_SUCCESS;
        case 1: return STATUS_UNKNOWN_ERROR;
        case 100: return STATUS_UNKNOWN_REQUEST;
        case 101: return STATUS_INVALID_SYNTAX;
        case 102: return STATUS_INVALID_VALUE;
        case 103: return STATUS_NOT_IMPLEMENTED;
        case 104: return STATUS_NOT_AUTHORIZED;
        case 105: return STATUS_AUTHORIZATION_ERROR;
        case 106: return STATUS_TIMEDOUT;
        case 107: return STATUS_BUSY;
        case 201: return STATUS_NO_SD_CARD;
        case 202: return STATUS_SD_CARD_UNFORMATTED;
        case 203: return STATUS_STORAGE_FAILURE;
        case 204: return STATUS_STORAGE_FULL;
        case 205: return STATUS_WRITE_PROTECT;
        case 206: return STATUS_FILE_NOT_FOUND;
        case 207: return STATUS_NOT_AN_OBJECT;
        case 208: return STATUS_INVALID_FILE;
        case 209: return STATUS_UNSUPPORTED_FILESYSTEM;
        case 210: return STATUS_FILESYSTEM_CHECK_FAILURE;
        case 211: return STATUS_FILENAME_TOO_LONG;
        case 300: return STATUS_STATUS_NO_NETWORK;
        case 301: return STATUS_NOT_CONNECTED;
        case 302: return STATUS_CONNECTION_ERROR;
        case 303: return STATUS_NO_DHCP_LEASE;
        case 304: return STATUS_NOT_CONFIGURED;
        case 1000: return STATUS_PERMISSION_DENIED;
        case 1001: return STATUS_WRONG_STATE;
        case 1002: return STATUS_INVALID_CONFIG;
        case 1003: return STATUS_INVALID_SEQUENCE_ID;
        case 1004: return STATUS_INVALID_CAMERA_ID;
        case 1005: return STATUS_LOW_BATTERY;
        case 1006: return STATUS_LENS_POSITION_NOT_SUPPORTED;
        case 2000: return STATUS_CONNECTION_FAILED;
        default: return null;
      }
    }

    /**
     * Exposes the shared lookup table. The same instance is returned on every call.
     */
    public static Internal.EnumLiteMap<ErrorCode>
        internalGetValueMap() {
      return internalValueMap;
    }
    public final Descriptors.EnumValueDescriptor
        getValueDescriptor() {
      // Looks up by index, not by value. For STATUS_BUSY (index 9, value 107) this reads element 9
      // of the value list. Reading by value instead would go past the end of the 34-element list
      // for every constant except the first two.
      return getDescriptor().getValues().get(index);
    }
    public final Descriptors.EnumDescriptor
        getDescriptorForType() {
      return getDescriptor();
    }
    /**
     * Returns the first enum type declared in the file descriptor. Calling Error.getDescriptor()
     * triggers the outer class's static initializer if it has not run yet, and that initializer
     * fills the descriptor field.
     */
    public static final Descriptors.EnumDescriptor
        getDescriptor() {
      return Error.getDescriptor().getEnumTypes().get(0);
    }

    /**
     * The reverse of getValueDescriptor. It first checks that the descriptor belongs to this enum
     * type, then uses the descriptor's index to pick from VALUES.
     */
    public static ErrorCode valueOf(
        Descriptors.EnumValueDescriptor desc) {
      // Compares descriptor objects by identity, so a value descriptor taken from any other enum
      // type fails this check.
      if (desc.getType() != getDescriptor()) {
        throw new IllegalArgumentException(
          "EnumValueDescriptor is not for this type.");
      }
      // Gives the right constant only because VALUES follows declaration order and each constant's
      // index argument equals its position. Reordering the constants without renumbering their
      // index arguments would silently return the wrong constant.
      return VALUES[desc.getIndex()];
    }

  }

  /**
   * Returns the file descriptor that the assigner stored while the static initializer below ran.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Written once by the assigner during static initialization and afterwards only read, through
   * getDescriptor().
   */
  private static Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized descriptor data in string form, split into concatenated pieces. It has to stay
    // consistent with the enum constants above, because each constant's index selects an entry in
    // the value list built from this data.
    String[] descriptorData = {
      "\n\022camera/error.proto\022\006Camera*\320\007\n\tErrorCo" +
      "de\022\022\n\016STATUS_SUCCESS\020\000\022\030\n\024STATUS_UNKNOWN" +
      "_ERROR\020\001\022\032\n\026STATUS_UNKNOWN_REQUEST\020d\022\031\n\025" +
      "STATUS_INVALID_SYNTAX\020e\022\030\n\024STATUS_INVALI" +
      "D_VALUE\020f\022\032\n\026STATUS_NOT_IMPLEMENTED\020g\022\031\n" +
      "\025STATUS_NOT_AUTHORIZED\020h\022\036\n\032STATUS_AUTHO" +
      "RIZATION_ERROR\020i\022\023\n\017STATUS_TIMEDOUT\020j\022\017\n" +
      "\013STATUS_BUSY\020k\022\026\n\021STATUS_NO_SD_CARD\020\311\001\022\037" +
      "\n\032STATUS_SD_CARD_UNFORMATTED\020\312\001\022\033\n\026STATU" +
      "S_STORAGE_FAILURE\020\313\001\022\030\n\023STATUS_STORAGE_F" +
      "ULL\020\314\001\022\031\n\024STATUS_WRITE_PROTECT\020\315\001\022\032\n\025STA" +
      "TUS_FILE_NOT_FOUND\020\316\001\022\031\n\024STATUS_NOT_AN_O" +
      "BJECT\020\317\001\022\030\n\023STATUS_INVALID_FILE\020\320\001\022\"\n\035S" +
      "TATUS_UNSUPPORTED_FILESYSTEM\020\321\001\022$\n\037STATU" +
      "S_FILESYSTEM_CHECK_FAILURE\020\322\001\022\035\n\030STATUS_" +
      "FILENAME_TOO_LONG\020\323\001\022\035\n\030STATUS_STATUS_NO_" +
      "NETWORK\020\254\002\022\031\n\024STATUS_NOT_CONNECTED\020\255\002\022\034\n" +
      "\027STATUS_CONNECTION_ERROR\020\256\002\022\031\n\024STATUS_NO_" +
      "DHCP_LEASE\020\257\002\022\032\n\025STATUS_NOT_CONFIGURED\020\260" +
      "\002\022\035\n\030STATUS_PERMISSION_DENIED\020\350\007\022\027\n\022STAT" +
      "US_WRONG_STATE\020\351\007\022\032\n\025STATUS_INVALID_CONFI" +
      "G\020\352\007\022\037\n\032STATUS_INVALID_SEQUENCE_ID\020\353\007\022\035\n" +
      "\030STATUS_INVALID_CAMERA_ID\020\354\007\022\027\n\022STATUS_LO" +
      "W_BATTERY\020\355\007\022\'\n\"STATUS_LENS_POSITION_NOT" +
      "_SUPPORTED\020\356\007\022\035\n\030STATUS_CONNECTION_FAILE" +
      "D\020\320\017B%\n#ru.welvilio.cameraclient.proto.came" +
      "ra"
    };
    // Callback that receives the built file descriptor. It stores the descriptor in the static
    // field and returns null, because no extension registry is needed for a file that declares no
    // extensions.
    com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
        new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
          public com.google.protobuf.ExtensionRegistry assignDescriptors(
              com.google.protobuf.Descriptors.FileDescriptor root) {
            descriptor = root;
            return null;
          }
        };
    // Builds the file descriptor from the data with an empty dependency array, so the data must
    // not refer to types from other files. The result is then passed to the assigner, which sets
    // the descriptor field before getDescriptor() is used.
    com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        }, assigner);
  }
}
