/*
 * Holds one emoji picker entry, built only through the three factories. Resource entries fill icon
 * and value and leave emoji null. Text entries fill emoji and value and leave icon at 0.
 */
package callara.client.android.petstar.ui.face.emoji;

/**
 * One picker entry: a Unicode emoji, or a drawable (such as the delete key) marked by the value
 * (char) -1.
 */
public class Emojicon {
    private int icon;
    private char value;
    private String emoji;

    private Emojicon() {
    }

    public static Emojicon fromResource(int icon, int value) {
        Emojicon emoji = new Emojicon();
        emoji.icon = icon;
        // Any int is narrowed to a char, so -1 becomes (char) -1, the mark for drawable entries.
        emoji.value = (char) value;
        return emoji;
    }

    public static Emojicon fromCodePoint(int codePoint) {
        Emojicon emoji = new Emojicon();
        // Code points above 0xFFFF become two chars, a surrogate pair. value then holds only the
        // first of the two, while emoji keeps both.
        emoji.emoji = new String(Character.toChars(codePoint));
        emoji.value = emoji.emoji.charAt(0);
        return emoji;
    }

    public static Emojicon fromChar(char ch) {
        Emojicon emoji = new Emojicon();
        // A single char is always one char long, so value and emoji hold the same character.
        emoji.emoji = Character.toString(ch);
        emoji.value = ch;
        return emoji;
    }

    public int getIcon() {
        return icon;
    }

    public char getValue() {
        return value;
    }

    public String getEmoji() {
        return emoji;
    }
}
