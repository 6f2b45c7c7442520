package com.obbebex.ite.application.helper;

import java.util.prefs.Preferences;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class CryptUtil {

  /**
   * A library class must define a private constructor, to prevent client code from generating an instance.
   * The constructor is only called by the class itself.
   */
  private CryptUtil() { }


  /**
   * Encrypts or decrypts the given byte array with PBEWithMD5AndDES, using a key built from the
   * user name and the salt bytes.
   * @param value      Daten, die ausgewertet werden sollen
   * @param decrypt    Soll decrypted werden
   * @return the encrypted or decrypted bytes
   */
  public static byte[] crypt(boolean decrypt, byte[] value) throws SecurityException {
    try {
      byte[] salt = { (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00 };
      char[] passwd = System.getProperty("user.name").toCharArray();

      PBEParameterSpec ps = new PBEParameterSpec(salt, 20);
      SecretKeyFactory kf = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
      SecretKey k = kf.generateSecret(new PBEKeySpec(passwd));

      Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
      cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, k, ps);
      return cipher.doFinal(value);
    } catch (Exception e) {
      throw new SecurityException("Could not initialize CryptoLibrary: " + e.getMessage());
    }
  }


  // Round-trip test: encrypt, store in the preferences, read back and decrypt
  public static void main(String[] args) {
    String checkStr = "^1234567890\u00df\u00b4\u00b0!\"\u00a7$%&/()=?`qwertzuiop\u00fc+QWERTZUIOP\u00dc*asdfghjkl\u00f6\u00e4#ASDFGHJKL\u00d6\u00c4'<yxcvbnm,.->YXCVBNM;:_1\u00b2\u00b3456{[]}\\@\u20ac\u00fc~|\u00b5,.- \n \t";

    Preferences pref = Preferences.userNodeForPackage(CryptUtil.class);

    byte[] value = null;
    for (int i = 1; i < checkStr.length(); i++) {
      String oneStr = checkStr.substring(0, i);

      //*** encode

      value = crypt(false, oneStr.getBytes());

      System.out.println(i + " verschl:" + new String(value));

      pref.putByteArray("junk", value);

      //*** decode

      value = pref.getByteArray("junk", null);
      value = crypt(true, value);
      System.out.println("entschl:" + new String(value));
    }

  }
}
