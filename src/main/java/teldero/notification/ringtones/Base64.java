package teldero.notification.ringtones;

import java.nio.charset.Charset;

/**
 * The upload protocol's Base64: the UTF-8 bytes of the text, standard alphabet, no line breaks.
 */
public class Base64 {

	public static String encode(String text) {
		return android.util.Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), android.util.Base64.NO_WRAP);
	}
}
