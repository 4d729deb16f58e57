/*
 * Holds styleable attribute arrays for custom views and themes; each int constant is an index into
 * the array whose name it begins with, so GifView_paused selects the second GifView entry.
 */
package com.lanvotia.xxmz;

public final class Styleables {
    public static final int[] CustomTheme = {
            2130771970
    };
    public static final int CustomTheme_gifViewStyle = 0;
    public static final int[] GifView = {
            2130771968, 2130771969
    };
    public static final int GifView_gif = 0;
    public static final int GifView_paused = 1;
    public static final int[] RotateTextView = {
            2130771971
    };
    public static final int RotateTextView_degree = 0;
}
