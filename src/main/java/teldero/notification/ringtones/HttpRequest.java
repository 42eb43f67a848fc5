package teldero.notification.ringtones;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Plain HTTP client for the ringtone server. Both calls return the response body, or null on any
 * failure (no connection, a status other than 200).
 */
public class HttpRequest {

	public String GET(URI uri) {
		try {
			HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
			return read(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public String POST(URI uri, MultipartEntity entity) {
		try {
			HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();
			return read(connection);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String read(HttpURLConnection connection) throws Exception {
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
