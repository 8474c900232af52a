/*
 * Two parallel lists pair a display name with a language code by shared index. The lookups go from
 * index to either value, or from one value to the other through indexOf.
 */
package taltalia.ventplaylist;

import java.util.ArrayList;

public class LanguageTypes {

    ArrayList<String> languagesNames = new ArrayList<String>();
    ArrayList<String> languageCodes;

    LanguageTypes(){

        languagesNames.add("[PL] Polski");
        languagesNames.add("[EN] English");

        languageCodes = new ArrayList<String>();
        languageCodes.add("pl");
        languageCodes.add("en");
    }

    String getLCode(int ktoryJezyk){
        return languageCodes.get(ktoryJezyk);
    }

    /**
     * The name must match an entry exactly; for example, "[EN] English" gives index 1 and so "en".
     * An unknown name makes indexOf return -1, and get throws.
     */
    String getLCode(String napis) {

        return languageCodes.get(languagesNames.indexOf(napis));
    }



    String getLName(int ktoryJezyk){
        return languagesNames.get(ktoryJezyk);
    }

    /**
     * An unknown code also ends in get(-1) and throws.
     */
    String getLName(String code){
        return languagesNames.get(languageCodes.indexOf(code));
    }

    /**
     * Returns -1 for an unknown code rather than throwing.
     */
    int getLPosition(String code){
        return languageCodes.indexOf(code);
    }


    /**
     * Copies into a new array in list order, so index i of the result still lines up with
     * getNames().
     */
    String[] getCodes(){
        String[] wynik = new String[languageCodes.size()];
        for(int i = 0; i<languageCodes.size(); i++){
            wynik[i] = languageCodes.get(i);
        }
        return wynik;
    }

    String[] getNames(){
        String[] wynik = new String[languagesNames.size()];
        for(int i = 0; i<languagesNames.size(); i++){
            wynik[i] = languagesNames.get(i);
        }
        return wynik;
    }



}
