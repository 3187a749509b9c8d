package net.drarimex.comedec.comedeclink.apis.reponseV2.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.comedec.comedeclink.apis.reponseV2.ReponseV2;

/**
 * Connexion au service reponse V2 de la plate-forme
 */
public class ConnexionReponseV2Singleton extends ConnexionPlateforme<ReponseV2> {
	private static ConnexionReponseV2Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionReponseV2Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionReponseV2Singleton();
		}
		return instance;
	}

	private ConnexionReponseV2Singleton() {
		super(ReponseV2.class);
	}
}
