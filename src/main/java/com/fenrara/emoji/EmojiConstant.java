/*
 * Holds eight fixed pages of emoji entries as static arrays, built once when the class is
 * initialised. Every page lists 20 glyphs, given either as int code points through
 * Emojicon.fromCodePoint or as single chars through Emojicon.fromChar. Each page ends with one
 * entry made by Emojicon.fromResource from the del_btn_nor drawable, so every array has 21 entries
 * with that resource entry at index 20. The arrays hold no behaviour of their own, and readers get
 * the entries in source order.
 */
package com.fenrara.emoji;

import com.fenrara.R;

/**
 * Only static fields live here; the arrays are built in declaration order, PAGE_1 first, and every
 * Emojicon factory call runs at that moment.
 */
public class EmojiConstant {

    /**
     * All 20 glyphs here go through fromCodePoint because each value is above 0xFFFF, the largest
     * value a Java char holds. 0x1F62d is the same int as 0x1F62D, since hex digits ignore case.
     * The resource entry passes del_btn_nor for both arguments of fromResource.
     */
    public static final Emojicon[] PAGE_1 = {
            
            Emojicon.fromCodePoint(0x1F60A),
            Emojicon.fromCodePoint(0x1F60D),
            Emojicon.fromCodePoint(0x1F618),
            Emojicon.fromCodePoint(0x1F633),
            Emojicon.fromCodePoint(0x1F621),
            Emojicon.fromCodePoint(0x1F613),
            Emojicon.fromCodePoint(0x1F632),
            Emojicon.fromCodePoint(0x1F62d),
            Emojicon.fromCodePoint(0x1F601),
            Emojicon.fromCodePoint(0x1F631),
            Emojicon.fromCodePoint(0x1F616),
            Emojicon.fromCodePoint(0x1F609),
            Emojicon.fromCodePoint(0x1F60F),
            Emojicon.fromCodePoint(0x1F61C),
            Emojicon.fromCodePoint(0x1F630),
            Emojicon.fromCodePoint(0x1F622),
            Emojicon.fromCodePoint(0x1F61A),
            Emojicon.fromCodePoint(0x1F604),
            Emojicon.fromCodePoint(0x1F62A),
            Emojicon.fromCodePoint(0x1F623),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
           
    };
    /**
     * Mixes the two factories: 0x2764 is at most 0xFFFF, so it fits in one char literal and goes
     * through fromChar. The other 19 values, such as 0x1F614, need more than 16 bits and use
     * fromCodePoint.
     */
    public static final Emojicon[] PAGE_2 = {
            
            Emojicon.fromCodePoint(0x1F614),
            Emojicon.fromCodePoint(0x1F620),
            Emojicon.fromCodePoint(0x1F60C),
            Emojicon.fromCodePoint(0x1F61D),
            Emojicon.fromCodePoint(0x1F602),
            Emojicon.fromCodePoint(0x1F625),
            Emojicon.fromCodePoint(0x1F603),
            Emojicon.fromCodePoint(0x1F628),
            Emojicon.fromCodePoint(0x1F612),
            Emojicon.fromCodePoint(0x1F637),
            Emojicon.fromCodePoint(0x1F61E),
            Emojicon.fromCodePoint(0x1F47F),
            Emojicon.fromCodePoint(0x1F47D),
            Emojicon.fromCodePoint(0x1F440),
            Emojicon.fromCodePoint(0x1F443),
            Emojicon.fromCodePoint(0x1F444),
            Emojicon.fromCodePoint(0x1F442),
            Emojicon.fromChar('\u2764'),
            Emojicon.fromCodePoint(0x1F494),
            Emojicon.fromCodePoint(0x1F498),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
            
    };    
    /**
     * Two glyphs here, 0x270C and 0x270A, are char literals for fromChar. 0x1F44c, written with a
     * lowercase digit, is the same value as 0x1F44C. Adding or removing a glyph moves the resource
     * entry off index 20, which every other page keeps.
     */
    public static final Emojicon[] PAGE_3 = {
            
            Emojicon.fromCodePoint(0x1F49D),
            Emojicon.fromCodePoint(0x1F49C),
            Emojicon.fromCodePoint(0x1F49B),
            Emojicon.fromCodePoint(0x1F49A),
            Emojicon.fromCodePoint(0x1F499),
            Emojicon.fromCodePoint(0x1F4A9),
            Emojicon.fromCodePoint(0x1F44D),
            Emojicon.fromCodePoint(0x1F44E),
            Emojicon.fromCodePoint(0x1F44A),
            Emojicon.fromChar('\u270C'),
            Emojicon.fromCodePoint(0x1F44c),
            Emojicon.fromCodePoint(0x1F4AA),
            Emojicon.fromCodePoint(0x1F446),
            Emojicon.fromCodePoint(0x1F447),
            Emojicon.fromCodePoint(0x1F448),
            Emojicon.fromCodePoint(0x1F449),
            Emojicon.fromChar('\u270A'),
            Emojicon.fromCodePoint(0x1F450),
            Emojicon.fromCodePoint(0x1F64F),
            Emojicon.fromCodePoint(0x1F64C),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
    };
    /**
     * All 20 glyphs are above 0xFFFF and go through fromCodePoint; indices 0 to 19 hold them and
     * index 20 holds the del_btn_nor entry.
     */
    public static final Emojicon[] PAGE_4 = {
            Emojicon.fromCodePoint(0x1F44F),
            Emojicon.fromCodePoint(0x1F467),
            Emojicon.fromCodePoint(0x1F466),
            Emojicon.fromCodePoint(0x1F469),
            Emojicon.fromCodePoint(0x1F468),
            Emojicon.fromCodePoint(0x1F476),
            Emojicon.fromCodePoint(0x1F475),
            Emojicon.fromCodePoint(0x1F474),
            Emojicon.fromCodePoint(0x1F473),
            Emojicon.fromCodePoint(0x1F472),
            Emojicon.fromCodePoint(0x1F471),
            Emojicon.fromCodePoint(0x1F478),
            Emojicon.fromCodePoint(0x1F477),
            Emojicon.fromCodePoint(0x1F482),
            Emojicon.fromCodePoint(0x1F46E),
            Emojicon.fromCodePoint(0x1F646),
            Emojicon.fromCodePoint(0x1F645),
            Emojicon.fromCodePoint(0x1F487),
            Emojicon.fromCodePoint(0x1F486),
            Emojicon.fromCodePoint(0x1F481),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
    
            
    };
    /**
     * final fixes only the array reference. Any code that can see this public field can still
     * overwrite an element slot through PAGE_5[i], and every other reader of the array would see
     * the change.
     */
    public static final Emojicon[] PAGE_5 = {
            Emojicon.fromCodePoint(0x1F46F),
            Emojicon.fromCodePoint(0x1F46B),
            Emojicon.fromCodePoint(0x1F38E),
            Emojicon.fromCodePoint(0x1F6B6),
            Emojicon.fromCodePoint(0x1F3C3),
            Emojicon.fromCodePoint(0x1F483),
            Emojicon.fromCodePoint(0x1F491),
            Emojicon.fromCodePoint(0x1F48F),
            Emojicon.fromCodePoint(0x1F47C),
            Emojicon.fromCodePoint(0x1F480),
            Emojicon.fromCodePoint(0x1F431),
            Emojicon.fromCodePoint(0x1F436),
            Emojicon.fromCodePoint(0x1F42D),
            Emojicon.fromCodePoint(0x1F439),
            Emojicon.fromCodePoint(0x1F430),
            Emojicon.fromCodePoint(0x1F43A),
            Emojicon.fromCodePoint(0x1F438),
            Emojicon.fromCodePoint(0x1F42F),
            Emojicon.fromCodePoint(0x1F428),
            Emojicon.fromCodePoint(0x1F43B),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
      
    };
    /**
     * Indices 14 to 19 mix both factories: 0x2600, 0x2614, 0x2728, 0x2B50 and 0x26A1 fit in a char
     * and use fromChar, while 0x1F319 at index 16 needs fromCodePoint.
     */
    public static final Emojicon[] PAGE_6 = {
            Emojicon.fromCodePoint(0x1F437),
            Emojicon.fromCodePoint(0x1F42E),
            Emojicon.fromCodePoint(0x1F417),
            Emojicon.fromCodePoint(0x1F435),
            Emojicon.fromCodePoint(0x1F434),
            Emojicon.fromCodePoint(0x1F40D),
            Emojicon.fromCodePoint(0x1F426),
            Emojicon.fromCodePoint(0x1F414),
            Emojicon.fromCodePoint(0x1F427),
            Emojicon.fromCodePoint(0x1F41B),
            Emojicon.fromCodePoint(0x1F419),
            Emojicon.fromCodePoint(0x1F420),
            Emojicon.fromCodePoint(0x1F433),
            Emojicon.fromCodePoint(0x1F42C),
            Emojicon.fromChar('\u2600'),
            Emojicon.fromChar('\u2614'),
            Emojicon.fromCodePoint(0x1F319),
            Emojicon.fromChar('\u2728'),
            Emojicon.fromChar('\u2B50'),
            Emojicon.fromChar('\u26A1'),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)

    };
    /**
     * The char-range values 0x2601, 0x26C4, 0x2757 and 0x2753 sit at indices 0, 1, 3 and 4 and go
     * through fromChar. 0x1F30A at index 2 and the remaining 15 glyphs need fromCodePoint.
     */
    public static final Emojicon[] PAGE_7 = {
            Emojicon.fromChar('\u2601'),
            Emojicon.fromChar('\u26C4'),
            Emojicon.fromCodePoint(0x1F30A),
            Emojicon.fromChar('\u2757'),
            Emojicon.fromChar('\u2753'),
            Emojicon.fromCodePoint(0x1F4A4),
            Emojicon.fromCodePoint(0x1F4A6),
            Emojicon.fromCodePoint(0x1F3B5),
            Emojicon.fromCodePoint(0x1F525),
            Emojicon.fromCodePoint(0x1F339),
            Emojicon.fromCodePoint(0x1F33A),
            Emojicon.fromCodePoint(0x1F33B),
            Emojicon.fromCodePoint(0x1F337),
            Emojicon.fromCodePoint(0x1F338),
            Emojicon.fromCodePoint(0x1F490),
            Emojicon.fromCodePoint(0x1F340),
            Emojicon.fromCodePoint(0x1F33E),
            Emojicon.fromCodePoint(0x1F343),
            Emojicon.fromCodePoint(0x1F342),
            Emojicon.fromCodePoint(0x1F341),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
    };
    /**
     * Every glyph on this last page uses fromCodePoint, and nothing follows its resource entry at
     * index 20.
     */
    public static final Emojicon[] PAGE_8= {
            Emojicon.fromCodePoint(0x1F38D),
            Emojicon.fromCodePoint(0x1F334),
            Emojicon.fromCodePoint(0x1F335),
            Emojicon.fromCodePoint(0x1F385),
            Emojicon.fromCodePoint(0x1F47B),
            Emojicon.fromCodePoint(0x1F383),
            Emojicon.fromCodePoint(0x1F384),
            Emojicon.fromCodePoint(0x1F514),
            Emojicon.fromCodePoint(0x1F389),
            Emojicon.fromCodePoint(0x1F388),
            Emojicon.fromCodePoint(0x1F4BF),
            Emojicon.fromCodePoint(0x1F474),
            Emojicon.fromCodePoint(0x1F3A5),
            Emojicon.fromCodePoint(0x1F4BB),
            Emojicon.fromCodePoint(0x1F4FA),
            Emojicon.fromCodePoint(0x1F513),
            Emojicon.fromCodePoint(0x1F512),
            Emojicon.fromCodePoint(0x1F511),
            Emojicon.fromCodePoint(0x1F4A1),
            Emojicon.fromCodePoint(0x1F4EC),
            Emojicon.fromResource(R.drawable.del_btn_nor, R.drawable.del_btn_nor)
        };

}
