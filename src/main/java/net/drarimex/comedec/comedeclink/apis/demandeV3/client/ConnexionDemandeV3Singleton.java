package net.drarimex.comedec.comedeclink.apis.demandeV3.client;

import net.drarimex.comedec.comedeclink.apis.commons.ConnexionPlateforme;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3;

/**
 * Connexion au service demande V3 de la plate-forme
 */
public class ConnexionDemandeV3Singleton extends ConnexionPlateforme<DemandeV3> {
	private static ConnexionDemandeV3Singleton instance = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ConnexionDemandeV3Singleton getInstance() {
		if (instance == null) {
			instance = new ConnexionDemandeV3Singleton();
		}
		return instance;
	}

	private ConnexionDemandeV3Singleton() {
		super(DemandeV3.class);
	}
}
