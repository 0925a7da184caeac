package unnamed;

public class EmojiUtils {
    /**
     * True when the text holds an emoji: a surrogate pair or a character from the symbol and
     * dingbat blocks.
     */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c)) {
                return true;
            }
            if ((c >= 0x2600 && c <= 0x27BF) || (c >= 0x2B00 && c <= 0x2BFF) || c == 0x200D || c == 0xFE0F
                    || (c >= 0x2190 && c <= 0x21FF) || (c >= 0x2300 && c <= 0x23FF)) {
                return true;
            }
        }
        return false;
    }
}
