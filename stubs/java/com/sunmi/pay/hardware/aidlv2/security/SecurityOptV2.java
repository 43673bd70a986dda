// Stand-in for the Sunmi pay SDK's key and crypto service (reached as SunmiPayKernel.mSecurityOptV2).
// A software device: keys live in memory (lost when the kernel is destroyed). It does the work with
// javax.crypto: key loading (plain or under a master key) with key check values, ECB/CBC/OFB/CFB data
// encryption, CBC MACs, RSA keys, and TDES DUKPT (ANSI X9.24-1 key derivation and KSN counter).
// Limits of this stand-in: AES DUKPT keys are kept and their KSN counted, but AES DUKPT crypto answers
// ERROR_NOT_SUPPORT, as do the check-value modes it doesn't compute (2 and 4).
// Target key types: 1 TLK, 2 TMK, 3 TPK, 4 TAK, 6 TDK; algorithm types: 1 DES family, 2 AES.
// DUKPT key variants: 0 PIN, 1 MAC request, 2 MAC response, 3 data request, 4 data response.
// Every method returns 0 (or a length) on success and a negative AidlErrorCode code on failure.
package com.sunmi.pay.hardware.aidlv2.security;

import android.os.Bundle;
import android.os.RemoteException;

import com.sunmi.pay.hardware.aidl.AidlErrorCode;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityOptV2 {
    private static final int TMK = 2;
    private static final int TAK = 4;
    private static final int TDK = 6;
    private static final int ALG_AES = 2;

    private static final class Key {
        final byte[] value;
        final int alg;

        Key(byte[] value, int alg) {
            this.value = value;
            this.alg = alg;
        }
    }

    private static final class DukptKey {
        final byte[] ipek;
        final byte[] initialKsn;
        final byte[] ksn;
        final int alg;

        DukptKey(byte[] ipek, byte[] ksn, int alg) {
            this.ipek = ipek;
            this.initialKsn = ksn.clone();
            this.ksn = ksn.clone();
            this.alg = alg;
        }
    }

    private final Map<String, Key> keys = new HashMap<>();
    private final Map<Integer, DukptKey> dukptKeys = new HashMap<>();
    private final Map<Integer, BigInteger[]> rsaKeys = new HashMap<>();
    private DukptKey lastDukpt;

    // ---- key loading ----

    /** Stores a master/session key; Bundle keys as SPIPed writes them (keyType, keyIndex, keyValue...). */
    public synchronized int saveKey(Bundle b) throws RemoteException {
        int alg = b.getInt("keyAlgType", 1);
        byte[] value = loadValue(b, alg);
        if (value == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        int check = checkKcv(value, alg, b);
        if (check != 0) {
            return check;
        }
        keys.put(b.getInt("keyType") + ":" + b.getInt("keyIndex"), new Key(value, alg));
        return 0;
    }

    /** Stores a DUKPT initial key with its KSN in slot keyIndex. */
    public synchronized int saveDukptKey(Bundle b) throws RemoteException {
        int alg = b.getInt("keyAlgType", 1);
        byte[] value = loadValue(b, alg);
        byte[] ksn = b.getByteArray("ksn");
        if (value == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        if (ksn == null || ksn.length != (alg == ALG_AES ? 12 : 10)) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
        int check = checkKcv(value, alg, b);
        if (check != 0) {
            return check;
        }
        lastDukpt = new DukptKey(value, ksn, alg);
        dukptKeys.put(b.getInt("keyIndex"), lastDukpt);
        return 0;
    }

    public synchronized int deleteKey(int keyIndex, int keyType) throws RemoteException {
        keys.remove(keyType + ":" + keyIndex);
        return 0;
    }

    /** Writes the check value of a stored key (kcvMode 1: the key encrypting a zero block). */
    public synchronized int getKcv(int keyType, int keyIndex, int kcvMode, byte[] out) throws RemoteException {
        Key key = keys.get(keyType + ":" + keyIndex);
        if (key == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        if (kcvMode != 1) {
            return AidlErrorCode.ERROR_NOT_SUPPORT.getCode();
        }
        byte[] kcv = encryptZeroBlock(key.value, key.alg);
        int n = Math.min(out.length, kcv.length);
        System.arraycopy(kcv, 0, out, 0, n);
        return n;
    }

    private byte[] loadValue(Bundle b, int alg) {
        byte[] value = b.getByteArray("keyValue");
        if (value == null || !b.getBoolean("isEncrypt")) {
            return value;
        }
        Key master = keys.get(TMK + ":" + b.getInt("encryptIndex"));
        if (master == null) {
            return null;
        }
        return crypt(master.value, master.alg, 0, false, null, value);
    }

    private int checkKcv(byte[] value, int alg, Bundle b) {
        byte[] expected = b.getByteArray("checkValue");
        switch (b.getInt("kcvMode")) {
            case 0:
                return 0;
            case 1:
                return matches(encryptZeroBlock(value, alg), expected);
            case 3:
                byte[] in = b.getByteArray("kcvInData");
                return in == null ? AidlErrorCode.ERROR_PARAM.getCode() : matches(mac(value, alg, in), expected);
            default:
                return AidlErrorCode.ERROR_NOT_SUPPORT.getCode();
        }
    }

    private static int matches(byte[] computed, byte[] expected) {
        if (computed == null || expected == null || expected.length == 0 || expected.length > computed.length) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
        return Arrays.equals(Arrays.copyOf(computed, expected.length), expected) ? 0 : AidlErrorCode.ERROR_KCV.getCode();
    }

    private static byte[] encryptZeroBlock(byte[] key, int alg) {
        return crypt(key, alg, 0, true, null, new byte[alg == ALG_AES ? 16 : 8]);
    }

    // ---- data and MAC with master/session keys ----

    /** Encrypts with the data key (TDK) at keyIndex; mode 0 ECB, 1 CBC, 2 OFB, 3 CFB. Returns the length. */
    public int dataEncrypt(int keyIndex, byte[] dataIn, int mode, byte[] iv, byte[] dataOut) throws RemoteException {
        return dataCrypt(keyIndex, dataIn, mode, iv, dataOut, true);
    }

    public int dataDecrypt(int keyIndex, byte[] dataIn, int mode, byte[] iv, byte[] dataOut) throws RemoteException {
        return dataCrypt(keyIndex, dataIn, mode, iv, dataOut, false);
    }

    private synchronized int dataCrypt(int keyIndex, byte[] in, int mode, byte[] iv, byte[] out, boolean encrypt) {
        Key key = keys.get(TDK + ":" + keyIndex);
        if (key == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        return copyOut(crypt(key.value, key.alg, mode, encrypt, iv, in), out);
    }

    /**
     * MAC over "dataIn" with the MAC key (TAK) at "keyIndex", or with the DUKPT MAC request key of
     * slot "keyIndex" when "keySelect" is 1 ("keyLength" 8: single DES). One algorithm whatever the
     * "macType": ISO 9797-1 algorithm 3 for double-length DES keys, CBC-MAC otherwise.
     */
    public synchronized int calcMac(Bundle b, byte[] macOut) throws RemoteException {
        byte[] data = b.getByteArray("dataIn");
        if (data == null) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
        if (b.getInt("keySelect") == 1) {
            byte[] key = dukptKey(b.getInt("keyIndex"), 1);
            if (key == null) {
                return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
            }
            if (key.length == 0) {
                return AidlErrorCode.ERROR_NOT_SUPPORT.getCode();
            }
            return copyOut(mac(b.getInt("keyLength") == 8 ? Arrays.copyOf(key, 8) : key, 1, data), macOut);
        }
        Key key = keys.get(TAK + ":" + b.getInt("keyIndex"));
        if (key == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        return copyOut(mac(key.value, key.alg, data), macOut);
    }

    private static byte[] mac(byte[] key, int alg, byte[] data) {
        int block = alg == ALG_AES ? 16 : 8;
        byte[] padded = Arrays.copyOf(data, Math.max(block, (data.length + block - 1) / block * block));
        if (alg != ALG_AES && key.length == 16) {
            byte[] left = Arrays.copyOf(key, 8);
            byte[] last = lastBlock(crypt(left, 1, 1, true, null, padded), 8);
            last = crypt(Arrays.copyOfRange(key, 8, 16), 1, 0, false, null, last);
            return crypt(left, 1, 0, true, null, last);
        }
        byte[] enc = crypt(key, alg, 1, true, null, padded);
        return enc == null ? null : lastBlock(enc, block);
    }

    private static byte[] lastBlock(byte[] data, int block) {
        return data == null ? null : Arrays.copyOfRange(data, data.length - block, data.length);
    }

    // ---- DUKPT ----

    /** Copies the initial KSN of the DUKPT key loaded last; returns its length. */
    public synchronized int dukptGetInitKSN(byte[] ksnOut) throws RemoteException {
        if (lastDukpt == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        return copyOut(lastDukpt.initialKsn, ksnOut) < 0 ? AidlErrorCode.ERROR_PARAM.getCode() : lastDukpt.initialKsn.length;
    }

    /** Copies the current KSN of slot keyIndex into ksnOut; returns 0. */
    public synchronized int dukptCurrentKSN(int keyIndex, byte[] ksnOut) throws RemoteException {
        DukptKey k = dukptKeys.get(keyIndex);
        if (k == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        System.arraycopy(k.ksn, 0, ksnOut, 0, Math.min(ksnOut.length, k.ksn.length));
        return 0;
    }

    /**
     * Steps the transaction counter of slot keyIndex: the low 21 bits of a 10-byte TDES KSN (skipping
     * counters with more than ten 1 bits, as X9.24-1 does) or the low 32 bits of a 12-byte AES KSN.
     */
    public synchronized int dukptIncreaseKSN(int keyIndex) throws RemoteException {
        DukptKey k = dukptKeys.get(keyIndex);
        if (k == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        int bits = k.alg == ALG_AES ? 32 : 21;
        long max = (1L << bits) - 1;
        long counter = counter(k.ksn, bits);
        do {
            counter++;
        } while (k.alg != ALG_AES && Long.bitCount(counter) > 10 && counter <= max);
        if (counter > max) {
            return AidlErrorCode.ERROR_NOT_SUPPORT.getCode();
        }
        for (int i = 0; i * 8 < bits; i++) {
            int pos = k.ksn.length - 1 - i;
            int mask = (1 << Math.min(8, bits - i * 8)) - 1;
            k.ksn[pos] = (byte) ((k.ksn[pos] & ~mask) | ((counter >>> (i * 8)) & mask));
        }
        return 0;
    }

    /** TDES DUKPT encryption with the data (3, 4), MAC (1, 2) or PIN (0) variant of the current key. */
    public int dukptEncrypt(int keyIndex, int keyVariant, int mode, byte[] iv, byte[] dataIn, byte[] dataOut) throws RemoteException {
        return dukptCrypt(keyIndex, keyVariant, mode, iv, dataIn, dataOut, true);
    }

    public int dukptDecrypt(int keyIndex, int keyVariant, int mode, byte[] iv, byte[] dataIn, byte[] dataOut) throws RemoteException {
        return dukptCrypt(keyIndex, keyVariant, mode, iv, dataIn, dataOut, false);
    }

    private synchronized int dukptCrypt(int keyIndex, int variant, int mode, byte[] iv, byte[] in, byte[] out, boolean encrypt) {
        byte[] key = dukptKey(keyIndex, variant);
        if (key == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        if (key.length == 0 || variant < 0 || variant > 4) {
            return AidlErrorCode.ERROR_NOT_SUPPORT.getCode();
        }
        return copyOut(crypt(key, 1, mode, encrypt, iv, in), out);
    }

    /** The current key of a TDES slot with its variant applied; empty for AES slots, null if none. */
    private byte[] dukptKey(int keyIndex, int variant) {
        DukptKey k = dukptKeys.get(keyIndex);
        if (k == null) {
            return null;
        }
        if (k.alg == ALG_AES || k.ipek.length != 16) {
            return new byte[0];
        }
        byte[] reg = Arrays.copyOfRange(k.ksn, 2, 10);
        long counter = counter(k.ksn, 21);
        reg[5] &= (byte) 0xE0;
        reg[6] = 0;
        reg[7] = 0;
        byte[] key = k.ipek.clone();
        for (long bit = 1L << 20; bit > 0; bit >>= 1) {
            if ((counter & bit) != 0) {
                reg[5] |= (byte) (bit >>> 16);
                reg[6] |= (byte) (bit >>> 8);
                reg[7] |= (byte) bit;
                key = nonReversible(key, reg);
            }
        }
        int[] variantByte = {7, 6, 4, 5, 3};
        if (variant >= 0 && variant < variantByte.length) {
            key[variantByte[variant]] ^= (byte) 0xFF;
            key[variantByte[variant] + 8] ^= (byte) 0xFF;
        }
        if (variant == 3 || variant == 4) {
            byte[] l = crypt(key, 1, 0, true, null, Arrays.copyOf(key, 8));
            byte[] r = crypt(key, 1, 0, true, null, Arrays.copyOfRange(key, 8, 16));
            System.arraycopy(l, 0, key, 0, 8);
            System.arraycopy(r, 0, key, 8, 8);
        }
        return key;
    }

    private static byte[] nonReversible(byte[] key, byte[] reg) {
        byte[] right = half(key, reg);
        byte[] k2 = key.clone();
        for (int i : new int[]{0, 1, 2, 3, 8, 9, 10, 11}) {
            k2[i] ^= (byte) 0xC0;
        }
        byte[] left = half(k2, reg);
        byte[] out = Arrays.copyOf(left, 16);
        System.arraycopy(right, 0, out, 8, 8);
        return out;
    }

    private static byte[] half(byte[] key, byte[] reg) {
        byte[] r = Arrays.copyOfRange(key, 8, 16);
        byte[] x = new byte[8];
        for (int i = 0; i < 8; i++) {
            x[i] = (byte) (reg[i] ^ r[i]);
        }
        x = crypt(Arrays.copyOf(key, 8), 1, 0, true, null, x);
        for (int i = 0; i < 8; i++) {
            x[i] ^= r[i];
        }
        return x;
    }

    private static long counter(byte[] ksn, int bits) {
        long c = 0;
        for (int i = ksn.length - 4; i < ksn.length; i++) {
            c = (c << 8) | (ksn[i] & 0xFF);
        }
        return c & ((1L << bits) - 1);
    }

    // ---- RSA ----

    /** Generates an RSA key pair of keyBits in slot keyIndex. */
    public synchronized int genRsaKey(int keyIndex, int keyBits) throws RemoteException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(keyBits);
            java.security.KeyPair p = g.generateKeyPair();
            rsaKeys.put(keyIndex, new BigInteger[]{((RSAPublicKey) p.getPublic()).getModulus(),
                    ((RSAPublicKey) p.getPublic()).getPublicExponent(),
                    ((RSAPrivateKey) p.getPrivate()).getPrivateExponent()});
            return 0;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
    }

    /** Stores an RSA key: "modulus" and "exponent" (the one rsaRecover applies). */
    public synchronized int writeRsaKey(int keyIndex, Bundle key) throws RemoteException {
        byte[] m = key.getByteArray("modulus");
        byte[] e = key.getByteArray("exponent");
        if (m == null || e == null) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
        BigInteger exp = new BigInteger(1, e);
        rsaKeys.put(keyIndex, new BigInteger[]{new BigInteger(1, m), exp, exp});
        return 0;
    }

    /** Puts "modulus" and "exponent" (public) of slot keyIndex into out. */
    public synchronized int readRsaKey(int keyIndex, Bundle out) throws RemoteException {
        BigInteger[] k = rsaKeys.get(keyIndex);
        if (k == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        out.putByteArray("modulus", unsigned(k[0], 0));
        out.putByteArray("exponent", unsigned(k[1], 0));
        return 0;
    }

    /** data ^ exponent mod modulus with the key of slot keyIndex (the private one for a generated pair). */
    public synchronized int rsaRecover(int keyIndex, byte[] dataIn, byte[] dataOut) throws RemoteException {
        BigInteger[] k = rsaKeys.get(keyIndex);
        if (k == null) {
            return AidlErrorCode.ERROR_KEY_NOT_EXIST.getCode();
        }
        BigInteger x = new BigInteger(1, dataIn);
        if (x.compareTo(k[0]) >= 0) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
        return copyOut(unsigned(x.modPow(k[2], k[0]), (k[0].bitLength() + 7) / 8), dataOut);
    }

    private static byte[] unsigned(BigInteger v, int len) {
        byte[] b = v.toByteArray();
        if (b.length > 1 && b[0] == 0) {
            b = Arrays.copyOfRange(b, 1, b.length);
        }
        if (b.length < len) {
            byte[] p = new byte[len];
            System.arraycopy(b, 0, p, len - b.length, b.length);
            b = p;
        }
        return b;
    }

    // ---- helpers ----

    private static int copyOut(byte[] result, byte[] out) {
        if (result == null || result.length > out.length) {
            return AidlErrorCode.ERROR_PARAM.getCode();
        }
        System.arraycopy(result, 0, out, 0, result.length);
        return result.length;
    }

    /** mode 0 ECB, 1 CBC, 2 OFB, 3 CFB, no padding; null when the key, mode or data length is unfit. */
    static byte[] crypt(byte[] key, int alg, int mode, boolean encrypt, byte[] iv, byte[] data) {
        try {
            String name;
            byte[] k = key;
            if (alg == ALG_AES) {
                name = "AES";
            } else if (key.length == 8) {
                name = "DES";
            } else if (key.length == 16 || key.length == 24) {
                name = "DESede";
                if (key.length == 16) {
                    k = Arrays.copyOf(key, 24);
                    System.arraycopy(key, 0, k, 16, 8);
                }
            } else {
                return null;
            }
            String[] modes = {"ECB", "CBC", "OFB", "CFB"};
            if (mode < 0 || mode >= modes.length) {
                return null;
            }
            Cipher c = Cipher.getInstance(name + "/" + modes[mode] + "/NoPadding");
            int block = alg == ALG_AES ? 16 : 8;
            SecretKeySpec spec = new SecretKeySpec(k, name);
            if (mode == 0) {
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec);
            } else {
                byte[] v = iv == null || iv.length == 0 ? new byte[block] : Arrays.copyOf(iv, block);
                c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, spec, new IvParameterSpec(v));
            }
            return c.doFinal(data);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
