/*
 * Keeps one cipher per alias in a static map. The first request for an alias opens the Android
 * KeyStore, creates an RSA pair under that alias when none exists, and holds both keys. encrypt
 * works on the UTF-8 bytes of the text with the public key. decrypt reverses this with the private
 * key, cutting the decoded bytes into whole cipher blocks.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * Encrypts text with an RSA key pair kept in the Android KeyStore under an alias; the pair is
 * created on first use. Text longer than one RSA block is encrypted block by block, and the result
 * is Base64 text. Failures are thrown as RuntimeExceptions.
 */
public class RsaKeyStoreCipher
{
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Must stay in step with both block sizes. 2048 bits is 256 bytes per block.
     */
    private static final int KEY_SIZE = 2048;
    /**
     * A 2048-bit PKCS#1 block holds at most 256 - 11 bytes of plain text and encrypts to 256 bytes.
     */
    private static final int PLAIN_BLOCK_SIZE = 245;
    private static final int CIPHER_BLOCK_SIZE = 256;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Only the context of the first call for an alias is used. Later calls with that alias return
     * the cached cipher and ignore their context.
     */
    private static final Map<String, RsaKeyStoreCipher> instances = new HashMap<>();

    private final PublicKey publicKey;
    private final PrivateKey privateKey;

    public static synchronized RsaKeyStoreCipher getInstance(Context context, String alias)
    {
        RsaKeyStoreCipher instance = instances.get(alias);
        if (instance == null)
        {
            instance = new RsaKeyStoreCipher(context, alias);
            instances.put(alias, instance);
        }
        return instance;
    }

    private RsaKeyStoreCipher(Context context, String alias)
    {
        try
        {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // The Android KeyStore takes no stream, so it is loaded with null.
            keyStore.load(null);
            // An existing pair under the alias is reused, so text encrypted earlier stays
            // decryptable.
            if (!keyStore.containsAlias(alias))
            {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                // KeyGenParameterSpec exists from API 23. Older devices use KeyPairGeneratorSpec,
                // which needs the self-signed certificate details set below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    generator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setKeySize(KEY_SIZE)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build());
                }
                else
                {
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    // The certificate is valid from now until 30 years later.
                    end.add(Calendar.YEAR, 30);
                    generator.initialize(new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setKeySize(KEY_SIZE)
                            .setSubject(new X500Principal("CN=" + alias))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build());
                }
                generator.generateKeyPair();
            }
            // The entry is read without a password.
            privateKey = (PrivateKey) keyStore.getKey(alias, null);
            publicKey = keyStore.getCertificate(alias).getPublicKey();
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    public String encrypt(String text)
    {
        // For example, 500 UTF-8 bytes split into blocks of 245, 245 and 10, giving three 256-byte
        // blocks. That is 768 bytes, or 1024 Base64 characters. Empty text gives an empty string.
        byte[] encrypted = run(Cipher.ENCRYPT_MODE, text.getBytes(UTF_8), PLAIN_BLOCK_SIZE);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String encryptedText)
    {
        // The decoded length must be a multiple of 256, since each block is decrypted on its own.
        byte[] decrypted = run(Cipher.DECRYPT_MODE, Base64.decode(encryptedText, Base64.NO_WRAP), CIPHER_BLOCK_SIZE);
        return new String(decrypted, UTF_8);
    }

    /**
     * Runs the cipher over the input in blocks of blockSize bytes and joins the outputs.
     */
    private byte[] run(int mode, byte[] input, int blockSize)
    {
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? publicKey : privateKey);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            for (int offset = 0; offset < input.length; offset += blockSize)
            {
                // doFinal resets the cipher after each block, so the same instance serves every
                // block. The last block may be shorter than blockSize.
                output.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
            }
            return output.toByteArray();
        }
        catch (GeneralSecurityException | IOException e)
        {
            throw new RuntimeException(e);
        }
    }
}
