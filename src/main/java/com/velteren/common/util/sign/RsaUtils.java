/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 bytes. It uses PKCS#1 v1.5
 * padding and returns Base64 without line breaks.
 */
package com.velteren.common.util.sign;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RsaUtils {
	/** 服务器下发的公钥（Base64 的 X.509 编码） */
	public static String RsaPublicKey;

	/**
	 * 用公钥加密，结果为 Base64
	 */
	public static String encryptByPublicKey(String data, String publicKey) throws Exception {
		byte[] keyBytes = Base64.decode(publicKey, Base64.DEFAULT);
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS1 padding limits the input to the key size in bytes minus 11, for example 117 bytes
		// for a 1024-bit key; longer data throws.
		return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
