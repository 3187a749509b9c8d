package net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.client;

import java.security.GeneralSecurityException;

import javax.net.ssl.TrustManagerFactory;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.CommunesPortType;

/**
 * Connexion au service d'interrogation des villes V1 de la plate-forme : authentification du
 * serveur seule, par le magasin de confiance du fichier d'ordres
 */
public class ConnexionInterrogationVillesV1Singleton extends ConnexionPlateforme<CommunesPortType> {
	private static ConnexionInterrogationVillesV1Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionInterrogationVillesV1Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionInterrogationVillesV1Singleton();
		}
		return instance;
	}

	private ConnexionInterrogationVillesV1Singleton() {
		super(CommunesPortType.class);
	}

	/**
	 * Connexion au service
	 *
	 * @param url l'adresse du service
	 * @param trustStore le chemin du magasin de confiance
	 * @param trustStoreType le type du magasin de confiance
	 * @param trustStorePassword le mot de passe du magasin de confiance
	 * @param disableCnCheck true pour ne pas vérifier le nom d'hôte du serveur
	 * @throws ConnexionException si le magasin de confiance ne peut être chargé
	 */
	public void connexion(String url, String trustStore, String trustStoreType, String trustStorePassword,
			boolean disableCnCheck) throws ConnexionException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(charger(trustStore, trustStoreType, trustStorePassword.toCharArray()));
			connecter(url, null, tmf.getTrustManagers(), disableCnCheck);
		} catch (GeneralSecurityException e) {
			throw new ConnexionException("Erreur de préparation de la confiance : " + e.getMessage(), e);
		}
	}
}
