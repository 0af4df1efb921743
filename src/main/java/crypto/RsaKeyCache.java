/*
 * Builds two byte arrays, each as base to the power of exponent modulo a shared modulus, all three
 * parsed as decimal strings. Each result is computed on first request and kept in a static field,
 * and the same array is returned on later calls. Callers therefore share, and could alter, the
 * cached instance.
 */
package crypto;

import java.math.BigInteger;

public class RsaKeyCache {

    public static byte[] publicKeyCache;
    public static byte[] privateKeyCache;

    public static byte[] getPublicKey() {
        if (publicKeyCache != null) {
            return publicKeyCache;
        }
        BigInteger base = new BigInteger(RsaConstants.PUBLIC_BASE);
        BigInteger exponent = new BigInteger(RsaConstants.PUBLIC_EXPONENT);
        BigInteger modulus = new BigInteger(RsaConstants.MODULUS);
        // toByteArray gives big-endian two's-complement bytes, so the array may start with an
        // extra zero byte.
        publicKeyCache = base.modPow(exponent, modulus).toByteArray();
        return publicKeyCache;
    }

    public static byte[] getPrivateKey() {
        if (privateKeyCache != null) {
            return privateKeyCache;
        }
        BigInteger base = new BigInteger(RsaConstants.PRIVATE_BASE);
        BigInteger exponent = new BigInteger(RsaConstants.PRIVATE_EXPONENT);
        BigInteger modulus = new BigInteger(RsaConstants.MODULUS);
        privateKeyCache = base.modPow(exponent, modulus).toByteArray();
        return privateKeyCache;
    }
}
