/*
 * Keeps one shared SharedPreferences store for push settings and moves values between it, incoming
 * JSON and the static fields of PushService, ServiceInterface and AppConfig. Every key name comes
 * from a table decoded once at class load. saveFromJson copies recognised entries that carry a
 * value from a JSON object into the store, commits, and then re-applies every stored setting;
 * loadSettings applies them without writing anything. The cached store is opened by the first call
 * that passes a Context, and applyStoredSettings relies on that having happened. Typed read and
 * write helpers and a persisted rolling sequence counter use the same store.
 */
package cn.jpush.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jpush.android.AppConfig;
import cn.jpush.android.service.PushService;
import cn.jpush.android.service.ServiceInterface;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class PushPrefs {
   /**
    * Decoded table of 48 entries, filled in slot order 0 to 47 by the static initializer; every
    * key, default value and message prefix used below is an index into it.
    */
   private static final String[] strings;

   // Builds the preference key table by XOR-decoding each entry in turn.
   static {
      String[] decoded = new String[48];
      String encoded = "";
      // state and slot form a sequencer: starting from state -1 and slot 0, each finished string
      // is stored at slot, and the switch moves on to the next state and slot until state 46
      // stores slot 47 and leaves the outer loop.
      int state = -1;
      int slot = 0;

      decodeAll:
      while(true) {
         char[] chars = encoded.toCharArray();
         int length = chars.length;
         int pos = 0;
         // Strings of at most one character go straight to decoding; longer ones first reach the
         // end check, which fails at pos 0, and then set decodeNow at the bottom of the loop, so
         // decoding always comes before storing.
         boolean decodeNow = length <= 1;

         while(true) {
            if(decodeNow) {
               int keyIndex = pos;
               while(true) {
                  char current = chars[pos];
                  char key;
                  // One character is decoded per pass by XOR with a key picked by position modulo
                  // 5 (41, 15, 97, 110, 24), so position 6 uses key 15; the inner loop breaks
                  // after that single character, and pos advances to the next one.
                  switch(keyIndex % 5) {
                  case 0:
                     key = 41;
                     break;
                  case 1:
                     key = 15;
                     break;
                  case 2:
                     key = 97;
                     break;
                  case 3:
                     key = 110;
                     break;
                  default:
                     key = 24;
                  }

                  chars[pos] = (char)(current ^ key);
                  ++keyIndex;
                  if(length != 0) {
                     break;
                  }

                  pos = length;
               }

               pos = keyIndex;
               decodeNow = false;
               continue;
            }

            // Once every character is decoded, the interned result is stored and the next encoded
            // string is queued; the break at the end leaves the inner loop so the outer loop
            // restarts on the new string.
            if(length <= pos) {
               String value = new String(chars).intern();
               switch(state) {
               case 0:
                  decoded[slot] = value;
                  encoded = "";
                  state = 1;
                  slot = 2;
                  break;
               case 1:
                  decoded[slot] = value;
                  encoded = "";
                  state = 2;
                  slot = 3;
                  break;
               case 2:
                  decoded[slot] = value;
                  encoded = "";
                  state = 3;
                  slot = 4;
                  break;
               case 3:
                  decoded[slot] = value;
                  encoded = "";
                  state = 4;
                  slot = 5;
                  break;
               case 4:
                  decoded[slot] = value;
                  encoded = "";
                  state = 5;
                  slot = 6;
                  break;
               case 5:
                  decoded[slot] = value;
                  encoded = "";
                  state = 6;
                  slot = 7;
                  break;
               case 6:
                  decoded[slot] = value;
                  encoded = "";
                  state = 7;
                  slot = 8;
                  break;
               case 7:
                  decoded[slot] = value;
                  encoded = "";
                  state = 8;
                  slot = 9;
                  break;
               case 8:
                  decoded[slot] = value;
                  encoded = "";
                  state = 9;
                  slot = 10;
                  break;
               case 9:
                  decoded[slot] = value;
                  encoded = "";
                  state = 10;
                  slot = 11;
                  break;
               case 10:
                  decoded[slot] = value;
                  encoded = "";
                  state = 11;
                  slot = 12;
                  break;
               case 11:
                  decoded[slot] = value;
                  encoded = "";
                  state = 12;
                  slot = 13;
                  break;
               case 12:
                  decoded[slot] = value;
                  encoded = "";
                  state = 13;
                  slot = 14;
                  break;
               case 13:
                  decoded[slot] = value;
                  encoded = "";
                  state = 14;
                  slot = 15;
                  break;
               case 14:
                  decoded[slot] = value;
                  encoded = "";
                  state = 15;
                  slot = 16;
                  break;
               case 15:
                  decoded[slot] = value;
                  encoded = "";
                  state = 16;
                  slot = 17;
                  break;
               case 16:
                  decoded[slot] = value;
                  encoded = "";
                  state = 17;
                  slot = 18;
                  break;
               case 17:
                  decoded[slot] = value;
                  encoded = "";
                  state = 18;
                  slot = 19;
                  break;
               case 18:
                  decoded[slot] = value;
                  encoded = "";
                  state = 19;
                  slot = 20;
                  break;
               case 19:
                  decoded[slot] = value;
                  encoded = "";
                  state = 20;
                  slot = 21;
                  break;
               case 20:
                  decoded[slot] = value;
                  encoded = "";
                  state = 21;
                  slot = 22;
                  break;
               case 21:
                  decoded[slot] = value;
                  encoded = "";
                  state = 22;
                  slot = 23;
                  break;
               case 22:
                  decoded[slot] = value;
                  encoded = "";
                  state = 23;
                  slot = 24;
                  break;
               case 23:
                  decoded[slot] = value;
                  encoded = "";
                  state = 24;
                  slot = 25;
                  break;
               case 24:
                  decoded[slot] = value;
                  encoded = "";
                  state = 25;
                  slot = 26;
                  break;
               case 25:
                  decoded[slot] = value;
                  encoded = "";
                  state = 26;
                  slot = 27;
                  break;
               case 26:
                  decoded[slot] = value;
                  encoded = "";
                  state = 27;
                  slot = 28;
                  break;
               case 27:
                  decoded[slot] = value;
                  encoded = "";
                  state = 28;
                  slot = 29;
                  break;
               case 28:
                  decoded[slot] = value;
                  encoded = "";
                  state = 29;
                  slot = 30;
                  break;
               case 29:
                  decoded[slot] = value;
                  encoded = "";
                  state = 30;
                  slot = 31;
                  break;
               case 30:
                  decoded[slot] = value;
                  encoded = "";
                  state = 31;
                  slot = 32;
                  break;
               case 31:
                  decoded[slot] = value;
                  encoded = "";
                  state = 32;
                  slot = 33;
                  break;
               case 32:
                  decoded[slot] = value;
                  encoded = "";
                  state = 33;
                  slot = 34;
                  break;
               case 33:
                  decoded[slot] = value;
                  encoded = "";
                  state = 34;
                  slot = 35;
                  break;
               case 34:
                  decoded[slot] = value;
                  encoded = "";
                  state = 35;
                  slot = 36;
                  break;
               case 35:
                  decoded[slot] = value;
                  encoded = "";
                  state = 36;
                  slot = 37;
                  break;
               case 36:
                  decoded[slot] = value;
                  encoded = "";
                  state = 37;
                  slot = 38;
                  break;
               case 37:
                  decoded[slot] = value;
                  encoded = "";
                  state = 38;
                  slot = 39;
                  break;
               case 38:
                  decoded[slot] = value;
                  encoded = "";
                  state = 39;
                  slot = 40;
                  break;
               case 39:
                  decoded[slot] = value;
                  encoded = "";
                  state = 40;
                  slot = 41;
                  break;
               case 40:
                  decoded[slot] = value;
                  encoded = "";
                  state = 41;
                  slot = 42;
                  break;
               case 41:
                  decoded[slot] = value;
                  encoded = "";
                  state = 42;
                  slot = 43;
                  break;
               case 42:
                  decoded[slot] = value;
                  encoded = "";
                  state = 43;
                  slot = 44;
                  break;
               case 43:
                  decoded[slot] = value;
                  encoded = "";
                  state = 44;
                  slot = 45;
                  break;
               case 44:
                  decoded[slot] = value;
                  encoded = "";
                  state = 45;
                  slot = 46;
                  break;
               case 45:
                  decoded[slot] = value;
                  encoded = "";
                  state = 46;
                  slot = 47;
                  break;
               case 46:
                  decoded[slot] = value;
                  break decodeAll;
               // Reached only for the first string, while state is still -1; it fills slot 0 and
               // starts the chain at state 0, slot 1.
               default:
                  decoded[slot] = value;
                  encoded = "";
                  state = 0;
                  slot = 1;
               }

               break;
            }

            decodeNow = true;
         }
      }

      strings = decoded;
   }

   /**
    * Lazily opened store shared by every method; it is null until getPrefs first runs, and the
    * first Context passed there decides which store is used.
    */
   private static SharedPreferences prefs;

   /**
    * Each reader goes through getPrefs first so prefs is set, then returns the stored value, or
    * defaultValue when the key is absent.
    */
   public static int readInt(Context context, String key, int defaultValue) {
      getPrefs(context);
      return prefs.getInt(key, defaultValue);
   }

   public static long readLong(Context context, String key, long defaultValue) {
      getPrefs(context);
      return prefs.getLong(key, defaultValue);
   }

   public static String readString(Context context, String key, String defaultValue) {
      getPrefs(context);
      return prefs.getString(key, defaultValue);
   }

   /**
    * Pushes every stored setting into the static fields and setters of PushService,
    * ServiceInterface and AppConfig. It reads prefs directly, so getPrefs must have run first, as
    * loadSettings and saveFromJson ensure. An absent setting is skipped and the current static
    * value is kept: text keys are compared with the default strings[32], numeric keys with -1, and
    * the long key with -1L.
    */
   private static void applyStoredSettings() {
      PushLogger.verbose();
      String text = prefs.getString(strings[14], strings[32]);
      // On/off values match case-insensitively: a lowercased value equal to strings[24] sets the
      // flag true, one equal to strings[21] sets it false, and any other present value leaves the
      // flag unchanged but still reaches the debug log.
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.logEnabled = true;
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.logEnabled = false;
         }

         (new StringBuilder(strings[16])).append(text).toString();
         PushLogger.debug();
      }

      // Same on/off handling without a log call; the later text-flag blocks repeat this pattern
      // for their own keys and setters.
      text = prefs.getString(strings[25], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.reportEnabled = true;
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.reportEnabled = false;
         }
      }

      text = prefs.getString(strings[2], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.setLocationEnabled(true);
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.setLocationEnabled(false);
         }

         (new StringBuilder(strings[33])).append(text).toString();
         PushLogger.debug();
      }

      text = prefs.getString(strings[10], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.keepAliveEnabled = true;
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.keepAliveEnabled = false;
         }

         (new StringBuilder(strings[11])).append(text).toString();
         PushLogger.debug();
      }

      // This flag is stored as an int: 1 enables, 0 disables and -1 means absent; any other number
      // changes nothing but is still logged.
      int flag = prefs.getInt(strings[13], -1);
      if(flag != -1) {
         if(flag == 1) {
            PushService.wakeLockEnabled = true;
         } else if(flag == 0) {
            PushService.wakeLockEnabled = false;
         }

         (new StringBuilder(strings[22])).append(PushService.wakeLockEnabled).toString();
         PushLogger.debug();
      }

      text = prefs.getString(strings[19], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.statsEnabled = true;
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.statsEnabled = false;
         }
      }

      text = prefs.getString(strings[12], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.setSilentEnabled(true);
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.setSilentEnabled(false);
         }
      }

      text = prefs.getString(strings[31], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.setCrashLogEnabled(true);
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.setCrashLogEnabled(false);
         }
      }

      // Numeric settings use -1 as the absent marker, so a stored -1 is never applied; any other
      // value, including 0 or a negative, is passed on unchanged.
      int number = prefs.getInt(strings[28], -1);
      if(number != -1) {
         PushService.setReportInterval(number);
      }

      // The heartbeat interval is assigned before ServiceInterface.refreshInterval is called with
      // the app key, so that call runs with the new field value already set.
      number = prefs.getInt(strings[7], -1);
      if(number != -1) {
         PushService.heartbeatInterval = number;
         ServiceInterface.refreshInterval(AppConfig.appKey);
      }

      number = prefs.getInt(strings[6], -1);
      if(number != -1) {
         PushService.setReconnectDelay(number);
      }

      // Address settings are handed to their setters as stored text; no format check happens here.
      text = prefs.getString(strings[34], strings[32]);
      if(!text.equals(strings[32])) {
         PushService.setServerAddress(text);
      }

      text = prefs.getString(strings[27], strings[32]);
      if(!text.equals(strings[32])) {
         PushService.setBackupAddress(text);
      }

      text = prefs.getString(strings[4], strings[32]);
      if(!text.equals(strings[32])) {
         PushService.setReportAddress(text);
      }

      number = prefs.getInt(strings[15], -1);
      if(number != -1) {
         PushService.reconnectLimit = number;
      }

      text = prefs.getString(strings[29], strings[32]);
      if(!text.equals(strings[32])) {
         PushService.setStatsAddress(text);
      }

      number = prefs.getInt(strings[8], -1);
      if(number != -1) {
         PushService.setSocketTimeout(number);
      }

      // A stored channel replaces AppConfig.channel outright.
      text = prefs.getString(strings[3], strings[32]);
      if(!text.equals(strings[32])) {
         AppConfig.channel = text;
      }

      text = prefs.getString(strings[5], strings[32]);
      if(!text.equals(strings[32])) {
         if(text.toLowerCase().equals(strings[24])) {
            PushService.setUploadEnabled(true);
         } else if(text.toLowerCase().equals(strings[21])) {
            PushService.setUploadEnabled(false);
         }
      }

      number = prefs.getInt(strings[26], -1);
      if(number != -1) {
         PushService.setUploadInterval(number);
      }

      number = prefs.getInt(strings[23], -1);
      if(number != -1) {
         PushService.sessionTimeout = number;
      }

      number = prefs.getInt(strings[9], -1);
      if(number != -1) {
         ServiceInterface.setIdleTimeout(number);
      }

      number = prefs.getInt(strings[30], -1);
      if(number != -1) {
         ServiceInterface.setRetryLimit(number);
      }

      text = prefs.getString(strings[18], strings[32]);
      if(!text.equals(strings[32])) {
         ServiceInterface.setPrimaryHost(text);
      }

      text = prefs.getString(strings[20], strings[32]);
      if(!text.equals(strings[32])) {
         ServiceInterface.setSecondaryHost(text);
      }

      // The time setting is a long, with -1L as its absent marker.
      long time = prefs.getLong(strings[17], -1L);
      if(-1L != time) {
         PushService.configTime = time;
      }

   }

   /**
    * Opens the store if needed and then applies the saved settings; nothing is written.
    */
   public static void loadSettings(Context context) {
      getPrefs(context);
      applyStoredSettings();
   }

   /**
    * Copies each recognised key from json into the store only when it is present and differs from
    * its absent marker, so keys missing from json keep their earlier stored values instead of
    * being cleared. optString and optInt return the marker for missing keys, and optInt also
    * returns it for values it cannot read as numbers.
    */
   public static void saveFromJson(Context context, JSONObject json) {
      SharedPreferences.Editor editor = getPrefs(context).edit();
      String value = json.optString(strings[14], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[14], value);
      }

      value = json.optString(strings[5], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[5], value);
      }

      int intValue = json.optInt(strings[7], -1);
      if(intValue != -1) {
         editor.putInt(strings[7], intValue);
      }

      intValue = json.optInt(strings[13], -1);
      if(intValue != -1) {
         editor.putInt(strings[13], intValue);
      }

      intValue = json.optInt(strings[28], -1);
      if(intValue != -1) {
         editor.putInt(strings[28], intValue);
      }

      value = json.optString(strings[31], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[31], value);
      }

      value = json.optString(strings[34], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[34], value);
      }

      value = json.optString(strings[27], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[27], value);
      }

      value = json.optString(strings[29], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[29], value);
      }

      intValue = json.optInt(strings[6], -1);
      if(intValue != -1) {
         editor.putInt(strings[6], intValue);
      }

      value = json.optString(strings[4], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[4], value);
      }

      value = json.optString(strings[10], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[10], value);
      }

      value = json.optString(strings[2], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[2], value);
      }

      value = json.optString(strings[12], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[12], value);
      }

      value = json.optString(strings[3], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[3], value);
      }

      value = json.optString(strings[19], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[19], value);
      }

      value = json.optString(strings[25], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[25], value);
      }

      intValue = json.optInt(strings[8], -1);
      if(intValue != -1) {
         editor.putInt(strings[8], intValue);
      }

      intValue = json.optInt(strings[9], -1);
      if(intValue != -1) {
         editor.putInt(strings[9], intValue);
      }

      intValue = json.optInt(strings[30], -1);
      if(intValue != -1) {
         editor.putInt(strings[30], intValue);
      }

      value = json.optString(strings[18], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[18], value);
      }

      value = json.optString(strings[20], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[20], value);
      }

      intValue = json.optInt(strings[15], -1);
      if(intValue != -1) {
         editor.putInt(strings[15], intValue);
      }

      // These two keys are stored, but applyStoredSettings does not read them.
      value = json.optString(strings[43], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[43], value);
      }

      value = json.optString(strings[36], strings[32]);
      if(!value.equals(strings[32])) {
         editor.putString(strings[36], value);
      }

      // This setting is checked and rewritten before storage. It must fully match a regular
      // expression built from strings[35], [37], [39] and [41], with strings[40] between each
      // pair. A value that does not match is only logged, and the key keeps its earlier stored
      // value.
      value = json.optString(strings[47], strings[32]);
      if(!value.equals(strings[32])) {
         String patternPart = strings[40];
         String pattern = (new StringBuilder(strings[35])).append(patternPart).append(strings[37]).append(patternPart).append(strings[39]).append(patternPart).append(strings[41]).toString();
         if(Pattern.compile(pattern).matcher(value).matches()) {
            // parts[0] becomes the prefix of the rewritten value, and parts[1] holds the list of
            // ranges to expand.
            String[] parts = value.split("");
            String ranges = parts[1];
            (new StringBuilder(strings[44])).append(ranges).toString();
            PushLogger.verbose();
            String[] rangeList = ranges.split("");
            ArrayList<String> expanded = new ArrayList<String>();
            boolean valid = true;

            // Expands each numeric range into its single values; any bad range rejects the whole setting.
            for(String range : rangeList) {
               (new StringBuilder(strings[42])).append(range).toString();
               PushLogger.verbose();
               // Each range splits into a start and an end bound; a missing bound throws
               // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, and
               // the catch below handles both.
               String[] bounds = range.split(strings[45]);

               try {
                  Integer start = Integer.parseInt(bounds[0]);
                  Integer end = Integer.parseInt(bounds[1]);
                  // End must be strictly greater than start. Bounds 3 and 5 add 3, 4 and 5; a
                  // later range from 4 to 6 then adds only 6, because values already listed are
                  // skipped. Bounds 5 and 5, or 6 and 2, are refused with a warning.
                  if(end.intValue() > start.intValue()) {
                     for(int current = start.intValue(); current <= end.intValue(); ++current) {
                        if(!expanded.contains(String.valueOf(current))) {
                           expanded.add(String.valueOf(current));
                        }
                     }
                     continue;
                  }

                  (new StringBuilder(strings[46])).append(value).toString();
                  PushLogger.warn();
               } catch (Exception e) {
                  (new StringBuilder(strings[46])).append(value).toString();
                  PushLogger.error();
               }

               // Reached for a refused or unparsable range; later ranges are still checked and
               // logged, but the cleared flag means nothing is written for this key.
               valid = false;
            }

            if(valid) {
               StringBuilder builder = new StringBuilder();
               // Rebuilds the value as the prefix followed by every expanded number, each followed
               // by the same literal; deleteCharAt then removes the builder's last character
               // before storing.
               builder.append(parts[0] + "");
               for(String entry : expanded) {
                  builder.append(entry);
                  builder.append("");
               }

               builder.deleteCharAt(builder.length() - 1);
               String merged = builder.toString();
               editor.putString(strings[47], merged);
               (new StringBuilder(strings[38])).append(merged).toString();
               PushLogger.debug();
            }
         } else {
            (new StringBuilder(strings[46])).append(value).toString();
            PushLogger.warn();
         }
      }

      // The long setting uses -1L as its absent marker, matching applyStoredSettings.
      long longValue = json.optLong(strings[17], -1L);
      if(longValue != -1L) {
         editor.putLong(strings[17], longValue);
      }

      // commit writes synchronously, and applyStoredSettings runs after it so the settings just
      // saved, together with older stored ones, take effect at once.
      editor.commit();
      applyStoredSettings();
   }

   /**
    * Advances a counter kept under strings[1], starting from 100 when nothing is stored, so the
    * first call stores and returns 101. The modulo by Short.MAX_VALUE keeps the range at 0 to
    * 32766: a stored 32766 gives 32767 % 32767 = 0.
    */
   public static short nextSequence(Context context) {
      SharedPreferences.Editor editor = getPrefs(context).edit();
      short sequence = (short)((prefs.getInt(strings[1], 100) + 1) % Short.MAX_VALUE);
      editor.putInt(strings[1], sequence);
      editor.commit();
      return sequence;
   }

   /**
    * Each writer opens the store if needed, sets one key and commits it synchronously before
    * returning.
    */
   public static void writeInt(Context context, String key, int value) {
      SharedPreferences.Editor editor = getPrefs(context).edit();
      editor.putInt(key, value);
      editor.commit();
   }

   public static void writeLong(Context context, String key, long value) {
      SharedPreferences.Editor editor = getPrefs(context).edit();
      editor.putLong(key, value);
      editor.commit();
   }

   public static void writeString(Context context, String key, String value) {
      SharedPreferences.Editor editor = getPrefs(context).edit();
      editor.putString(key, value);
      editor.commit();
   }

   /**
    * Opens the store named strings[0] in MODE_PRIVATE on first use and caches it; later Contexts
    * are ignored, and every public method reaches prefs through here.
    */
   private static SharedPreferences getPrefs(Context context) {
      if(prefs == null) {
         prefs = context.getSharedPreferences(strings[0], Context.MODE_PRIVATE);
      }

      return prefs;
   }
}
