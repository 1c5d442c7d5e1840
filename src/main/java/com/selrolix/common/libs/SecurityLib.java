package com.selrolix.common.libs;

import java.security.GeneralSecurityException;

public final class SecurityLib {

    private SecurityLib() {

    }

    /**
     * Cipher pair for the given key and algorithm (e.g. "DES").
     */
    public static Crypter getCrypter(byte[] key, String algorithm)
            throws GeneralSecurityException {
        return new Crypter(key, algorithm);
    }
}
