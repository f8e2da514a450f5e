/*
 * Turns text into an AES-encrypted hex string and back. The password's bytes are hashed by
 * deriveKey into the key, and both directions request the same "AES" cipher name. A string
 * therefore decrypts only with the same password and the same provider default that encrypted it.
 * The hex helpers are public and usable on their own.
 */
package com.obvora.drsolitaire.core;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

//AES encryption of text, encoded as HEX
public class Crypto {
        
        /**
         * Writes the high nibble, then the low one. The & 0x0f after the shift undoes sign
         * extension: byte -1 (0xFF) shifts to -1, masks to 15 and prints "FF".
         */
        private static void appendHexByte(StringBuffer toAppendTo, byte b) {
            String HexChars = "0123456789ABCDEF";
            
            toAppendTo.append(HexChars.charAt((b >> 4) & 0x0f));
            toAppendTo.append(HexChars.charAt(b & 0x0f));
        }
        
        //to decrypt the HEX data into text
        public static String decrypt(String password, String text)
                throws InvalidKeyException, NoSuchAlgorithmException, 
                       BadPaddingException, IllegalBlockSizeException, 
                       NoSuchPaddingException {

            // The decrypted bytes become a String in the platform default charset, the same
            // charset encrypt uses to get them.
            return new String (decryptBytes(deriveKey(password.getBytes()), hexToBytes(text)));
        }
        
        private static byte[] decryptBytes(byte[] key, byte[] encrypted) 
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
                   IllegalBlockSizeException, NoSuchPaddingException {

            SecretKey secretKey = new SecretKeySpec(key, "AES");

            // The mode and padding come from the provider default for "AES". This must match
            // encryptBytes, or doFinal throws BadPaddingException or IllegalBlockSizeException.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            return cipher.doFinal(encrypted);
        }
        
        /**
         * Key derivation, then encryption, then hex encoding. The output is always even-length
         * uppercase hex, ready for hexToBytes.
         */
        public static String encrypt(String password, String text)
                throws InvalidKeyException, NoSuchAlgorithmException, 
                       BadPaddingException, IllegalBlockSizeException, 
                       NoSuchPaddingException {

            // MAke Password and Key (and also hex)
            return bytesToHex(encryptBytes(deriveKey(password.getBytes()), text.getBytes()));
        }
        
        private static byte[] encryptBytes(byte[] key, byte[] unencrypted) 
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, 
                   IllegalBlockSizeException, NoSuchPaddingException {

            //MAke secret key
            SecretKey secretKey = new SecretKeySpec(key, "AES");

            //create cipher
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);

            //return cipher bytes
            return cipher.doFinal(unencrypted);

            
        }
        
        private static byte[] deriveKey(byte[] password) 
                throws NoSuchAlgorithmException {

            // MD5 always yields 16 bytes, so every password, even an empty one, gives a 128-bit
            // AES key.
            byte[] encodedKey = MessageDigest.getInstance("MD5").digest(password);
            
            SecretKey secretKey = new SecretKeySpec(encodedKey, "AES");
            
            // The SecretKeySpec wrap returns the digest bytes unchanged.
            return secretKey.getEncoded();
        }
        
        public static byte[] hexToBytes(String hex){
            // Each pair of characters becomes one byte. With an odd length, the last character is
            // dropped.
            int length = hex.length() / 2;
            byte[] bytes = new byte[length];
            for(int index=0; index<length; index++){
                int i = index*2;
                // Non-hex characters throw NumberFormatException. Pair "FF" parses to 255, and the
                // byte cast stores it as -1.
                int v = Integer.valueOf(hex.substring(i, i+2), 16).intValue();
                bytes[index] = (byte)v;
            }
            return bytes;
        }

        public static String bytesToHex(byte[] bytes) {
            // A null array gives an empty string instead of throwing.
            if (bytes == null)
                return "";

            StringBuffer returnVal = new StringBuffer(bytes.length*2);

            for (int i = 0; i < bytes.length; i++) {
                appendHexByte(returnVal, bytes[i]);
            }

            return returnVal.toString();
            
        }

}
