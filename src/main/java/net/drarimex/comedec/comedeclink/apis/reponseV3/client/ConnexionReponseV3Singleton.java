package net.drarimex.comedec.comedeclink.apis.reponseV3.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.tes.comedec.pfr.reponse.ReponseV3;

/**
 * Connexion au service reponse V3 de la plate-forme
 */
public class ConnexionReponseV3Singleton extends ConnexionPlateforme<ReponseV3> {
	private static ConnexionReponseV3Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionReponseV3Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionReponseV3Singleton();
		}
		return instance;
	}

	private ConnexionReponseV3Singleton() {
		super(ReponseV3.class);
	}
}
