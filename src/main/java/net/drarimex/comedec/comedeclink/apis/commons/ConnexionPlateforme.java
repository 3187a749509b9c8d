package net.drarimex.comedec.comedeclink.apis.commons;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import org.apache.cxf.configuration.jsse.TLSClientParameters;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.jaxws.JaxWsProxyFactoryBean;
import org.apache.cxf.transport.http.HTTPConduit;

import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.smartcard.SmartCardException;
import net.drarimex.comedec.comedeclink.smartcard.SmartCardSingleton;

/**
 * Connexion à un service de la plate-forme en HTTPS : client CXF du port du service. Le serveur est
 * reconnu par le magasin de confiance de la JVM (javax.net.ssl.trustStore) sauf si des
 * gestionnaires de confiance sont donnés ; les propriétés système de proxy sont prises en compte à
 * chaque connexion.
 *
 * @param <T> le port du service
 */
public abstract class ConnexionPlateforme<T> {

	/** Le type du port */
	private final Class<T> portType;

	/** Le port de la dernière connexion */
	private T port = null;

	protected ConnexionPlateforme(Class<T> portType) {
		this.portType = portType;
	}

	/**
	 * Connexion avec authentification par la clé de la carte
	 *
	 * @param url l'adresse du service
	 * @throws ConnexionException si les clés de la carte ne peuvent être obtenues
	 */
	public void connexionCarte(String url) throws ConnexionException {
		try {
			connecter(url, keyManagers(SmartCardSingleton.getInstance().getKeyStore(), null), null, false);
		} catch (SmartCardException e) {
			throw new ConnexionException("Erreur d'acc\u00e8s aux cl\u00e9s de la carte : " + e.getMessage(), e);
		}
	}

	/**
	 * Connexion avec authentification par la clé d'un magasin de clés logiciel
	 *
	 * @param url l'adresse du service
	 * @param keyStore le chemin du magasin de clés
	 * @param keyStorePassword le mot de passe du magasin
	 * @param keyStoreType le type du magasin (PKCS12, JKS)
	 * @throws ConnexionException si le magasin ne peut être chargé
	 */
	public void connexionLogiciel(String url, String keyStore, String keyStorePassword, String keyStoreType)
			throws ConnexionException {
		char[] password = keyStorePassword.toCharArray();
		connecter(url, keyManagers(charger(keyStore, keyStoreType, password), password), null, false);
	}

	/**
	 * Donne le port de la dernière connexion
	 *
	 * @return le port
	 */
	public T getPort() {
		return port;
	}

	/**
	 * Crée le client du service
	 *
	 * @param url l'adresse du service
	 * @param keyManagers les clés du client, null sans authentification du client
	 * @param trustManagers la confiance dans le serveur, null pour celle de la JVM
	 * @param disableCnCheck true pour ne pas vérifier le nom d'hôte du serveur
	 */
	protected void connecter(String url, KeyManager[] keyManagers, TrustManager[] trustManagers, boolean disableCnCheck) {
		JaxWsProxyFactoryBean factory = new JaxWsProxyFactoryBean();
		factory.setServiceClass(portType);
		factory.setAddress(url);
		T client = portType.cast(factory.create());
		TLSClientParameters tls = new TLSClientParameters();
		tls.setKeyManagers(keyManagers);
		tls.setTrustManagers(trustManagers);
		tls.setDisableCNCheck(disableCnCheck);
		((HTTPConduit) ClientProxy.getClient(client).getConduit()).setTlsClientParameters(tls);
		port = client;
	}

	/**
	 * Charge un magasin de clés ou de confiance
	 *
	 * @param path le chemin du magasin
	 * @param type le type du magasin
	 * @param password le mot de passe du magasin
	 * @return le magasin
	 * @throws ConnexionException si le magasin ne peut être chargé
	 */
	protected static KeyStore charger(String path, String type, char[] password) throws ConnexionException {
		try (InputStream in = new FileInputStream(path)) {
			KeyStore store = KeyStore.getInstance(type);
			store.load(in, password);
			return store;
		} catch (IOException | GeneralSecurityException e) {
			throw new ConnexionException("Erreur de chargement du magasin " + path + " : " + e.getMessage(), e);
		}
	}

	private static KeyManager[] keyManagers(KeyStore keyStore, char[] password) throws ConnexionException {
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			return kmf.getKeyManagers();
		} catch (GeneralSecurityException e) {
			throw new ConnexionException("Erreur d'acc\u00e8s aux cl\u00e9s : " + e.getMessage(), e);
		}
	}
}
