package cn.melrenia.qjm.net.entity.base;

/**
 * Kinds of content the service sends, by the code it gives them.
 */
public class ContentType {

    public enum Kind {
        TYPE_DEFAULT(0), TYPE_PICTURES(1), TYPE_SPECIA(2), TYPE_VOD_VIDEO(3), TYPE_VOD_VOICE(4), TYPE_LIVE_VIDEO(5);

        private final int code;

        Kind(int code) {
            this.code = code;
        }

        /** The kind of that code; an unknown code is the default kind. */
        public static Kind fromCode(int code) {
            for (Kind kind : values()) {
                if (kind.code == code) {
                    return kind;
                }
            }
            // Any code not listed, including negative ones, falls back here, so fromCode never
            // returns null.
            return TYPE_DEFAULT;
        }
    }
}
