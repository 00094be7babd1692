/*
 * Rebuilds fixed-length strings from int arrays held in MathUtils. Each decodeStringN method reads
 * exactly N entries from its matching array and XORs each with a per-index key built from a
 * method-specific seed. It returns a new String on every call, with no caching. The methods share
 * no state and may be called in any order.
 */
package app.ui;

// Each decoder XORs the stored values with a key derived from the character index.
public final class StringTable {
    public static final int BASE_OFFSET = 0;

    static {
        CollectionUtils.setOf(new String[]{".mp4", ".mkv", ".m3u8", ".avi", ".mov", ".webm", ".ts"});
        CollectionUtils.setOf(new String[]{".srt", ".ass", ".ssa", ".vtt"});
    }

    public static String decodeString33() {
        // The array must hold at least 33 entries or the loop throws
        // ArrayIndexOutOfBoundsException, and entries past index 32 are ignored.
        int[] enc = MathUtils.encoded33;
        char[] chars = new char[33];
        for (int i = 0; i < 33; i++)
            chars[i] = (char) ((enc[i] ^ ((31165 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }

    public static String decodeString20() {
        int[] enc = MathUtils.encoded20;
        char[] chars = new char[20];
        // Worked key for i = 10: (10*10*7) & 0xff = 700 & 0xff = 188, so the key is 28528 + 310 +
        // 188 = 29026.
        for (int i = 0; i < 20; i++)
            chars[i] = (char) ((enc[i] ^ ((28528 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }

    public static String decodeString64() {
        int[] enc = MathUtils.encoded64;
        // For every seed and length in this class the key is at most seed + 31*(N-1) + 255, no
        // more than 32412, so the 0xffff mask never alters it.
        char[] chars = new char[64];
        for (int i = 0; i < 64; i++)
            chars[i] = (char) ((enc[i] ^ ((28801 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }

    public static String decodeString21() {
        int[] enc = MathUtils.encoded21;
        char[] chars = new char[21];
        for (int i = 0; i < 21; i++)
            chars[i] = (char) ((enc[i] ^ ((9320 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }

    public static String decodeString36() {
        int[] enc = MathUtils.encoded36;
        char[] chars = new char[36];
        for (int i = 0; i < 36; i++)
            chars[i] = (char) ((enc[i] ^ ((18058 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }

    public static String decodeString13() {
        int[] enc = MathUtils.encoded13;
        char[] chars = new char[13];
        for (int i = 0; i < 13; i++)
            chars[i] = (char) ((enc[i] ^ ((24689 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }

    public static String decodeString26() {
        int[] enc = MathUtils.encoded26;
        char[] chars = new char[26];
        for (int i = 0; i < 26; i++)
            chars[i] = (char) ((enc[i] ^ ((24175 + (i * 31) + ((i * i * 7) & 0xff)) & 0xffff)));
        return new String(chars);
    }
}
