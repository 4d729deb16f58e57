package com.lanvotia.xxmz.cameratest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The makeup server's calls. Each answers the reply's text.
 */
public class EyebrowApi {
	static final String SERVER = "http://server.example/Mus-development/";

	/** Uploads the photo; the reply holds header, recommend, sessionID and externalLink. */
	public static String uploadPicture(String path, String sex) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		copy(in, photo);
		in.close();
		return request(SERVER + "upload?sex=" + sex, photo.toByteArray());
	}

	/** The path of one of the session's pictures, such as bheadURL or btailURL. */
	public static String getUrl(String key, String sessionID) throws IOException {
		return request(SERVER + "getUrl?key=" + key + "&sessionID=" + sessionID, null);
	}

	/**
	 * Draws an eyebrow; the reply holds scoreAfter to browDistance, boutlineURL and resultURL.
	 * Without a sessionID the server uses its latest upload.
	 */
	public static String fetchEyebrowResult(String eyebrowID, String thick, String degree,
			String colour, String sessionID) throws IOException {
		String url = SERVER + "drawEyebrow?eyebrowID=" + eyebrowID + "&thick=" + thick
				+ "&degree=" + degree + "&color=" + colour;
		if (sessionID != null) {
			url += "&sessionID=" + sessionID;
		}
		return request(url, null);
	}

	static String request(String address, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		copy(in, reply);
		in.close();
		conn.disconnect();
		return reply.toString("UTF-8");
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
