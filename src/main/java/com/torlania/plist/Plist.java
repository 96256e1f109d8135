/*
 * Reads and writes XML property lists held as nested BcHashMap and ArrayList values. Writing walks
 * a map recursively, turning String, Double, Integer and Boolean into <string>, <real>, <integer>
 * and <true/> or <false/>, and writes straight to a FileOutputStream. Loading fills the static
 * buffer fileData. parsePlist then drives a hand-written scanner in which getDict and getArray
 * recurse and every helper moves the shared static cursor current, so one parse must finish before
 * another starts. Base64 helpers encode and decode byte arrays with the standard alphabet.
 */
package com.torlania.plist;

import android.util.Log;

import com.torlania.torlania.BcHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class Plist {
	/**
	 * Shared scan state: current is the read position, length is the count of valid chars in
	 * fileData, and every parse helper reads and moves these.
	 */
	private static int current;
	private static int length;
	private static char[] fileData;

	/**
	 * Standard Base64 alphabet, where a char's index is its 6-bit value.
	 */
	private static final String BASE64_STRING = 
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	private static final char[] BASE64_CHARS = BASE64_STRING.toCharArray();

    /**
     * Writes only the <dict> element, with no XML declaration or <plist> wrapper.
     */
    public static void store(BcHashMap<String, Object> dict, FileOutputStream stream) throws UnsupportedEncodingException, IOException {
		toPlistString(dict, stream);
	}
	
	/**
	 * Writes one <dict> element straight into the stream. Entries come out in the copy's iteration
	 * order. '&' and '<' in keys and string values are written as entities. A null value throws on
	 * getClass().
	 */
	private static void toPlistString(BcHashMap<String, Object> dict, FileOutputStream stream) throws UnsupportedEncodingException, IOException {
		// Iterating a copy lets the caller's map change during writing without breaking the loop.
		BcHashMap<String, Object> localDict = new BcHashMap<String, Object>(dict);

		stream.write("<dict>".getBytes("UTF-8"));
		for(Map.Entry<String, Object> pair: localDict.entrySet()) {
			stream.write(("<key>" + escape(pair.getKey()) + "</key>").getBytes("UTF-8"));
			// Maps and lists, subclasses included, are written as <dict> and <array>; any other
			// class falls through to the final branch, which writes toString() as a <string> and
			// logs an error.
			if(pair.getValue().getClass().equals(String.class)) {
				stream.write(("<string>" + escape(pair.getValue().toString()) + "</string>").getBytes("UTF-8"));
			} else if(pair.getValue().getClass().equals(Double.class)) {
				stream.write(("<real>" + pair.getValue().toString() + "</real>").getBytes("UTF-8"));
			} else if(pair.getValue().getClass().equals(Integer.class)) {
				stream.write(("<integer>" + pair.getValue().toString() + "</integer>").getBytes("UTF-8"));
			} else if(pair.getValue().getClass().equals(Boolean.class)) {
				stream.write(((Boolean)pair.getValue() ? "<true/>" : "<false/>").getBytes("UTF-8"));
			} else if(pair.getValue() instanceof BcHashMap) {
				toPlistString((BcHashMap<String, Object>)pair.getValue(), stream);
			} else if(pair.getValue() instanceof ArrayList){
				toPlistString((ArrayList<Object>)pair.getValue(), stream);
			} else {
				stream.write(("<string>" + escape(pair.getValue().toString()) + "</string>").getBytes("UTF-8"));
				Log.e("Plist", "toPlistString: unknown object: [" + pair.getValue().getClass().toString() + "]");
			}
		}
		stream.write("</dict>".getBytes("UTF-8"));
	}

	/**
	 * Same type rules as the map writer, but for list items, which have no <key>.
	 */
	private static void toPlistString(ArrayList<Object> array, FileOutputStream stream) throws IOException {
		ArrayList<Object> localArray = new ArrayList<Object>(array);
		
		stream.write("<array>".getBytes("UTF-8"));
		for(Object o: localArray) {
			if(o.getClass().equals(String.class)) {
				stream.write(("<string>" + escape(o.toString()) + "</string>").getBytes("UTF-8"));
			} else if(o.getClass().equals(Double.class)) {
				stream.write(("<real>" + o.toString() + "</real>").getBytes("UTF-8"));
			} else if(o.getClass().equals(Integer.class)) {
				stream.write(("<integer>" + o.toString() + "</integer>").getBytes("UTF-8"));
			} else if(o.getClass().equals(Boolean.class)) {
				stream.write(((Boolean)o ? "<true/>" : "<false/>").getBytes("UTF-8"));
			} else if(o instanceof BcHashMap) {
				toPlistString((BcHashMap<String, Object>)o, stream);
			} else if(o instanceof ArrayList){
				toPlistString((ArrayList<Object>)o, stream);
			} else {
				stream.write(("<string>" + escape(o.toString()) + "</string>").getBytes("UTF-8"));
				Log.e("Plist", "toPlistString: unknown object: [" + o.getClass().toString() + "]");
			}
		}
		stream.write("</array>".getBytes("UTF-8"));
	}

	/**
	 * Unlike the stream writers, these string builders pick nested maps and lists by exact class,
	 * so a subclass falls through to the <string> branch.
	 */
	@SuppressWarnings("unused")
	private static String toPlistString(BcHashMap<String, Object> dict) {
		BcHashMap<String, Object> localDict = new BcHashMap<String, Object>(dict);
		StringBuilder ret = new StringBuilder("<dict>");
		for(Map.Entry<String, Object> pair: localDict.entrySet()) {
			ret.append("<key>" + escape(pair.getKey()) + "</key>");
			if(pair.getValue().getClass().equals(String.class)) {
				ret.append("<string>" + escape(pair.getValue().toString()) + "</string>");
			} else if(pair.getValue().getClass().equals(Double.class)) {
				ret.append("<real>" + pair.getValue().toString() + "</real>");
			} else if(pair.getValue().getClass().equals(Integer.class)) {
				ret.append("<integer>" + pair.getValue().toString() + "</integer>");
			} else if(pair.getValue().getClass().equals(Boolean.class)) {
				ret.append(((Boolean)pair.getValue() ? "<true/>" : "<false/>"));
			} else if(pair.getValue().getClass().equals(BcHashMap.class)) {
				ret.append(toPlistString((BcHashMap<String, Object>)pair.getValue()));
			} else if(pair.getValue().getClass().equals(ArrayList.class)){
				ret.append(toPlistString((ArrayList<Object>)pair.getValue()));
			} else {
				ret.append("<string>" + escape(pair.getValue().toString()) + "</string>");
				Log.e("Plist", "toPlistString: unknown object: [" + pair.getValue().getClass().toString() + "]");
			}
		}
		ret.append("</dict>");
		return ret.toString();
	}

	@SuppressWarnings("unused")
	private static String toPlistString(ArrayList<Object> array) {
		ArrayList<Object> localArray = new ArrayList<Object>(array);
		StringBuilder ret = new StringBuilder("<array>");
		Iterator<Object> iter = localArray.iterator();
		Object o;
		while(iter.hasNext()) {
			o = iter.next();
			if(o.getClass().equals(String.class)) {
				ret.append("<string>" + escape(o.toString()) + "</string>");
			} else if(o.getClass().equals(Double.class)) {
				ret.append("<real>" + o.toString() + "</real>");
			} else if(o.getClass().equals(Integer.class)) {
				ret.append("<integer>" + o.toString() + "</integer>");
			} else if(o.getClass().equals(Boolean.class)) {
				ret.append(((Boolean)o ? "<true/>" : "<false/>"));
			} else if(o.getClass().equals(BcHashMap.class)) {
				ret.append(toPlistString((BcHashMap<String, Object>)o));
			} else if(o.getClass().equals(ArrayList.class)){
				ret.append(toPlistString((ArrayList<Object>)o));
			} else {
				ret.append("<string>" + escape(o.toString()) + "</string>");
				Log.e("Plist", "toPlistString: unknown object: [" + o.getClass().toString() + "]");
			}
		}
		ret.append("</array>");
		return ret.toString();
	}
	
	/**
	 * length is the file size in bytes, used as a char count. The loop reads until that many chars
	 * arrive or the reader hits end of file. The 256 spare chars leave room for the scanner to
	 * look past the last char.
	 */
	public static BcHashMap<String, Object> load(String fileName) throws IOException {
		File f = new File(fileName);
		FileReader fr = new FileReader(f);
		length = (int)f.length();
		fileData = new char[length + 256];
		
		BcHashMap<String, Object> ret = null;
		if(fileData != null) {
			try {
				int n, read = 0;
				while((n = fr.read(fileData, read, length - read)) > 0) read += n;
			} finally {
				fr.close();
			}
			ret = parsePlist();
		}
		return ret;
	}

	/**
	 * stream.available() sets the buffer size, and a single read fills it. When available()
	 * returns 0 the method returns null without parsing.
	 */
	public static BcHashMap<String, Object> load(InputStream stream) throws IOException {
		int fd;
		InputStreamReader isr;
		if(stream != null) {
			fd = stream.available();
			if(fd > 0) {
				length = fd;
				isr = new InputStreamReader(stream, "UTF-8");
				fileData = new char[length + 256];
				try {
					isr.read(fileData);
				} catch(IOException e) { }
				return parsePlist();
			}
		}
		return null;
	}
	
	/**
	 * Skips tags until the first <dict>, such as the XML declaration, DOCTYPE and <plist>, and
	 * returns that dictionary, or null when there is none. Parsing always restarts at offset 0.
	 */
	public static BcHashMap<String, Object> parsePlist() {
		current = 0;
		if(fileData != null && fileData.length > 0) {
			// Each ignoreTag call skips one tag, so the loop steps tag by tag until it reaches
			// <dict>.
			while(current < length) {
				if(matchTag("<dict>")) {
					return getDict();
				} else {
					ignoreTag();
				}
			}
		}
		return null;
	}
	
	/**
	 * Called with current just past <dict>. It returns when it meets the matching </dict>, or null
	 * when input ends first. A value is stored only when a <key> came before it, and each value
	 * clears the key, so a duplicate key keeps the last value.
	 */
	private static BcHashMap<String, Object> getDict() {
		BcHashMap<String, Object> dict = new BcHashMap<String, Object>();
		String key = null;
		if(fileData != null) {
			while(current < length) {
				if(fileData[current] == '<') {
					if(matchTag("<key>")) {
						key = getKey();
					} else if(matchTag("<string>")) {
						if(key != null) {
							dict.put(key, getString());
						}
						key = null;
					} else if(matchTag("<real>")) {
						if(key != null) {
							dict.put(key, getReal());
						}
						key = null;
					} else if(matchTag("<true/>")) {
						if(key != null) {
							dict.put(key, true);
						}
						key = null;
					} else if(matchTag("<false/>")) {
						if(key != null) {
							dict.put(key, false);
						}
						key = null;
					} else if(matchTag("<integer>")) {
						if(key != null) {
							dict.put(key, getInteger());
						}
						key = null;
					} else if(matchTag("<dict>")) {
						if(key != null) {
							dict.put(key, getDict());
						}
						key = null;
					} else if(matchTag("<array>")) {
						if(key != null) {
							dict.put(key, getArray());
						}
						key = null;
					} else if(matchTag("</dict>")) {
						return dict;
					} else if(matchTag("<data>")) { // Could/Should Base64 decode here ?
						key = null;
					} else if(matchTag("<date>")) {  // Could/Should parse/decode here ?
						key = null;
					} else {
						ignoreTag();
						Log.e("Plist", "getDict: unknown tag, current=[" + current + "]");
					}
				} else {
					// Whitespace and other text between tags is skipped.
					current++;
				}
			}
		}
		return null;
	}
	
	/**
	 * Mirrors getDict without keys. It returns the list at </array>, or null when input ends
	 * first.
	 */
	private static ArrayList<Object> getArray() {
		ArrayList<Object> array = new ArrayList<Object>();
		if(fileData != null) {
			while(current < length) {
				if(fileData[current] == '<') {
					if(matchTag("<string>")) {
						array.add(getString());
					} else if(matchTag("<real>")) {
						array.add(getReal());
					} else if(matchTag("<integer>")) {
						array.add(getInteger());
					} else if(matchTag("<true/>")) { 
						array.add(true);
					} else if(matchTag("<false/>")) {
						array.add(false);
					} else if(matchTag("<dict>")) {
						array.add(getDict());
					} else if(matchTag("</array>")) {
						return array;
					} else if(matchTag("<array>")) {
						array.add(getArray());
					} else if(matchTag("<data>")) {  // Could/Should Base64 decode here ?
					} else if(matchTag("<date>")) {  // Could/Should parse/decode here ?
					} else {
						ignoreTag();
						Log.e("Plist", "getArray: unknown tag, current=[" + current + "]");
					}
					
				} else {
					current++;
				}
			}
		}
		return null;
	}
	
	private static String getKey() {
		int start = current;
		int count = 0;
		String ret;
		// Reads text up to the next '<'.
		while(fileData[current] != '<') {
			current++;
			count++;
		}
		ret = new String(fileData, start, count);
		matchTerminator("</key>");
		return unescape(ret);
	}

	private static String getString() {
		int start = current;
		int count = 0;
		String ret;
		while(fileData[current] != '<') {
			current++;
			count++;
		}
		ret = new String(fileData, start, count);
		matchTerminator("</string>");
		return unescape(ret);
	}

	/**
	 * Only '&' and '<' are escaped, and '&' goes first so the '&' of "&lt;" is not escaped again.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}

	private static String unescape(String s) {
		// "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	private static Double getReal() {
		int start = current;
		int count = 0;
		String ret;
		while(fileData[current] != '<') {
			current++;
			count++;
		}
		ret = new String(fileData, start, count);
		matchTerminator("</real>");
		// Throws NumberFormatException when the text is not a number, for example when it has
		// surrounding whitespace.
		return Double.valueOf(ret);
	}

	private static int getInteger() {
		int start = current;
		int count = 0;
		String ret;
		while(fileData[current] != '<') {
			current++;
			count++;
		}
		ret = new String(fileData, start, count);
		matchTerminator("</integer>");
		// Same rule for integers, and a value outside the int range throws as well.
		return Integer.valueOf(ret);
	}

	/**
	 * Moves current to just past the next '>'. It stops one char before length, so it always
	 * consumes at least one char and never reads past the buffer.
	 */
	private static void ignoreTag() {
		StringBuffer ignored = new StringBuffer();
		while(fileData[current] != '>' && current < length - 1) {
			ignored.append(fileData[current++]);
		}
		ignored.append(fileData[current++]);
	}

	/**
	 * First moves 'current' forward to the next '<', or to 'length' when there is none. It then
	 * compares the rest of the tag, the closing '>' included, so "<dict/>" is not "<dict>". On
	 * success 'current' points just past the tag. On failure it stays on the '<', so the next
	 * check can try again.
	 */
	private static boolean matchTag(String tag) {
		int i, j;
		while(current < length && fileData[current] != '<') {
			current++;
		}
		
		j = tag.length() - 1;
		// Checks that the whole tag fits before comparing: for "<dict>", j is 5, so length must be
		// more than current + 5.
		if(length > (current + j)) {
			// Comparison starts at index 1 because the '<' at current is already known.
			for(i = current + 1, j = 1; j < tag.length(); i++, j++) {
				if(fileData[i] != tag.charAt(j)) {
					return false;
				}
			}
			current = i;
			return true;
		}
		return false;
	}

	/**
	 * When the expected closing tag is missing, the error is logged and the next tag is skipped
	 * instead, so parsing goes on.
	 */
	private static void matchTerminator(String tag) {
		if(!matchTag(tag)) {
			Log.e("Plist", "matchTerminator: tag=[" + tag + "] not found");
			ignoreTag();
		}
	}
	
	/**
	 * This function encodes the input byte array based on the Base64 
	 * encoding, into a String containing only RFC2045 Specified characters.
	 * 
	 * @param bytes The input bytes to be encoded to Base64
	 * @return A String containing the Base64 representation of the input param.
	 */
	static String base64encode(byte[] bytes) {
		// Each 3 input bytes become 4 chars, rounded up, so 4 bytes reserve (6 / 3) * 4 = 8 chars.
		StringBuilder result = new StringBuilder((bytes.length + 2) / 3 * 4);
		for(int i=0; i<bytes.length; i+=3) {
			byte b1 = bytes[i];
			// Past the end of input the missing bytes count as 0. The two checks below write '='
			// for them, so 4 bytes end in "==".
			byte b2 = (byte)(i<bytes.length-1 ? bytes[i+1] : 0);
			byte b3 = (byte)(i<bytes.length-2 ? bytes[i+2] : 0);
			// & 0xFF stops sign extension, so a negative byte still gives an index of 0 to 63.
			result.append(BASE64_CHARS[(b1 & 0xFF)>>2]);
			result.append(BASE64_CHARS[(b1&3)<<4 | (b2 & 0xF0)>>4]);
			result.append(i<bytes.length-1 ? BASE64_CHARS[(b2&0xF)<<2 | (b3&0xC0)>>6] : "=");
			result.append(i<bytes.length-2 ? BASE64_CHARS[b3&0x3F] : "=");
		}
		return result.toString();
	}

	/**
	 * Base64 decodes a string containing RFC2045 Specified characters to 
	 * bytes.
	 * 
	 * @param base64 The Base64 encoded string to be decoded.
	 * @return a byte array with the decoded data. 
	 */
	static byte[] base64decode(String base64) {
		base64 = base64.trim();
		// Output size is 3 bytes per 4 chars minus the padding: 8 chars ending in "=" give 8 / 4 *
		// 3 - 1 = 5 bytes.
		int pad = base64.endsWith("==") ? 2 : base64.endsWith("=") ? 1 : 0;
	    int length = base64.length() / 4 * 3 - pad;
		// 'A' has index 0, so padding adds zero bits to the last block.
		base64 = base64.replace('=', 'A');   
		byte[] raw = new byte[length];
	    for (int i = 0, rawIndex = 0; i < base64.length(); i += 4, rawIndex += 3) {
	        // Packs four 6-bit values into 24 bits, from which the three bytes are taken high to
	        // low.
	        int block =
	              (BASE64_STRING.indexOf(base64.charAt(i))<<18)
	            | (BASE64_STRING.indexOf(base64.charAt(i + 1))<<12)
	            | (BASE64_STRING.indexOf(base64.charAt(i + 2))<<6)
	            | (BASE64_STRING.indexOf(base64.charAt(i + 3)));
	        raw[rawIndex] = (byte)(block >> 16);
	        // The guards keep the last block from writing bytes that the padding removed from the
	        // length.
	        if (rawIndex + 1 < raw.length) {
	            raw[rawIndex + 1] = (byte)(block >>8);
	            if (rawIndex + 2 < raw.length) {
	                raw[rawIndex + 2] = (byte)(block);
	            }
	        }
	    }	
	    return raw;
	}
}
