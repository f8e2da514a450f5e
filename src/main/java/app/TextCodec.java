package app;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Puts a player's name into wire-message text; URLDecoder reverses it. */
public class TextCodec {
    public static String encode(String text) {
        // A null name becomes an empty string, and spaces become plus signs.
        return text == null ? "" : URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
