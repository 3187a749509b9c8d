package net.drarimex.comedec.comedeclink.apis.reponseV4.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4;

/**
 * Connexion au service reponse V4 de la plate-forme
 */
public class ConnexionReponseV4Singleton extends ConnexionPlateforme<ReponseV4> {
	private static ConnexionReponseV4Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionReponseV4Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionReponseV4Singleton();
		}
		return instance;
	}

	private ConnexionReponseV4Singleton() {
		super(ReponseV4.class);
	}
}
