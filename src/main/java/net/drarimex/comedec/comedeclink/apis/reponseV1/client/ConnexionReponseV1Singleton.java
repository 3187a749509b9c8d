package net.drarimex.comedec.comedeclink.apis.reponseV1.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.comedec.comedeclink.apis.reponseV1.Reponse;

/**
 * Connexion au service reponse V1 de la plate-forme
 */
public class ConnexionReponseV1Singleton extends ConnexionPlateforme<Reponse> {
	private static ConnexionReponseV1Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionReponseV1Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionReponseV1Singleton();
		}
		return instance;
	}

	private ConnexionReponseV1Singleton() {
		super(Reponse.class);
	}
}
