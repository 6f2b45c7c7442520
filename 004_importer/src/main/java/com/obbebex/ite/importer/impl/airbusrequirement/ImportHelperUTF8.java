/*
 * Builds one lookup table from short strings to replacement strings, most of them decimal numeric
 * character references, and exposes it as a public static map. The static initializer fills the
 * table once, when the class is first initialized, so readers see it complete unless some code
 * later calls put on it. Lookups are plain exact-string gets: single characters, decimal
 * references and one four-character literal are the keys, and any other string yields null. There
 * are no methods, and the private constructor leaves the static field as the only way in.
 */
package com.obbebex.ite.importer.impl.airbusrequirement;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only the shared table; no method here applies it to text.
 */
public class ImportHelperUTF8 {
    /**
     * Keys are either single characters, numeric character references or one longer literal,
     * matched as exact strings, so "&#65;" and "A" are different keys. A get on any other string
     * returns null. Only the reference is final; the map itself can still be changed through put.
     */
    public static final Map<String, String> mapHtmlSymbolFont2UTF8 = new HashMap<String,String>();

    static {
        // Character keys map to numeric references, and apart from the space no value given to a
        // single-character key is itself a key, so a second lookup of such a value returns null:
        // "!" gives "&#33;", and get("&#33;") then gives null. Characters that are not listed,
        // such as "&" or "<", are not keys at all.
        mapHtmlSymbolFont2UTF8.put("!","&#33;");
        mapHtmlSymbolFont2UTF8.put("#","&#35;");
        mapHtmlSymbolFont2UTF8.put("%","&#37;");
        // From here the keys are numeric references rather than characters. Several values are
        // also keys, so applying the table twice changes the result: "&#211;" gives "&#169;", and
        // "&#169;" then gives "&#9829;".
        mapHtmlSymbolFont2UTF8.put("&#126;","&#8764;");
        // Every decimal reference from "&#161;" to "&#254;" is a key, with none skipped. Keys are
        // written in decimal with no leading zeros, so a hex form or a zero-padded form of the
        // same number does not match.
        mapHtmlSymbolFont2UTF8.put("&#161;","&#978;");
        mapHtmlSymbolFont2UTF8.put("&#162;","&#8242;");
        mapHtmlSymbolFont2UTF8.put("&#163;","&#8804;");
        mapHtmlSymbolFont2UTF8.put("&#164;","&#8260;");
        mapHtmlSymbolFont2UTF8.put("&#165;","&#8734;");
        mapHtmlSymbolFont2UTF8.put("&#166;","&#402;");
        mapHtmlSymbolFont2UTF8.put("&#167;","&#9827;");
        mapHtmlSymbolFont2UTF8.put("&#168;","&#9830;");
        mapHtmlSymbolFont2UTF8.put("&#169;","&#9829;");
        mapHtmlSymbolFont2UTF8.put("&#170;","&#9824;");
        mapHtmlSymbolFont2UTF8.put("&#171;","&#8596;");
        mapHtmlSymbolFont2UTF8.put("&#172;","&#8592;");
        mapHtmlSymbolFont2UTF8.put("&#173;","&#8593;");
        mapHtmlSymbolFont2UTF8.put("&#174;","&#8594;");
        mapHtmlSymbolFont2UTF8.put("&#175;","&#8595;");
        // Here the value equals the key, as it does for "&#177;", so these two references come
        // through a lookup unchanged however often the table is applied.
        mapHtmlSymbolFont2UTF8.put("&#176;","&#176;");
        mapHtmlSymbolFont2UTF8.put("&#177;","&#177;");
        mapHtmlSymbolFont2UTF8.put("&#178;","&#8243;");
        mapHtmlSymbolFont2UTF8.put("&#179;","&#8805;");
        // This is another chain of the kind noted above: "&#180;" gives "&#215;", which is a key
        // and gives "&#8901;". "&#184;" then "&#247;" then "&#9119;", and "&#216;" then "&#172;"
        // then "&#8592;", work the same way.
        mapHtmlSymbolFont2UTF8.put("&#180;","&#215;");
        mapHtmlSymbolFont2UTF8.put("&#181;","&#8733;");
        mapHtmlSymbolFont2UTF8.put("&#182;","&#8706;");
        mapHtmlSymbolFont2UTF8.put("&#183;","&#8729;");
        mapHtmlSymbolFont2UTF8.put("&#184;","&#247;");
        mapHtmlSymbolFont2UTF8.put("&#185;","&#8800;");
        mapHtmlSymbolFont2UTF8.put("&#186;","&#8801;");
        mapHtmlSymbolFont2UTF8.put("&#187;","&#8776;");
        mapHtmlSymbolFont2UTF8.put("&#188;","&#8230;");
        mapHtmlSymbolFont2UTF8.put("&#189;","&#9168;");
        mapHtmlSymbolFont2UTF8.put("&#190;","&#9135;");
        mapHtmlSymbolFont2UTF8.put("&#191;","&#8629;");
        mapHtmlSymbolFont2UTF8.put("&#192;","&#8501;");
        mapHtmlSymbolFont2UTF8.put("&#193;","&#8465;");
        mapHtmlSymbolFont2UTF8.put("&#194;","&#8476;");
        mapHtmlSymbolFont2UTF8.put("&#195;","&#8472;");
        mapHtmlSymbolFont2UTF8.put("&#196;","&#8855;");
        mapHtmlSymbolFont2UTF8.put("&#197;","&#8853;");
        mapHtmlSymbolFont2UTF8.put("&#198;","&#8709;");
        mapHtmlSymbolFont2UTF8.put("&#199;","&#8745;");
        mapHtmlSymbolFont2UTF8.put("&#200;","&#8746;");
        mapHtmlSymbolFont2UTF8.put("&#201;","&#8835;");
        mapHtmlSymbolFont2UTF8.put("&#202;","&#8839;");
        mapHtmlSymbolFont2UTF8.put("&#203;","&#8836;");
        mapHtmlSymbolFont2UTF8.put("&#204;","&#8834;");
        mapHtmlSymbolFont2UTF8.put("&#205;","&#8838;");
        mapHtmlSymbolFont2UTF8.put("&#206;","&#8712;");
        mapHtmlSymbolFont2UTF8.put("&#207;","&#8713;");
        mapHtmlSymbolFont2UTF8.put("&#208;","&#8736;");
        mapHtmlSymbolFont2UTF8.put("&#209;","&#8711;");
        // This value and the one for "&#226;" are the same, as are those for "&#211;"/"&#227;" and
        // "&#212;"/"&#228;", so the table cannot be inverted without losing keys.
        mapHtmlSymbolFont2UTF8.put("&#210;","&#174;");
        mapHtmlSymbolFont2UTF8.put("&#211;","&#169;");
        mapHtmlSymbolFont2UTF8.put("&#212;","&#8482;");
        mapHtmlSymbolFont2UTF8.put("&#213;","&#8719;");
        mapHtmlSymbolFont2UTF8.put("&#214;","&#8730;");
        mapHtmlSymbolFont2UTF8.put("&#215;","&#8901;");
        mapHtmlSymbolFont2UTF8.put("&#216;","&#172;");
        mapHtmlSymbolFont2UTF8.put("&#217;","&#8743;");
        mapHtmlSymbolFont2UTF8.put("&#218;","&#8744;");
        mapHtmlSymbolFont2UTF8.put("&#219;","&#8660;");
        mapHtmlSymbolFont2UTF8.put("&#220;","&#8656;");
        mapHtmlSymbolFont2UTF8.put("&#221;","&#8657;");
        mapHtmlSymbolFont2UTF8.put("&#222;","&#8658;");
        mapHtmlSymbolFont2UTF8.put("&#223;","&#8659;");
        mapHtmlSymbolFont2UTF8.put("&#224;","&#9674;");
        mapHtmlSymbolFont2UTF8.put("&#225;","&#9001;");
        mapHtmlSymbolFont2UTF8.put("&#226;","&#174;");
        mapHtmlSymbolFont2UTF8.put("&#227;","&#169;");
        mapHtmlSymbolFont2UTF8.put("&#228;","&#8482;");
        mapHtmlSymbolFont2UTF8.put("&#229;","&#8721;");
        mapHtmlSymbolFont2UTF8.put("&#230;","&#9115;");
        mapHtmlSymbolFont2UTF8.put("&#231;","&#9116;");
        mapHtmlSymbolFont2UTF8.put("&#232;","&#9117;");
        mapHtmlSymbolFont2UTF8.put("&#233;","&#9121;");
        mapHtmlSymbolFont2UTF8.put("&#234;","&#9122;");
        mapHtmlSymbolFont2UTF8.put("&#235;","&#9123;");
        mapHtmlSymbolFont2UTF8.put("&#236;","&#9127;");
        mapHtmlSymbolFont2UTF8.put("&#237;","&#9128;");
        mapHtmlSymbolFont2UTF8.put("&#238;","&#9129;");
        mapHtmlSymbolFont2UTF8.put("&#239;","&#9130;");
        mapHtmlSymbolFont2UTF8.put("&#240;","&#8364;");
        mapHtmlSymbolFont2UTF8.put("&#241;","&#9002;");
        mapHtmlSymbolFont2UTF8.put("&#242;","&#8747;");
        mapHtmlSymbolFont2UTF8.put("&#243;","&#8992;");
        mapHtmlSymbolFont2UTF8.put("&#244;","&#9134;");
        mapHtmlSymbolFont2UTF8.put("&#245;","&#8993;");
        mapHtmlSymbolFont2UTF8.put("&#246;","&#9118;");
        mapHtmlSymbolFont2UTF8.put("&#247;","&#9119;");
        mapHtmlSymbolFont2UTF8.put("&#248;","&#9120;");
        mapHtmlSymbolFont2UTF8.put("&#249;","&#9124;");
        mapHtmlSymbolFont2UTF8.put("&#250;","&#9125;");
        mapHtmlSymbolFont2UTF8.put("&#251;","&#9126;");
        mapHtmlSymbolFont2UTF8.put("&#252;","&#9131;");
        mapHtmlSymbolFont2UTF8.put("&#253;","&#9132;");
        mapHtmlSymbolFont2UTF8.put("&#254;","&#9133;");
        // Identity entries like this one, "&#38;", "&#60;" and "&#62;" keep those references
        // unchanged instead of leaving them unmapped and returning null.
        mapHtmlSymbolFont2UTF8.put("&#32;","&#32;");
        // Below "&#126;" only the listed numbers are keys. Gaps such as "&#33;" and "&#35;", which
        // are exactly the values given to "!" and "#", return null.
        mapHtmlSymbolFont2UTF8.put("&#34;","&#8704;");
        mapHtmlSymbolFont2UTF8.put("&#36;","&#8707;");
        mapHtmlSymbolFont2UTF8.put("&#38;","&#38;");
        mapHtmlSymbolFont2UTF8.put("&#39;","&#8717;");
        mapHtmlSymbolFont2UTF8.put("&#42;","&#8727;");
        mapHtmlSymbolFont2UTF8.put("&#45;","&#8722;");
        mapHtmlSymbolFont2UTF8.put("&#60;","&#60;");
        mapHtmlSymbolFont2UTF8.put("&#62;","&#62;");
        mapHtmlSymbolFont2UTF8.put("&#64;","&#8773;");
        mapHtmlSymbolFont2UTF8.put("&#92;","&#8756;");
        mapHtmlSymbolFont2UTF8.put("&#94;","&#8869;");
        // No other value here is empty. For this key get returns an empty string, not null, so a
        // null check alone treats this key as mapped.
        mapHtmlSymbolFont2UTF8.put("&#96;","");
        // A bare space stays a bare space, while "&#32;" above stays a reference; the two forms
        // are not merged.
        mapHtmlSymbolFont2UTF8.put(" "," ");
        mapHtmlSymbolFont2UTF8.put("(","&#40;");
        mapHtmlSymbolFont2UTF8.put(")","&#41;");
        mapHtmlSymbolFont2UTF8.put(",","&#44;");
        mapHtmlSymbolFont2UTF8.put(".","&#46;");
        mapHtmlSymbolFont2UTF8.put("/","&#47;");
        mapHtmlSymbolFont2UTF8.put(":","&#58;");
        mapHtmlSymbolFont2UTF8.put(";","&#59;");
        mapHtmlSymbolFont2UTF8.put("?","&#63;");
        mapHtmlSymbolFont2UTF8.put("[","&#91;");
        mapHtmlSymbolFont2UTF8.put("]","&#93;");
        mapHtmlSymbolFont2UTF8.put("_","&#95;");
        mapHtmlSymbolFont2UTF8.put("{","&#123;");
        mapHtmlSymbolFont2UTF8.put("|","&#124;");
        mapHtmlSymbolFont2UTF8.put("}","&#125;");
        mapHtmlSymbolFont2UTF8.put("+","&#43;");
        mapHtmlSymbolFont2UTF8.put("=","&#61;");
        // Digits map in the same way as punctuation: "7" gives "&#55;", and "&#55;" is not a key,
        // so nothing further is found.
        mapHtmlSymbolFont2UTF8.put("0","&#48;");
        mapHtmlSymbolFont2UTF8.put("1","&#49;");
        mapHtmlSymbolFont2UTF8.put("2","&#50;");
        mapHtmlSymbolFont2UTF8.put("3","&#51;");
        mapHtmlSymbolFont2UTF8.put("4","&#52;");
        mapHtmlSymbolFont2UTF8.put("5","&#53;");
        mapHtmlSymbolFont2UTF8.put("6","&#54;");
        mapHtmlSymbolFont2UTF8.put("7","&#55;");
        mapHtmlSymbolFont2UTF8.put("8","&#56;");
        mapHtmlSymbolFont2UTF8.put("9","&#57;");
        // Upper- and lower-case letters are separate keys, and all of them have different values,
        // so "A" gives "&#913;" while "a" gives "&#945;". Every letter value lies above "&#254;",
        // the highest numeric key, so none of them maps again.
        mapHtmlSymbolFont2UTF8.put("A","&#913;");
        mapHtmlSymbolFont2UTF8.put("a","&#945;");
        mapHtmlSymbolFont2UTF8.put("B","&#914;");
        mapHtmlSymbolFont2UTF8.put("b","&#946;");
        mapHtmlSymbolFont2UTF8.put("C","&#935;");
        mapHtmlSymbolFont2UTF8.put("c","&#967;");
        mapHtmlSymbolFont2UTF8.put("D","&#916;");
        mapHtmlSymbolFont2UTF8.put("d","&#948;");
        mapHtmlSymbolFont2UTF8.put("E","&#917;");
        mapHtmlSymbolFont2UTF8.put("e","&#949;");
        mapHtmlSymbolFont2UTF8.put("F","&#934;");
        mapHtmlSymbolFont2UTF8.put("f","&#966;");
        mapHtmlSymbolFont2UTF8.put("G","&#915;");
        mapHtmlSymbolFont2UTF8.put("g","&#947;");
        mapHtmlSymbolFont2UTF8.put("H","&#919;");
        mapHtmlSymbolFont2UTF8.put("h","&#951;");
        mapHtmlSymbolFont2UTF8.put("I","&#921;");
        mapHtmlSymbolFont2UTF8.put("i","&#953;");
        mapHtmlSymbolFont2UTF8.put("J","&#977;");
        mapHtmlSymbolFont2UTF8.put("j","&#981;");
        mapHtmlSymbolFont2UTF8.put("K","&#922;");
        mapHtmlSymbolFont2UTF8.put("k","&#954;");
        mapHtmlSymbolFont2UTF8.put("L","&#923;");
        mapHtmlSymbolFont2UTF8.put("l","&#955;");
        mapHtmlSymbolFont2UTF8.put("M","&#924;");
        mapHtmlSymbolFont2UTF8.put("m","&#956;");
        mapHtmlSymbolFont2UTF8.put("N","&#925;");
        mapHtmlSymbolFont2UTF8.put("n","&#957;");
        mapHtmlSymbolFont2UTF8.put("O","&#927;");
        mapHtmlSymbolFont2UTF8.put("o","&#959;");
        mapHtmlSymbolFont2UTF8.put("P","&#928;");
        mapHtmlSymbolFont2UTF8.put("p","&#960;");
        mapHtmlSymbolFont2UTF8.put("Q","&#920;");
        mapHtmlSymbolFont2UTF8.put("q","&#952;");
        mapHtmlSymbolFont2UTF8.put("R","&#929;");
        mapHtmlSymbolFont2UTF8.put("r","&#961;");
        mapHtmlSymbolFont2UTF8.put("S","&#931;");
        mapHtmlSymbolFont2UTF8.put("s","&#963;");
        mapHtmlSymbolFont2UTF8.put("T","&#932;");
        mapHtmlSymbolFont2UTF8.put("t","&#964;");
        mapHtmlSymbolFont2UTF8.put("U","&#933;");
        mapHtmlSymbolFont2UTF8.put("u","&#965;");
        mapHtmlSymbolFont2UTF8.put("V","&#962;");
        mapHtmlSymbolFont2UTF8.put("v","&#982;");
        mapHtmlSymbolFont2UTF8.put("W","&#937;");
        mapHtmlSymbolFont2UTF8.put("w","&#969;");
        mapHtmlSymbolFont2UTF8.put("X","&#926;");
        mapHtmlSymbolFont2UTF8.put("x","&#958;");
        mapHtmlSymbolFont2UTF8.put("Y","&#936;");
        mapHtmlSymbolFont2UTF8.put("y","&#968;");
        mapHtmlSymbolFont2UTF8.put("Z","&#918;");
        mapHtmlSymbolFont2UTF8.put("z","&#950;");
        // This is the only key longer than one character that is not a reference. It includes the
        // trailing space, so "+/-" on its own is not matched. Its value is also unlike the others:
        // it keeps "+/" and the space as plain text and holds the replacement character directly
        // through a Java escape, not as a numeric reference.
        mapHtmlSymbolFont2UTF8.put("+/- ","+/\u2212 ");
    }

    /**
     * The private constructor blocks instances. All access goes through the static field, and the
     * first access to that field initializes the class and fills the table.
     */
    private ImportHelperUTF8() {}
}
