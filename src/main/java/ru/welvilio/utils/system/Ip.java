/*
 * Converts IPv4 addresses between dotted text and a packed int, and IPv6 addresses between
 * colon-separated hex text and two longs. hi holds the first four groups and lo holds the last
 * four. The wrapper classes call the static converters from their constructors and toString.
 */
package ru.welvilio.utils.system;

import java.util.regex.Pattern;

public class Ip {
    public static class Ipv4Address {
        final public int value;
        public Ipv4Address( int ipIntAddr ) {
            value = ipIntAddr;
        }
        public Ipv4Address( String asString ) {
            value = ipV4StringToInt( asString );
        }
        @Override
        public String toString() {
            return ipV4IntToString( value );
        }
    }


    public static class Ipv6Address {
        final public long hi, lo;
        public Ipv6Address(long hiValue, long loValue) {
            hi = hiValue;
            lo = loValue;
        }
        @Override
        public String toString() {
            return longToIpV6String( this );
        }

        /**
         * The formatted text is always 39 characters. Index 19 is the colon after the fourth
         * group, so it is dropped and each line has 19 characters.
         */
        public String to2LinesString( ) {
            String value = longToIpV6String( this );
            return value.substring(0, 19) + "\n" + value.substring(20);
        }
    }

    /**
     * Needs exactly eight full hex groups. "1:2:3:4:5:6:7:8" gives hi 0x0001000200030004 and lo
     * 0x0005000600070008. A shortened "::" form yields empty tokens that parseLong rejects.
     */
    public static Ipv6Address IpV6StringToLong( String ipStr ) {
        String[] splittedInput = ipStr.split(":"); // assume correct input
        long[] shorts = new long[ splittedInput.length ];
        for( int i = 0; i < splittedInput.length; i ++ ) {
            shorts[ i ] = Long.parseLong( splittedInput[ i ], 16 );
        }
        long l0 = shorts[ 0 ];
        for( int i = 1; i < 4; i ++ ) {
            l0 = ( l0 << 16 ) + shorts[ i ];
        }

        long l1 = shorts[ 4 ];
        for( int i = 5; i < 8; i ++ ) {
            l1 = ( l1 << 16 ) + shorts[ i ];
        }
        return new Ipv6Address( l0, l1 );
    }


    /**
     * Pads on the left up to totalLen. Strings already that long are returned unchanged.
     */
    private static String addLeadZeros( int totalLen, String str ) {
        StringBuilder strBuilder = new StringBuilder( str );
        for( int i = str.length( ); i < totalLen; i ++ ) {
            strBuilder.insert(0, "0");
        }
        return strBuilder.toString();
    }

    /**
     * Walks lo and then hi, taking the low 16 bits four times each and prepending them, so the
     * groups come out in address order. The result is always eight zero-padded 4-digit groups.
     */
    public static String longToIpV6String( Ipv6Address ipV6 ) {
        StringBuilder strBuilder = new StringBuilder( );

        final long[] values = { ipV6.lo, ipV6.hi };
        final int segmentLenBits = 16;
        final int segmentLenStr = 4;
        assert segmentLenStr == segmentLenBits / 4;

        boolean firstDelimited = true;
        for( long v : values ) {
            for( int i = 0; i < Long.BYTES * 8 / segmentLenBits; i ++ ) {
                // The mask equals 0xFFFF. The first group produced is the last one in the text, so
                // only it gets no trailing colon.
                strBuilder.insert(0, addLeadZeros(segmentLenStr, Long.toHexString(v & ~(0xFFFFFFFFFFFFFFFFL << segmentLenBits))) + ( firstDelimited ? "" : ":") );
                firstDelimited = false;
                v = v >> segmentLenBits;
            }
        }
        return strBuilder.toString();
    }

    public static int ipV4StringToInt( String ipAdder ) {
        final String[] values = ipAdder.split(Pattern.quote( "." )); // assume correct input
        int ret = 0;
        for( String token : values ) {
            int val = Integer.parseInt( token );
            ret = ( ret << 8 ) | val;
        }
        return ret;
    }

    public static String ipV4IntToString( int ip ) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }

}
