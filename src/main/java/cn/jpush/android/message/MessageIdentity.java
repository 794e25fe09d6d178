/*
 * Holds the message id and group id copied from a PushMessage and decides whether two such
 * identities name the same message. Equality needs matching non-empty msgIds and group ids that
 * are either both empty or equal. toString joins the two ids using entries of a static string
 * table built once when the class loads.
 */
package cn.jpush.android.message;

import cn.jpush.android.util.StringUtils;

public final class MessageIdentity {
    private static final String[] strings;
    public String msgId;
    public String groupId;

    final PushMessage owner;

    /**
     * The ids are read once here, so later reassignment of the message's fields does not change
     * this identity.
     */
    public MessageIdentity(PushMessage owner, PushMessage message) {
        this.owner = owner;
        this.msgId = message.messageId;
        this.groupId = message.groupId;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof MessageIdentity)) {
            return false;
        }
        MessageIdentity other = (MessageIdentity) o;
        // An empty msgId never matches, not even another empty one, so identities without an id
        // always compare unequal.
        if (StringUtils.isEmpty(msgId) || StringUtils.isEmpty(other.msgId)) {
            return false;
        }
        if (!StringUtils.areEqual(msgId, other.msgId)) {
            return false;
        }
        // For example, ids "m1"/empty and "m1"/empty match, while "m1"/"g1" and "m1"/empty do not.
        if (StringUtils.isEmpty(groupId) && StringUtils.isEmpty(other.groupId)) {
            return true;
        } else if (StringUtils.isEmpty(groupId) || StringUtils.isEmpty(other.groupId) || !StringUtils.areEqual(groupId, other.groupId)) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder(strings[1]).append(msgId).append(strings[0]).append(groupId).toString();
    }

    // Obfuscated string table, each entry XOR-decoded in order with a five-step key.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            decoded[i] = decode(encoded[i]);
        }
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        do {
            char mask;
            // Masks cycle with period five: index 0 uses 9, 2 uses 24, 3 uses 109, and 1 and 4 use
            // 70. For example, index 6 gives 6 % 5 = 1, so mask 70.
            switch (index % 5) {
                case 0:
                    mask = 9;
                    break;
                case 2:
                    mask = 24;
                    break;
                case 3:
                    mask = 109;
                    break;
                default:
                    mask = 70;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
            index++;
        } while (index < length);
        return new String(chars).intern();
    }
}
