/*
 * Reads "key=text" lines from DorbevioApplication.is as UTF-8 into a static Hashtable when an
 * instance is constructed, and getString serves lookups from that table. getInstance must
 * therefore run before getString; until then the table is null and getString returns null.
 */
package com.dorbevio.vendor.locale;

import com.dorbevio.vendor.app.DorbevioApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Loads numeric key to text pairs from DorbevioApplication.is into a static table that getString
 * serves.
 */
public class LocaleManager {
	
	private static LocaleManager mgr = null;
	private static Hashtable table = null;

	public LocaleManager() {
		table = readLocaleFile();
	}	
    
    public static LocaleManager getInstance() {
    	if (mgr == null) {
    		mgr = new LocaleManager();
    	}
    	return mgr;
    }	
	
	public Hashtable readLocaleFile() {
		Hashtable hashtable = null;

		int equalsIndex;
		int key;
		String value;
		String line = null;
		BufferedReader reader = null;

		try {
			try {
				reader = new BufferedReader(new InputStreamReader(DorbevioApplication.is, "UTF-8"));				

				hashtable = new Hashtable(5);
				// Each line has the form "<numeric key>=<text>"
				while (true) {
					line = reader.readLine();
					if (line == null) {
						break;
					}
					// A blank line, a line without '=', or a non-numeric key makes substring or
					// parseInt throw, and that exception escapes unchecked. A repeated key keeps
					// the last text. For example, "801 = Menu " stores 801 mapped to "Menu".
					equalsIndex = line.indexOf('=');
					key = Integer.parseInt(line.substring(0, equalsIndex).trim());
					value = line.substring(equalsIndex + 1).trim();
					hashtable.put(new Integer(key), value);
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException("" + e);
			} catch (IOException ex) {
				throw new RuntimeException("" + ex);
			}
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException iOException) {
					throw new RuntimeException("" + iOException);
				}
			}
		}

		return hashtable;
	}

	/**
	 * Any lookup failure, including a table that is still null, is swallowed and yields null.
	 */
	public static String getString(int key) {
		String value = null;
		try {
			value = (String)table.get(new Integer(key));
		} catch (Exception e) {
		}
		return value;
	}

}
