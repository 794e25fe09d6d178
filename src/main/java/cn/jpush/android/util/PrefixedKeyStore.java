/*
 * Reads and writes KeyValueStore strings under keys that all carry one prefix, built once when the
 * class loads, so callers pass bare keys and the prefix is added for them.
 */
package cn.jpush.android.util;

public final class PrefixedKeyStore extends KeyValueStore {
    /**
     * Prefix placed before every key passed to readWithPrefix and writeWithPrefix.
     */
    private static final String strings;
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if (length <= 1 || length > pos) {
            // XOR every character with a rolling five-value key
            do {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 121;
                        break;
                    case 1:
                        key = 101;
                        break;
                    case 2:
                        key = 98;
                        break;
                    case 3:
                        key = 22;
                        break;
                    default:
                        key = 33;
                        break;
                }

                chars[pos] = (char) (chars[pos] ^ key);
                pos++;
            } while (length > pos);
        }
        strings = new String(chars).intern();
    }

    /**
     * Passes an empty string as getString's default for the prefixed key.
     */
    public static String readWithPrefix(String key) {
        String prefixedKey = (new StringBuilder(strings)).append(key).toString();
        return getString(prefixedKey, "");
    }

    /**
     * Builds the same prefixed key that readWithPrefix uses, so a value written under key k is
     * read back with k.
     */
    public static void writeWithPrefix(String key, String value) {
        String prefixedKey = (new StringBuilder(strings)).append(key).toString();
        putString(prefixedKey, value);
    }
}
