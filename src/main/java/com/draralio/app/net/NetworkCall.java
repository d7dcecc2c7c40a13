/*
 * Declares one blocking call that returns a result or throws; CacheFetchTask runs it on a worker
 * thread, passes an ApiException through and wraps any other failure in one.
 */
package com.draralio.app.net;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/** A blocking network call run on a worker thread. */
public interface NetworkCall {
  /**
   * A null result is not cached but is still transformed and delivered as a success.
   */
  Object run() throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException;
}
