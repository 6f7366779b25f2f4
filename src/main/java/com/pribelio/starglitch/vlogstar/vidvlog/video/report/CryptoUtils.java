package com.pribelio.starglitch.vlogstar.vidvlog.video.report;

import android.content.Context;
import android.util.Base64;

import com.pribelio.starglitch.vlogstar.vidvlog.video.logging.LoggerHolder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {
    private static final String[] cryptoStringTable;

    // Decodes the obfuscated string table (XOR with a rotating 7-character key).
    static {
        String[] decryptedData = new String[13];
        String source = "";
        int size = source.length();
        int start = -1;
        char substrLen = '\u0006';
        int resultIndex = 0;
        outer:
        while (true) {
            int offset = start + 1;
            String substring = source.substring(offset, offset + substrLen);
            boolean firstSource = true;
            while (true) {
                char[] temp = substring.toCharArray();
                int length = temp.length;
                for (int z = 0; length > z; z++) {
                    char ch = temp[z];
                    int multiple = 0;
                    switch (z % 7) {
                        case 0:
                            multiple = 'B';
                            break;
                        case 1:
                            multiple = 'i';
                            break;
                        case 2:
                            multiple = '\'';
                            break;
                        case 3:
                            multiple = 'c';
                            break;
                        case 4:
                            multiple = 'm';
                            break;
                        case 5:
                            multiple = 29;
                            break;
                        default:
                            multiple = 56;
                            break;
                    }
                    temp[z] = (char) (ch ^ multiple);
                }
                substring = new String(temp).intern();
                int next;
                if (firstSource) {
                    decryptedData[resultIndex] = substring;
                    resultIndex++;
                    start = offset + substrLen;
                    if (start < size) {
                        substrLen = source.charAt(start);
                        break;
                    }
                    source = "";
                    size = source.length();
                    substrLen = '\t';
                    next = -1;
                } else {
                    decryptedData[resultIndex] = substring;
                    resultIndex++;
                    next = offset + substrLen;
                    if (next >= size) {
                        cryptoStringTable = decryptedData;
                        break outer;
                    }
                    substrLen = source.charAt(next);
                }
                offset = next + 1;
                substring = source.substring(offset, offset + substrLen);
                firstSource = false;
            }
        }
    }

    public static String decodeBase64(String encoded) {
        byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
        try {
            return new String(decoded, cryptoStringTable[10]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String deriveKey(Context context, String str) {
        return md5Hex(context.getPackageName() + str).substring(0, 16);
    }

    public static String decrypt(String encoded, String key) {
        String result = null;
        byte[] bytes = null;
        if (encoded == null) {
            return "";
        }
        try {
            String hashedKey = md5Hex(key).substring(0, 16);

            try {
                SecretKeySpec secretKey = new SecretKeySpec(hashedKey.getBytes(), cryptoStringTable[7]);
                Cipher cipher = Cipher.getInstance(cryptoStringTable[12]);
                cipher.init(Cipher.DECRYPT_MODE, secretKey);
                bytes = cipher.doFinal(Base64.decode(encoded, Base64.NO_WRAP));
            } catch (Exception e) {
                e.printStackTrace();
                LoggerHolder.getInstance().log(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerHolder.getInstance().log(e.getMessage());
            return result;
        }

        try {
            result = new String(bytes);
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    public static String derivePackageKey1(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[1]).substring(0, 6);
    }

    public static String derivePackageKey2(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[4]).substring(0, 6);
    }

    public static String derivePackageKey3(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[3]).substring(0, 6);
    }

    public static String derivePackageKey4(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[6]).substring(0, 6);
    }

    public static String derivePackageKey5(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[2]).substring(0, 6);
    }

    public static String derivePackageKey6(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[0]).substring(0, 6);
    }

    public static String derivePackageKey7(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[9]).substring(0, 6);
    }

    public static String derivePackageKey8(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[11]).substring(0, 6);
    }

    public static String encrypt(String text, String key) {
        byte[] bytes;
        try {
            String hashedKey = md5Hex(key).substring(0, 16);
            try {
                SecretKeySpec secretKey = new SecretKeySpec(hashedKey.getBytes(), cryptoStringTable[7]);
                Cipher cipher = Cipher.getInstance(cryptoStringTable[12]);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                bytes = cipher.doFinal(text.getBytes());
            } catch (Exception e) {
                bytes = null;
            }
            String result = new String(Base64.encodeToString(bytes, Base64.NO_WRAP));
            return result;
        } catch (Exception e2) {
            e2.printStackTrace();
            LoggerHolder.getInstance().log(e2.getMessage());
            return "";
        }
    }

    public static String getDeviceKey(Context context) {
        return md5Hex(DeviceInfo.getAndroidId(context) + context.getPackageName() + cryptoStringTable[8])
                .substring(0, 6);
    }

    public static String getPackageKey(Context context) {
        return md5Hex(context.getPackageName() + cryptoStringTable[8]).substring(0, 6);
    }

    public static String md5Hex(String input) {
        int pendingFlag = DeviceInfo.pendingFlag;
        String algorithm = cryptoStringTable[5];
        try {
            MessageDigest digest = MessageDigest.getInstance(cryptoStringTable[5]);
            digest.update(input.getBytes());
            byte[] hashBytes = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                StringBuilder hexByte = new StringBuilder(Integer.toHexString(b & 255));
                // Left-pad each byte to two hex digits.
                while (hexByte.length() < 2) {
                    hexByte.insert(0, "0");
                    if (pendingFlag != 0) {
                        break;
                    }
                }
                hexString.append(hexByte);
                if (pendingFlag != 0) {
                    break;
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
