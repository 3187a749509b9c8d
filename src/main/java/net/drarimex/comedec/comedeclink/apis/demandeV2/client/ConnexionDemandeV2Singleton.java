package net.drarimex.comedec.comedeclink.apis.demandeV2.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.comedec.comedeclink.apis.demandeV2.DemandeV2;

/**
 * Connexion au service demande V2 de la plate-forme
 */
public class ConnexionDemandeV2Singleton extends ConnexionPlateforme<DemandeV2> {
	private static ConnexionDemandeV2Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionDemandeV2Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionDemandeV2Singleton();
		}
		return instance;
	}

	private ConnexionDemandeV2Singleton() {
		super(DemandeV2.class);
	}
}
