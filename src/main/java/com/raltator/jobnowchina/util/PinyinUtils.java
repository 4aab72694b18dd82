/*
 * Converts text to toneless lower-case pinyin, character by character, and derives an index letter
 * from it. getPinyin scans the text left to right; at each position it first tries the fixed
 * multi-character words, then converts a single hanzi through pinyin4j, and keeps any other
 * character lower-cased. getFirstLetter trims the text, converts at most its first two characters
 * through getPinyin, and maps the first resulting letter to 'A'–'Z' or '#'. The output format is
 * configured once in a static block and shared by all calls.
 */
package com.raltator.jobnowchina.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pinyin of names, for alphabetical indexes (contact lists, city lists). The hanzi readings come
 * from pinyin4j (com.belerweb:pinyin4j); a character with several readings takes its first one,
 * except in the few words of {@link #WORDS} (place names whose common reading is not the first).
 */
public final class PinyinUtils {

    /** Words read differently from their characters' first readings. */
    private static final Map<String, String> WORDS = new LinkedHashMap<String, String>();

    static {
        // Entries are tried in insertion order of the LinkedHashMap, and the first key that
        // matches at the current position wins.
        WORDS.put("重庆", "chongqing");
        WORDS.put("长沙", "changsha");
        WORDS.put("长春", "changchun");
        WORDS.put("长治", "changzhi");
        WORDS.put("厦门", "xiamen");
        WORDS.put("蚌埠", "bengbu");
        WORDS.put("六安", "luan");
        WORDS.put("乐山", "leshan");
        WORDS.put("单县", "shanxian");
    }

    /**
     * Shared by every conversion; the static block fixes lower case, no tone marks and 'v' for ü,
     * e.g. 绿 gives "lv".
     */
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    private PinyinUtils() {
    }

    /**
     * The index letter of text: the upper-case first letter of its first character's pinyin, or
     * the character itself (upper-cased) when it is a Latin letter; '#' for null, empty text or
     * any other first character.
     */
    public static char getFirstLetter(String text) {
        if (text == null) {
            return '#';
        }
        String s = text.trim();
        if (s.isEmpty()) {
            return '#';
        }
        // Only the first two characters are converted, which is still enough for a two-character
        // WORDS entry to match at the start: "重庆市" becomes "重庆", then "chongqing", then 'C'.
        String py = getPinyin(s.length() > 2 ? s.substring(0, 2) : s);
        char c = py.isEmpty() ? '#' : py.charAt(0);
        if (c >= 'a' && c <= 'z') {
            return Character.toUpperCase(c);
        }
        if (c >= 'A' && c <= 'Z') {
            return c;
        }
        // Digits and punctuation end here, e.g. "1号楼" gives "1..." and so '#'.
        return '#';
    }

    /**
     * The pinyin of text in lower case without tones and without separators, e.g. "北京" gives
     * "beijing" and "A区" gives "aqu". Characters that are not hanzi are kept (lower-cased).
     * null gives "".
     */
    public static String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        outer:
        while (i < text.length()) {
            for (Map.Entry<String, String> e : WORDS.entrySet()) {
                // Matches at index i without copying a substring; on a hit the whole word is
                // consumed and the loop resumes after it.
                if (text.startsWith(e.getKey(), i)) {
                    sb.append(e.getValue());
                    i += e.getKey().length();
                    continue outer;
                }
            }
            char c = text.charAt(i++);
            String py = null;
            // Only the basic CJK block U+4E00–U+9FA5 goes to pinyin4j; anything else, including
            // rarer hanzi, is appended as itself, lower-cased.
            if (Character.toString(c).matches("[\\u4e00-\\u9fa5]")) {
                try {
                    String[] all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
                    if (all != null && all.length > 0) {
                        py = all[0];
                    }
                } catch (Exception e) {
                    py = null;
                }
            }
            sb.append(py != null ? py : String.valueOf(Character.toLowerCase(c)));
        }
        return sb.toString();
    }
}
