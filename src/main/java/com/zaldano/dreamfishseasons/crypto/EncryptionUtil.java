/*
 * Encrypts and decrypts strings with DES in ECB mode and PKCS5 padding, carrying the ciphertext as
 * Base64 text. encryptString and decryptString derive the key on each call through
 * getEncodedSecretKey, which seeds a SHA1PRNG SecureRandom with SECRETKEY and draws a 56-bit DES
 * key from it. Decryption restores the text only when the derivation returns the same key bytes as
 * it did for encryption. The crypto methods log the exceptions they catch and return null.
 */
package com.zaldano.dreamfishseasons.crypto;

import android.util.Base64;

import com.dalrinor.gapi.common.logger.GapiLog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtil {
	/**
	 * Raw seed for key derivation; it is public and mutable, so replacing it changes the key
	 * derived on later calls.
	 */
	public static  byte[] SECRETKEY= {0, 0, 0, 0, 0, 0, 0, 0};
	
	public static byte[] getEncodedSecretKey(){
		byte[] rawKey=SECRETKEY ;

	        try {
				  KeyGenerator kgen = KeyGenerator.getInstance("DES");
		
			try {
				// derive the DES key from a PRNG seeded with the raw key
				SecureRandom	sr = SecureRandom.getInstance("SHA1PRNG");
				sr.setSeed(rawKey);		
		        // 56 is the effective DES key length; the encoded key is 8 bytes including parity
		        // bits.
		        kgen.init(56, sr);
		        SecretKey skey = kgen.generateKey();
		        return skey.getEncoded();
			} catch (NoSuchAlgorithmException e) {
				GapiLog.e("Encryption", e);
			}
		} catch (NoSuchAlgorithmException e) {
			GapiLog.e("Encryption", e);
		} catch (Exception e) {
			GapiLog.e("Encryption", e);
		}
		return null;
		
	}
	
	public static String encrypt(byte[] rawKey, String toEncrypt) {
	    // The key spec is built before the try block, so a null or empty rawKey throws
	    // IllegalArgumentException out of this method instead of returning null.
	    SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "DES");
	    Cipher cipher=null;
		try {
			cipher = Cipher.getInstance("DES"+"/ECB/"+"PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		

	    byte[] encrypted;
		
			// ECB encrypts each 8-byte block separately and PKCS5 pads the input to a multiple of
			// 8; e.g. 10 bytes become 16 bytes of ciphertext.
			encrypted = cipher.doFinal(toEncrypt.getBytes());
			
	    return Base64.encodeToString(encrypted, Base64.DEFAULT);
	    } catch (NoSuchAlgorithmException e) {
			GapiLog.e("Encryption", e);
		} catch (NoSuchPaddingException e) {
			GapiLog.e("Encryption", e);
		} catch (InvalidKeyException e) {
			GapiLog.e("Encryption", e);
		} catch (IllegalBlockSizeException e) {
			GapiLog.e("Encryption", e);
		} catch (BadPaddingException e) {
			GapiLog.e("Encryption", e);
		} catch (Exception e) {
			GapiLog.e("Encryption", e);
		}
		return null;
	    
	}

	public static String decrypt(byte[] rawKey, String encrypted) {
		try {
	    SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "DES");
	    Cipher cipher=null;
		
			cipher = Cipher.getInstance("DES"+"/ECB/"+"PKCS5Padding");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		
	 

		// Corrupted Base64, a wrong key or bad padding raise exceptions that are caught below, so
		// the method returns null.
		byte[] decrypted = cipher.doFinal(Base64.decode(encrypted,Base64.DEFAULT));
		String originalString = new String(decrypted, "UTF-8");
	    return originalString;
	    } catch (InvalidKeyException e) {
			GapiLog.e("Encryption", e);
		} catch (NoSuchAlgorithmException e) {
			GapiLog.e("Encryption", e);
		} catch (NoSuchPaddingException e) {
			GapiLog.e("Encryption", e);
		} catch (IllegalBlockSizeException e) {
			GapiLog.e("Encryption", e);
		} catch (BadPaddingException e) {
			GapiLog.e("Encryption", e);
		} catch (UnsupportedEncodingException e) {
			GapiLog.e("Encryption", e);
		} catch (Exception e) {
			GapiLog.e("Encryption", e);
		}

		return null;
	}
	
	public static String decryptString(String stringTobeDecryted){
		String decryptedString = decrypt(getEncodedSecretKey(),stringTobeDecryted);
		return decryptedString;
	}
	
	public static String encryptString(String stringToencrypt){
		String encryptedString = encrypt(getEncodedSecretKey(),stringToencrypt);
		return encryptedString;
	}
	
}
