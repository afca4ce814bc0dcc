package cn.melrenia.qjm.compotent.selectcity.view;

/**
 * A city of the picker and the letter it is listed under.
 */
public class CityItem {
    private String name;
    /**
     * May be null, which the adapter and the comparator read as having no letter.
     */
    private String sortLetter;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }
}
