/*
 * Null-tolerant, case-insensitive string comparisons, plus UTF-8 decoding of byte arrays.
 */
package com.taldaza.autocar.service;

import java.io.UnsupportedEncodingException;

public final class StringUtils {

    public static final boolean equalsIgnoreCase(String a, String b) {
        // The same non-null reference returns true at once. Any null argument gives false, even
        // when both are null. Otherwise the lengths must match and regionMatches compares the
        // strings ignoring case.
        if (a == null || a != b) {
            if (a == null || b == null) {
                return false;
            } else {
                final int length = a.length();
                if (length == b.length() && a.regionMatches(true, 0, b, 0, length)) {
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    public static final boolean endsWithIgnoreCase(String source, String target) {
        if (source != null) {
            // target must not be null; when it is longer than source, diff is negative and
            // regionMatches returns false.
            final int diff = source.length() - target.length();
            return source.regionMatches(true, diff, target, 0, target.length());
        } else {
            return false;
        }
    }
    
    public static final String decodeUtf8(byte[] bytes){
    	String str = null;
    	// Null or empty input returns null, not an empty string.
    	if(bytes != null && bytes.length > 0){
    		try {
				str = new String(bytes,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				str = new String(bytes);
			}
    	}
    	return str;
    }

}
