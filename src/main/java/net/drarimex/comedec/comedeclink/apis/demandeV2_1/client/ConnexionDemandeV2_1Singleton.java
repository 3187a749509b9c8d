package net.drarimex.comedec.comedeclink.apis.demandeV2_1.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.comedec.comedeclink.apis.demandeV2_1.DemandeV21;

/**
 * Connexion au service demande V2.1 de la plate-forme
 */
public class ConnexionDemandeV2_1Singleton extends ConnexionPlateforme<DemandeV21> {
	private static ConnexionDemandeV2_1Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionDemandeV2_1Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionDemandeV2_1Singleton();
		}
		return instance;
	}

	private ConnexionDemandeV2_1Singleton() {
		super(DemandeV21.class);
	}
}
