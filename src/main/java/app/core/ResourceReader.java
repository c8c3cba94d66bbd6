/*
 * Reads a raw resource as text line by line and appends a newline after each line, so a non-empty
 * result ends with one. Returns null if reading fails, and the reader is closed in either case.
 */
package app.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ResourceReader {
	
	public static String readRawResource(Context context, int resourceId) {
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuilder builder = new StringBuilder();
		String nextLine;
		try {
			while((nextLine = reader.readLine())!= null) {
				builder.append(nextLine);
				builder.append('\n');
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return builder.toString();
	}

}
