package cn.melrenia.qjm.bean.entity;

/**
 * What the head of a special topic shows: its banner and introduction.
 */
public class SpecialViewState {
    /**
     * Both stay null until their setters are called.
     */
    private String banner;
    private String introText;

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setIntroText(String introText) {
        this.introText = introText;
    }
}
