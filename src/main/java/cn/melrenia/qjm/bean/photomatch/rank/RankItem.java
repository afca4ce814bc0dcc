package cn.melrenia.qjm.bean.photomatch.rank;

import cn.melrenia.qjm.bean.photomatch.PhotoMatch;

import org.json.JSONObject;

/**
 * A place in a contest's ranking: the work and its author.
 */
public class RankItem extends PhotoMatch {

    /** The author of a ranked work. */
    public class Author {
        /**
         * An inner class, so it reads the author id of the RankItem that made it.
         */
        public int getId() {
            return getAuthorId();
        }
    }

    public RankItem(JSONObject json) {
        super(json);
    }

    public Author getAuthor() {
        return new Author();
    }

    @Override
    public String toString() {
        // Adds the like count: title "Dusk" with 12 likes gives "Dusk - author (12)".
        return getTitle() + " - " + getAuthorName() + " (" + getLikes() + ")";
    }
}
