/*
 * Static mutable palette sizes used by the page fragments; setHistorySize replaces historySize
 * only.
 */
package com.mirera.mirera.d;

public class PaletteSettings {
    public static int historySize = 5;
    public static int glitterCount = 6;
    public static int paletteCount = 16;

    public static void setHistorySize(int constHistorySize){
        historySize = constHistorySize;
    }
}
