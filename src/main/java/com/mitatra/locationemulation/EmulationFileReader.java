/*
 * Returns a numbered line of a classpath resource, counting from 1. The resource is opened again
 * on each call and closed afterwards.
 */
package com.mitatra.locationemulation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class EmulationFileReader {    
	public String readLine(int lineNo, String fileName) throws IOException {
		String line = null;
		BufferedReader reader = null;
		int counter = 0;
		try {
			URL url = getClass().getResource(fileName);
			reader = new BufferedReader(new InputStreamReader(url.openStream()));
			// counter is raised before it is compared, so lineNo 1 stops at the first line. Zero,
			// a negative number, or a line past the end reads to the end and returns null.
			do {
				line = reader.readLine();
			} while (line != null && ++counter != lineNo);
		}catch (Exception failed) {
			// the failure is passed on to the caller
			throw failed instanceof IOException ? (IOException) failed
					: new IOException("Cannot read " + fileName, failed);
		}finally {
			if (reader != null) {
				reader.close();
			}
		}
		return line;
	}
}
