/*
 * Encrypts and decrypts byte arrays with DES and converts bytes to and from uppercase hex text.
 * encode uses the key kept by getKey or setKey, while decode takes its key as an argument.
 */
package base.util;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Description: 加解密工具类(DES),密文以十六进制串保存
 */
public class EncryptUtil {
	public static final int N_DES = 0;

	private static final String[] ALGORITHMS = { "DES" };

	private String sAlgorithm = null;

	private byte[] aKey = null;

	public EncryptUtil(int iAlgorithm) {
		// Only N_DES (0) is a valid index; other values throw ArrayIndexOutOfBoundsException.
		sAlgorithm = ALGORITHMS[iAlgorithm];
	}

	/**
	 * 生成新密钥并作为当前密钥
	 */
	public byte[] getKey() throws Exception {
		aKey = KeyGenerator.getInstance(sAlgorithm).generateKey().getEncoded();
		return aKey;
	}

	public void setKey(byte[] aKey) {
		this.aKey = aKey;
	}

	/**
	 * 用当前密钥加密
	 */
	public byte[] encode(byte[] aInput) throws Exception {
		return doFinal(Cipher.ENCRYPT_MODE, aInput, aKey);
	}

	/**
	 * 用指定密钥解密
	 */
	public byte[] decode(byte[] aInput, byte[] aKey) throws Exception {
		return doFinal(Cipher.DECRYPT_MODE, aInput, aKey);
	}

	private byte[] doFinal(int iMode, byte[] aInput, byte[] aKey) throws Exception {
		// The bare algorithm name leaves mode and padding to the provider's defaults.
		Cipher cipher = Cipher.getInstance(sAlgorithm);
		cipher.init(iMode, new SecretKeySpec(aKey, sAlgorithm));
		return cipher.doFinal(aInput);
	}

	public String byte2hex(byte[] aInput) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < aInput.length; i++) {
			// Each byte becomes two digits, high nibble first. The mask drops sign extension, so
			// byte -1 gives "FF".
			sb.append(Character.forDigit((aInput[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(aInput[i] & 0xF, 16));
		}
		return sb.toString().toUpperCase();
	}

	public byte[] hex2byte(String sInput) {
		byte[] aResult = new byte[sInput.length() / 2];
		for (int i = 0; i < aResult.length; i++)
			aResult[i] = (byte) Integer.parseInt(sInput.substring(i * 2, i * 2 + 2), 16);
		return aResult;
	}
}
