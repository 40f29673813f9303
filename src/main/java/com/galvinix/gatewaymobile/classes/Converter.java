/*
 * Parses a decimal string, returning null instead of throwing for text such as "12a" or
 * "2147483648".
 */
package com.galvinix.gatewaymobile.classes;

class Converter {
    static Integer parseInt(String string){
        try
        {
            return Integer.valueOf(string);
        }
        catch( java.lang.NumberFormatException e )
        {
            return null;
        }
    }
}
