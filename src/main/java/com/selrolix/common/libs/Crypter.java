/*
 * Wraps two javax.crypto Cipher objects built once from a raw key, one for encrypting and one for
 * decrypting. Every crypt or decrypt call reuses its Cipher.
 */
package com.selrolix.common.libs;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypter {
    
    private final Cipher encripter;
    private final Cipher decripter;
        
    /**
     * The same algorithm string names both the key type and the Cipher transformation, so it must
     * be valid for both.
     */
    Crypter(byte[] key, String algorithm) 
            throws GeneralSecurityException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, algorithm);
        this.encripter = Cipher.getInstance(algorithm);
        this.encripter.init(Cipher.ENCRYPT_MODE, skeySpec);
        this.decripter = Cipher.getInstance(algorithm);
        this.decripter.init(Cipher.DECRYPT_MODE, skeySpec);    
    }
    
    /**
     * doFinal processes the whole array in one call and resets the cipher, so each call is
     * separate from the last.
     */
    public byte[] crypt(byte[] data) 
            throws GeneralSecurityException {
        Validate.notNull(data);
        return this.encripter.doFinal(data);   
    }

    public byte[] decrypt(byte[] data) 
            throws GeneralSecurityException {
        Validate.notNull(data);
        return this.decripter.doFinal(data);   
    }
}
