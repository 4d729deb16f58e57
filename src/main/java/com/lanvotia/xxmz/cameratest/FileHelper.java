package com.lanvotia.xxmz.cameratest;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File and network helpers of HtmlPage's web-page update and MeiZhuang_Choose.
 */
public class FileHelper {

	static String root() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** The app's own files folder, which other apps can't write; HtmlPage sets it before its update. */
	public static String pages;

	/** Downloads the file to <pages>/MakeUP_Html/<its name>; "OK" when it worked. */
	public static String downloadManifest(String url) {
		return download(url, new File(pages + "/MakeUP_Html/" + url.substring(url.lastIndexOf('/') + 1)))
				? "OK" : "FAIL";
	}

	/** The version in <pages>/.MakeUP_Html<n>/cache.manifest, read as HtmlPage.getPre_version reads; 0 when none. */
	public static float manifestVersion(int n) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(pages + "/.MakeUP_Html" + n
					+ "/cache.manifest"));
			reader.readLine();// CACHE MANIFEST
			String line = reader.readLine();
			if (line.equals("")) {
				line = reader.readLine();
			}
			reader.close();
			return Float.valueOf(line.substring(2));
		} catch (Exception ex) {
			return 0;
		}
	}

	/** Downloads url to <pages>/.MakeUP_Html<n>/<name>. */
	public static void downloadPage(String url, String name, int n) {
		download(url, new File(pages + "/.MakeUP_Html" + n + "/" + name));
	}

	public static void copyFile(String from, String to) {
		try {
			write(new FileInputStream(from), new File(to));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** The timestamp that starts each log line. */
	public static String logTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ", Locale.US).format(new Date());
	}

	/** Appends the log to <external storage>/XingXingFile/log.txt. */
	public static void writeLog(String log) {
		try {
			File dir = new File(root() + "/XingXingFile");
			dir.mkdirs();
			FileWriter writer = new FileWriter(new File(dir, "log.txt"), true);
			writer.write(log + "\r\n");
			writer.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Downloads a picture; null when that fails. */
	public static Bitmap downloadBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	static boolean download(String url, File to) {
		try {
			write(new URL(url).openStream(), to);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}
	}

	static void write(InputStream in, File to) throws java.io.IOException {
		to.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(to);
		EyebrowApi.copy(in, out);
		out.close();
		in.close();
	}
}
