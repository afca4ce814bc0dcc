/*
 * Reads the service's XML confirmation: readTags flattens the document into a map from tag name to
 * text, and parse picks the success and message entries from it. parse returns null when there is
 * no success tag.
 */
package cn.melrenia.qjm.bean.entity;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The service's confirmation of a login or a post: {@code <success>} 1 or 0 and a {@code <message>}.
 */
public class ConfirmResponse {
    private boolean success;
    private String message;

    public static ConfirmResponse parse(String xml) throws Exception {
        Map<String, String> tags = readTags(xml);
        if (!tags.containsKey("success")) {
            return null;
        }
        ConfirmResponse response = new ConfirmResponse();
        // Only the exact text "1" counts as success; "0", "true" or anything else is a failure.
        response.success = "1".equals(tags.get("success"));
        response.message = tags.get("message");
        return response;
    }

    /** The text of every leaf element of an XML answer, by tag name. */
    public static Map<String, String> readTags(String xml) throws Exception {
        Map<String, String> tags = new HashMap<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String tag = null;
        // Text is stored under the most recent start tag until an end tag clears it, so text that
        // follows a closed child element is dropped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && tag != null) {
                // When the same tag name appears more than once, the later text replaces the
                // earlier one; surrounding whitespace is trimmed.
                tags.put(tag, parser.getText().trim());
            } else if (event == XmlPullParser.END_TAG) {
                tag = null;
            }
        }
        return tags;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
