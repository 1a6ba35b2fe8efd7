/*
 * Parses a hexadecimal number after dropping its first two characters, for example "0x1F" gives
 * 31, and returns null when the rest is empty, not hex or too large for an int.
 */
package app.location;


import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class HexParser {
   public static final HexParser instance = new HexParser();

   private HexParser() {
   }

   public final Integer parseHex(String hexString) {

      try {
         return Integer.parseInt(StringsKt.drop(hexString, 2), CharsKt.checkRadix(16));
      } catch (NumberFormatException e) {
         return null;
      }
   }
}
