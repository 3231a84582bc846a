/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * The keys of the stand-in: an RSA 1024 key pair of its own in place of the maker's (whose private
 * key cannot be had), used for the encrypted api.php calls, and a self-signed TLS certificate for
 * the https host names the app calls, made with the JDK's keytool.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class BackendCrypto {

    private static final String RSA = "RSA/ECB/PKCS1Padding";
    /** A 1024-bit key takes at most 117 plain bytes a block and gives 128 cipher bytes. */
    private static final int PLAIN_BLOCK = 117;
    private static final int CIPHER_BLOCK = 128;
    private static final String STORE_PASSWORD = "backend";

    private final KeyPair keyPair;
    private File trustStore;
    private SSLContext tlsContext;

    BackendCrypto() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keyPair = generator.generateKeyPair();
    }

    /** The public key as the app holds its own: Base64 of the X.509 encoding. */
    String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
    }

    /** Reads a request's data value: Base64 of 128-byte blocks made with the public key. */
    String decryptRequest(String base64) throws Exception {
        byte[] cipherText = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        return new String(blocks(Cipher.DECRYPT_MODE, keyPair.getPrivate(), cipherText, CIPHER_BLOCK),
                StandardCharsets.UTF_8);
    }

    /** Makes a reply the app decrypts with the public key: 117-byte blocks, then Base64. */
    String encryptReply(String json) throws Exception {
        byte[] plain = json.getBytes(StandardCharsets.UTF_8);
        return Base64.getEncoder().encodeToString(blocks(Cipher.ENCRYPT_MODE, keyPair.getPrivate(), plain,
                PLAIN_BLOCK));
    }

    private static byte[] blocks(int mode, Key key, byte[] input, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += blockSize) {
            out.write(cipher.doFinal(input, offset, Math.min(blockSize, input.length - offset)));
        }
        return out.toByteArray();
    }

    /**
     * Makes the TLS key and certificate for the given host names with keytool, and a trust store
     * holding only that certificate, in a new temporary folder.
     */
    void makeTls(String[] hosts) throws Exception {
        File dir = File.createTempFile("backend-tls", "");
        dir.delete();
        dir.mkdirs();
        dir.deleteOnExit();
        File keyStoreFile = new File(dir, "backend-tls.p12");
        StringBuilder names = new StringBuilder();
        for (String host : hosts) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA",
                "-keysize", "2048", "-dname", "CN=" + hosts[0], "-ext", names.toString(), "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
        InputStream log = process.getInputStream();
        while (log.read() != -1) {
            // keytool's own messages are of no use here
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        keyStoreFile.deleteOnExit();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keyStore.getCertificate("backend"));
        trustStore = new File(dir, "backend-trust.p12");
        OutputStream out = new FileOutputStream(trustStore);
        try {
            trust.store(out, STORE_PASSWORD.toCharArray());
        } finally {
            out.close();
        }
        trustStore.deleteOnExit();

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        tlsContext = SSLContext.getInstance("TLS", "SunJSSE");
        tlsContext.init(keyManagers.getKeyManagers(), null, null);
    }

    SSLContext tlsContext() {
        return tlsContext;
    }

    String trustStorePath() {
        return trustStore.getAbsolutePath();
    }

    String trustStorePassword() {
        return STORE_PASSWORD;
    }
}
