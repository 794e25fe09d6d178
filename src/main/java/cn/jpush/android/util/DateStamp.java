/*
 * Computes one date stamp when the class loads. The static initializer decodes a fixed date
 * pattern and formats the current date with it into timestamp. Because this runs only once,
 * timestamp keeps the load-time date unless something assigns it later.
 */
package cn.jpush.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateStamp {
   private static final String datePattern;
   public static int bufferSize;
   public static int connectTimeout;
   public static int maxRetries;
   public static int pollIntervalMs;
   public static String timestamp;

   // XOR-decodes the date pattern, then stamps the current date with it.
   static {
      char[] chars = "".toCharArray();
      int length = chars.length;
      int pos = 0;
      if(length <= 1 || length > pos) {
         do {
            int keyIndex = pos;
            while(true) {
               char current = chars[pos];
               char key;
               // Each character is XORed with one of five fixed keys, chosen by its position
               // modulo 5; the character at position 7, for example, uses case 2 and key 6.
               switch(keyIndex % 5) {
               case 0:
                  key = 76;
                  break;
               case 1:
                  key = 106;
                  break;
               case 2:
                  key = 6;
                  break;
               case 3:
                  key = 23;
                  break;
               default:
                  key = 77;
               }

               chars[pos] = (char)(current ^ key);
               ++keyIndex;
               if(length != 0) {
                  break;
               }

               pos = length;
            }

            pos = keyIndex;
         } while(length > pos);
      }

      datePattern = new String(chars).intern();
      // SimpleDateFormat applies the default locale and time zone, so the stamp follows the device
      // settings in effect at class load.
      timestamp = (new SimpleDateFormat(datePattern)).format(new Date());
   }
}
