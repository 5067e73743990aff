/*
 * Accepts a server chain only when some certificate's RSA modulus, hex-encoded, matches a
 * trustedKeys entry ignoring case. The scan runs from the last certificate toward the first, and
 * the first match becomes the anchor. verifyChain then checks dates and signatures below the
 * anchor. Null, empty, unmatched or invalid chains raise CertificateException.
 */
package com.kt.ibaf.sdk.shared.http;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.X509TrustManager;

import com.kt.ibaf.sdk.client.https.ConnectivityStrings;
import com.kt.ibaf.sdk.shared.common.NetworkUtil;

public class PinnedTrustManager implements X509TrustManager {

    private static String[] trustedKeys = new String[]{ConnectivityStrings.decode(""), ConnectivityStrings.decode("")};
    private static String[] pinnedKeys = new String[]{ConnectivityStrings.decode(""), ConnectivityStrings.decode("")};

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

        if (chain == null) {
            throw new CertificateException(ConnectivityStrings.decode(""));
        }

        // For a three-certificate chain the scan starts at index 2, the certificate nearest the
        // root.
        int anchor = chain.length - 1;

        if (anchor < 0) {
            throw new CertificateException(ConnectivityStrings.decode(""));
        }

        boolean trusted = false;

        do {

            try {
                // A non-RSA key makes this cast throw; the catch marks the certificate unmatched
                // and the scan continues.
                RSAPublicKey publicKey = (RSAPublicKey) chain[anchor].getPublicKey();
                String derived = NetworkUtil.bytesToHex(publicKey.getModulus().toByteArray());

                // drop a two-character prefix from the hex modulus before comparing
                if (derived.startsWith(ConnectivityStrings.decode(""))) {
                    derived = derived.substring(2);
                }//end if

                for (String allowedKey : trustedKeys) {
                    if (allowedKey.equalsIgnoreCase(derived)) {
                        trusted = true;
                        break;
                    }//end if
                }//end foreach

                // Breaking skips the decrement, so anchor keeps the matched index: if certificate
                // 1 of three matches, anchor stays 1.
                if (trusted) {
                    break;
                }//end if

            }//end try
            catch (Exception ex) {
                trusted = false;
            }//end catch

            anchor--;
        }//end do
        while (anchor >= 0);//end while

        if (!trusted) {
            throw new CertificateException(ConnectivityStrings.decode(""));
        }//end if

        verifyChain(chain, anchor);

    }//end checkServerTrusted

    /**
     * With anchor 1 the loop runs once: certificate 0 must be within its dates and verify against
     * certificate 1's key. The anchor itself gets no date check, and anchor 0 checks nothing.
     */
    private static void verifyChain(X509Certificate[] chain, int anchor) throws CertificateException {
        for (int i = 0; i < anchor; i++) {
            chain[i].checkValidity();
            try {
                chain[i].verify(chain[i + 1].getPublicKey());
            } catch (GeneralSecurityException ex) {
                throw new CertificateException(ex);
            }
        }
    }//end verifyChain

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Advertises no issuers; server trust rests on the key match in checkServerTrusted.
        return new X509Certificate[0];
    }//end getAcceptedIssuers

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
    }//end checkClientTrusted

}//end class
