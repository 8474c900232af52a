/*
 * Picks the text size for list rows from one of two five-entry tables, chosen by the screen width
 * in dp stored in screenWidthDp. The "Font" preference selects the entry.
 */
package taltalia.ventplaylist;

import android.content.SharedPreferences;

public class FontSetings {

    private static int[] fontSizesS = new int[] {16,20,24,28,32};

    private static int[] fontSizesL = new int[] {28,32,36,40,44};

    static float screenWidthDp;


    /**
     * "Font" must hold an index 0 to 4 as text, or parseInt or the array lookup throws. For
     * example, at 411 dp with "1" this returns 20, and at 800 dp it returns 32.
     */
    public static int getFont(SharedPreferences preferences) {

        if(screenWidthDp<600){
            return fontSizesS[Integer.parseInt(preferences.getString("Font", ""))];
        }
        else{
            return fontSizesL[Integer.parseInt(preferences.getString("Font", ""))];
        }
    }

    /**
     * Uses the middle entry regardless of preference, giving 24 below 600 dp and 36 otherwise.
     */
    static int getFontSort(){
        if(screenWidthDp<600){
            return fontSizesS[2];
        }
        else{
            return fontSizesL[2];
        }
    }

    /**
     * Must be called before getFont, otherwise screenWidthDp is 0 and the small table is used.
     */
    public static void setScreenWidthDp(float screenWidthDp){
        FontSetings.screenWidthDp = screenWidthDp;
    }

}
