/*
 * Turns a string into an encrypted, time-stamped token and back, using Triple DES with a key taken
 * from the MD5 digest of the secret. encodeToken joins the prefix, the value, and the start and
 * end milliseconds with "$#$" separators. It then pads each space with a random filler word,
 * encrypts the result and Base64-encodes it. decodeToken reverses these steps and returns the
 * value only if the prefix matches and the current time falls inside the window. encrypt and
 * decrypt derive the key the same way, so a token decodes only with the secret that made it.
 */
package ir.tapsell.tapselldevelopersdk.services.tokenhelper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Random;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TokenCipher {
    private String secret;
    private String prefix;

    public TokenCipher(String secret, String prefix) {
        this.secret = secret;
        this.prefix = prefix;
    }

    /**
     * Each character comes from nextInt(20) + 'a', so only the letters 'a' to 't' appear.
     */
    private static String randomLetters(int count) {
        Random r = new Random();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < count; i++) {
            buf.append((char) (r.nextInt(20) + 'a'));
        }
        return buf.toString();
    }

    /**
     * Copies arr[b..e) into a new array of length e - b; positions past the end of arr stay zero.
     * For example, a 16-byte MD5 digest sliced 0 to 24 gives 24 bytes, with the last 8 set to
     * zero.
     */
    public static byte[] sliceBytes(byte[] arr, int b, int e) {
        if (b > e) throw new IllegalArgumentException();

        int minSize = 0, len = arr.length;

        if (b < 0 || b > len)
            throw new ArrayIndexOutOfBoundsException();

        int size = e - b;
        minSize = Math.min(size, len - b);
        byte[] aOut = new byte[size];
        System.arraycopy(arr, b, aOut, 0, minSize);

        return aOut;
    }

    public String decodeToken(String key, long currentDate) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        String decoded = decrypt(Base64.decode(key, Base64.NO_WRAP));
        // Each original space became space, filler, space, with a filler of 1 to 9 letters. So "P
        // $#$ v" arrives as "P w $#$ w v", and keeping only the even-indexed parts gives back P,
        // $#$ and v.
        String[] split = decoded.split(" ");
        StringBuilder builder = new StringBuilder();
        String res = null;

        for (int i = 0; i < split.length; i += 2) {
            builder.append(split[i] + " ");
        }

        decoded = builder.toString();

        if (!decoded.startsWith(prefix)) {
            return null;
        }

        // The parts are: [0] the prefix, [1] the value, [2] the start millis, [3] the end millis.
        String[] dsplit = decoded.split(Pattern.quote("$#$"));

        res = dsplit[1].trim();

        long begin = Long.parseLong(dsplit[2].trim());
        long end = Long.parseLong(dsplit[3].trim());

        // 3 * 60 * 1000 is 180000 ms. A token made with a duration of 180 seconds has exactly that
        // width, so it passes.
        if (end - begin > 3 * 60 * 1000) {
            return null;
        }

        // Allows the clock to be early by a fifth of the window: with a width of 180000 ms, times
        // down to 36000 ms before begin are accepted.
        if (currentDate < begin - (end - begin) / 5) {
            return null;
        } else if (currentDate > end) {
            return null;
        }

        return res;
    }

    public String encodeToken(Date date, String key, int duration) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Date nextdate = new Date(date.getTime() + duration * 1000);
        // Seeded with the timestamp, so the filler lengths repeat for equal dates, while
        // randomLetters draws its letters unseeded.
        Random r = new Random(date.getTime());

        String base = prefix + " $#$ " + key + " $#$ " + date.getTime() + " $#$ " + nextdate.getTime() + " $#$ ";

        StringBuilder encoded = new StringBuilder();

        // Every space is padded with a random filler word that decodeToken skips
        for (int i = 0; i < base.length(); i++) {
            if (base.charAt(i) == ' ') {
                // Takes 1 to 9 of the 11 random letters. The filler never contains a space, which
                // keeps the even/odd split in decodeToken aligned.
                encoded.append(" " + randomLetters(11).substring(0, r.nextInt(9) + 1) + " ");
            } else {
                encoded.append(base.charAt(i));
            }
        }

        return Base64.encodeToString(encrypt(encoded.toString()), Base64.NO_WRAP);
    }

    protected String decrypt(byte[] message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest md = MessageDigest.getInstance("md5");
        byte[] digestOfPassword = md.digest(secret.getBytes("utf-8"));
        byte[] keyBytes = TokenCipher.sliceBytes(digestOfPassword, 0, 24);
        // Copies bytes 0 to 7 into positions 16 to 23, giving a 24-byte key whose third 8-byte
        // block repeats the first.
        for (int j = 0, k = 16; j < 8; )
            keyBytes[k++] = keyBytes[j++];

        SecretKey key = new SecretKeySpec(keyBytes, "DESede");
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher decipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        decipher.init(Cipher.DECRYPT_MODE, key, iv);

        // A wrong secret usually surfaces here as BadPaddingException, which the callers catch.
        byte[] plainTextBytes = decipher.doFinal(message);
        String plainText = new String(plainTextBytes, "UTF-8");
        return plainText;
    }

    protected byte[] encrypt(String message) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        MessageDigest md = MessageDigest.getInstance("md5");
        byte[] digestOfPassword = md.digest(secret.getBytes("utf-8"));
        byte[] keyBytes = TokenCipher.sliceBytes(digestOfPassword, 0, 24);
        // Builds the same 24-byte key as decrypt, so output from this method decrypts only with an
        // identical secret.
        for (int j = 0, k = 16; j < 8; )
            keyBytes[k++] = keyBytes[j++];

        SecretKey key = new SecretKeySpec(keyBytes, "DESede");
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher encipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        encipher.init(Cipher.ENCRYPT_MODE, key, iv);

        byte[] plainTextBytes = message.getBytes("utf-8");

        byte[] buf = encipher.doFinal(plainTextBytes);

        return buf;
    }

}
