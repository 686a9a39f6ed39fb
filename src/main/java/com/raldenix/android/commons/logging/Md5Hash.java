/*
 * Hashes a string with MD5 and renders the digest as lowercase hex, two characters per byte. When
 * the platform lacks MD5, the result is null.
 */
package com.raldenix.android.commons.logging;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hash {
	
	public static String md5(String hashMe) {
		String hashValue = null;
		
		try {
			MessageDigest m = MessageDigest.getInstance("MD5");
			byte[] hashBytes = m.digest(hashMe.getBytes());
			hashValue = toHex(hashBytes);
		}
		catch(NoSuchAlgorithmException e) {
			
		}
		
		return hashValue;
	}
	
	public static String toHex(byte[] in) {
		StringBuilder out = new StringBuilder(in.length * 2);
		
		for(int i = 0; i < in.length; i++) {
			 // Masking before shifting keeps a negative byte's sign bits out of the high digit;
			 // byte 0xAB gives 'a' here and 'b' on the next line.
			 out.append(Character.forDigit((in[i] & 0xF0) >> 4 , 16));
			 out.append(Character.forDigit((in[i] & 0x0F), 16));
		}
		
		return out.toString();
	}
}
