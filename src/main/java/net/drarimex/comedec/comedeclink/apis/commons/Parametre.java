package net.drarimex.comedec.comedeclink.apis.commons;

/**
 * Paramètre d'une instruction, transmis à la classe d'interface de l'API
 */
public class Parametre {
	private final String nom;
	private final String type;
	private final String valeur;

	/**
	 * Constructeur
	 *
	 * @param nom le nom du paramètre
	 * @param type le type du paramètre : String, Integer ou File
	 * @param valeur la valeur du paramètre (pour un File, le nom du fichier dans le répertoire d'entrée)
	 */
	public Parametre(String nom, String type, String valeur) {
		this.nom = nom;
		this.type = type;
		this.valeur = valeur;
	}

	public String getNom() {
		return nom;
	}

	public String getType() {
		return type;
	}

	public String getValeur() {
		return valeur;
	}
}
