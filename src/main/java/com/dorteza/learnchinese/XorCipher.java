/*
 * Holds an embedded Base64 payload and key, and turns encoded text back into a string by XOR.
 */
package com.dorteza.learnchinese;

import android.util.Base64;

public class XorCipher {
    /**
     * Item names treated as pro purchases. "upgrade_to_pro_version" matches the name that
     * PurchaseDatabase.hasProVersion looks up.
     */
    public static final String[] proItems = new String[] {
            "upgrade_to_pro_version"
    };
    public static String cipherKey = "DrE3wrmJaZ";
    public static String encodedPayload = "eSAwEyAGAHsOPy8DLVgeNVQ9UXYoKBQvLQB6DxkVSgR+PjsvCQZ/KjgALC0mTQIOcTsIR1xBA35KVTkWFgQZDHYpagJHL34BJCsiI3chDhABJTlkNTw+NG5KAAoYCyhBAykiPgozUhpvJRhxCgVZPww3bllKegUfJVICLm8eL0M/F1sHGH8zTCQONSoGeRNwR3FJPSpbIkp7IikcHykAcWM3DxwcfxwHIWVSXSY8HSc8MkENAW8hEgc1FykrFVwbHStYOS93CnMuWSh9DgcIeyV5RgMCLRRzYn4bdUcoSxE7OTA4f1AJKxwtMWEkKiY4DnYFOVt6FWJYNwBRGRdCD2ggCG5WHBgBIlhDKgE7LjR5d3o9KhwgCj0TBQcufTFOASZUGGQjHgtGImADPQcPFWUjDhw4DnNmGCo9NSBWFD8CJSpEEFZjGCkNYmMcLSgUWxAQCAkyVz4qFgInAFJ5bnYHDVkwID97NwAZLWEZXQpsBzooJHN+JDAUHCRDABwlQhsIcQ0JBTA=";

    /**
     * Base64-decodes the input, then XORs each byte i with key byte i % (key byte length minus 1).
     * The key's last byte is therefore never used. With a 10-byte key the divisor is 9, so byte 9
     * of the data is XORed with key byte 0. The result is decoded with the platform default
     * charset.
     */
    public static String decrypt(String encoded, String key) {
        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        int length = decoded.length;
        byte[] keyData = key.getBytes();
        int keyLength = keyData.length - 1;
        byte[] decrypted = new byte[length];

        for (int i = 0; i < length; ++i)
        {
            decrypted[i] = (byte)(decoded[i] ^ keyData[i % keyLength]);
        }

        return new String(decrypted);
    }
}
