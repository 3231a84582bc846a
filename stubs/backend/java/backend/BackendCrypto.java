/*
 * Part of the stand-in for the app's backend, which cannot be had (see BackendServer).
 * The keys of the stand-in: an RSA 1024 key pair of its own in place of the maker's (whose private
 * key cannot be had), used for the encrypted api.php calls, and a self-signed TLS certificate (EC)
 * for the https host names the app calls, made with the JDK's keytool.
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
    private Process keytoolProcess;
    private File keyStoreFile;
    private File trustStore;
    private SSLContext tlsContext;

    /** Starts making the TLS material for the given https host names, then makes the RSA key pair. */
    BackendCrypto(String[] httpsHosts) throws Exception {
        startTls(httpsHosts);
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
     * Starts keytool making the TLS key and self-signed certificate for the given host names, in a
     * new temporary folder; finishTls() waits for it. A JVM makes them once: a later start reuses
     * the key store named by the system property backend.tlsKeyStore, because the JVM reads the
     * trust store only once, at its first TLS connection.
     */
    void startTls(String[] hosts) throws Exception {
        String made = System.getProperty("backend.tlsKeyStore");
        if (made != null && new File(made).exists()) {
            keyStoreFile = new File(made);
            trustStore = new File(keyStoreFile.getParentFile(), "backend-trust.p12");
            return;
        }
        File dir = File.createTempFile("backend-tls", "");
        dir.delete();
        dir.mkdirs();
        dir.deleteOnExit();
        keyStoreFile = new File(dir, "backend-tls.p12");
        keyStoreFile.deleteOnExit();
        trustStore = new File(dir, "backend-trust.p12");
        trustStore.deleteOnExit();
        StringBuilder names = new StringBuilder();
        for (String host : hosts) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        keytoolProcess = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=" + hosts[0], "-ext", names.toString(), "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", STORE_PASSWORD,
                "-keypass", STORE_PASSWORD).redirectErrorStream(true).start();
    }

    /** Waits for keytool, writes a trust store holding only the certificate, and makes the server's TLS context. */
    void finishTls() throws Exception {
        if (keytoolProcess != null) {
            InputStream log = keytoolProcess.getInputStream();
            while (log.read() != -1) {
                // keytool's own messages are of no use here
            }
            if (keytoolProcess.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile);
        try {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("backend", keyStore.getCertificate("backend"));
        OutputStream out = new FileOutputStream(trustStore);
        try {
            trust.store(out, STORE_PASSWORD.toCharArray());
        } finally {
            out.close();
        }
        System.setProperty("backend.tlsKeyStore", keyStoreFile.getAbsolutePath());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, STORE_PASSWORD.toCharArray());
        tlsContext = SSLContext.getInstance("TLS");
        tlsContext.init(keyManagers.getKeyManagers(), null, null);
        // An engine made now sets up the TLS provider's tables with the security providers of this
        // moment: a provider installed later (Robolectric puts Conscrypt first for each test) would
        // otherwise be asked for curve parameters it cannot give.
        tlsContext.createSSLEngine();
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
