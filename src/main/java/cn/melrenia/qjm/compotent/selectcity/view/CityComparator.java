package cn.melrenia.qjm.compotent.selectcity.view;

import java.util.Comparator;

/**
 * Orders cities by their letter; cities without one come last.
 */
public class CityComparator implements Comparator<CityItem> {

    /**
     * A missing letter becomes "~", which sorts after the ASCII letters, so those cities come
     * last.
     */
    private static String letter(CityItem city) {
        return city.getSortLetter() == null ? "~" : city.getSortLetter();
    }

    @Override
    public int compare(CityItem a, CityItem b) {
        return letter(a).compareTo(letter(b));
    }
}
