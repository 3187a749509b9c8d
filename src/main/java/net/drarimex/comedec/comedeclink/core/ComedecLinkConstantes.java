package net.drarimex.comedec.comedeclink.core;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Définit les constantes utilisées par la classe ComedecLink.
 * 
 **/
public class ComedecLinkConstantes {
	// Codes d'erreur
	/** Indique que le traitement est terminé avec succès */
	public static final int FIN_TRAITEMENT_OK = 0;
	/** Mauvais paramètres passés à la ligne de commande */
	public static final int ERREUR_LIGNE_DE_COMMANDE = 1;
	/** Problème lors de la préparation du rapport d'execution */
	public static final int ERREUR_PREPARATION_COMPTE_RENDU = 2;
	/** Problème lors de la préparation de l'analyseur du fichier XML d'ordres */
	public static final int ERREUR_PREPARATION_ANALYSEUR_FICHIER_XML_ORDRES = 3;
	/** Problème de format de l'url du fichier XML d'ordres */
	public static final int ERREUR_URL_FICHIER_XML_ORDRES = 4;
	/** Problème lors du chargement du fichier XML d'ordres */
	public static final int ERREUR_CHARGEMENT_FICHIER_XML_ORDRES = 5;
	/** Problème de connexion entre ComedecLink et la plate-forme */
	public static final int ERREUR_CONNEXION_PLATEFORME = 6;
	/** Problème de lecture de carte */
	public static final int ERREUR_LECTURE_CARTE = 7;
	/** Problème lors de la création ou de l'envoi du compte-rendu d'exécution */
	public static final int ERREUR_COMPTE_RENDU = 8;
	/** Erreur à l'initilisation de l'API pour le traitement des instructions */
	public static final int ERREUR_INITIALISATION = 9;
	
	// Variable pour le singleton
	private static ComedecLinkConstantes instance = null;
	
	// Ressource du fichier .properties
	private static ResourceBundle resourceBundle = null;
	
	/**
	 * Permet de récupérer l'instance de la classe
	 * 
	 * @return L'instance de la classe
	 */
	public static synchronized ComedecLinkConstantes getInstance() {
		// Creation happens under the class lock, so concurrent first calls share one instance and
		// one bundle lookup.
		if (instance == null) {
			     	instance = new ComedecLinkConstantes();
                    // The ComedecLinkCore bundle is looked up on the classpath only once, on the
                    // first call.
                    resourceBundle = ResourceBundle.getBundle("ComedecLinkCore");
        }
		return instance;
	}
	
	/**
	 * Permet de récupérer la valeur d'un paramètre de configuration.
	 * 
	 * @param key la clé du paramètre
	 * @return La valeur du paramètre
	 */
	public String getProperty(String key) {
		// The lookup reads the bundle loaded by getInstance, so this works only after that call
		// has succeeded.
		String strReturn = null;
		
		try {
			strReturn = resourceBundle.getString(key);
		} catch (MissingResourceException mre) {
			// A missing key never yields null: "APPLICATION" comes back as "!APPLICATION!".
			// Boolean.parseBoolean on such a value gives false.
			strReturn = '!'+key+'!';
		}
		
		return strReturn;
	}
}
