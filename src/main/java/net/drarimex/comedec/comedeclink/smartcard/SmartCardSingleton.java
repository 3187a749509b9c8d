package net.drarimex.comedec.comedeclink.smartcard;

import java.io.BufferedReader;
import java.io.Console;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.ProviderException;
import java.security.Security;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Accès à la carte par sa bibliothèque PKCS#11 (gclib) : donne le magasin de clés de la carte
 */
public class SmartCardSingleton {
	private static SmartCardSingleton instance = null;

	/** Chemin de la bibliothèque PKCS#11 de la carte */
	private String gclibDllPath = null;

	/** Indique que la bibliothèque est celle d'un ancien middleware */
	private boolean isOldMiddlewarePath = false;

	/** Le magasin de clés de la carte, ouvert avec la bibliothèque de chemin keyStorePath */
	private KeyStore keyStore = null;
	private String keyStorePath = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized SmartCardSingleton getInstance() {
		if (instance == null) {
			instance = new SmartCardSingleton();
		}
		return instance;
	}

	private SmartCardSingleton() {
	}

	public synchronized void setGclibDllPath(String gclibDllPath) {
		this.gclibDllPath = gclibDllPath;
	}

	public synchronized void setIsOldMiddlewarePath(boolean isOldMiddlewarePath) {
		this.isOldMiddlewarePath = isOldMiddlewarePath;
	}

	/**
	 * Ouvre le magasin de clés de la carte avec SunPKCS11 ; le code PIN est demandé sur la console
	 * ou, sans console, lu sur l'entrée standard, sauf si le middleware le demande lui-même
	 *
	 * @return le magasin de clés de la carte
	 * @throws SmartCardException si la carte ne peut être lue
	 */
	public synchronized KeyStore getKeyStore() throws SmartCardException {
		if (gclibDllPath == null) {
			throw new SmartCardException("Le chemin de la biblioth\u00e8que de la carte n'est pas renseign\u00e9");
		}
		if (keyStore == null || !gclibDllPath.equals(keyStorePath)) {
			try {
				Provider provider = Security.getProvider("SunPKCS11")
						.configure("--name=ComedecLink\nlibrary=" + gclibDllPath + "\n");
				// Installé, pour que TLS trouve la signature de la clé de la carte
				Security.addProvider(provider);
				keyStore = KeyStore.Builder.newInstance("PKCS11", provider,
						new KeyStore.CallbackHandlerProtection(new PinCallbackHandler())).getKeyStore();
				keyStorePath = gclibDllPath;
			} catch (KeyStoreException | ProviderException e) {
				throw new SmartCardException("Erreur de lecture de la carte (" + gclibDllPath
						+ (isOldMiddlewarePath ? ", ancien middleware" : "") + ") : " + e.getMessage(), e);
			}
		}
		return keyStore;
	}

	/**
	 * Demande du code PIN
	 */
	private static class PinCallbackHandler implements CallbackHandler {
		@Override
		public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
			for (Callback callback : callbacks) {
				if (!(callback instanceof PasswordCallback)) {
					throw new UnsupportedCallbackException(callback);
				}
				PasswordCallback pc = (PasswordCallback) callback;
				Console console = System.console();
				if (console != null) {
					pc.setPassword(console.readPassword("%s ", pc.getPrompt()));
				} else {
					System.out.println(pc.getPrompt());
					String pin = new BufferedReader(new InputStreamReader(System.in)).readLine();
					if (pin == null) {
						throw new IOException("Code PIN non saisi");
					}
					pc.setPassword(pin.toCharArray());
				}
			}
		}
	}
}
