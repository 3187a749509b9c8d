package net.drarimex.comedec.comedeclink.apis.commons;

/**
 * Retour d'une instruction, rendu par la classe d'interface de l'API
 */
public class Retour {
	private final String nom;
	private final String type;
	private final Object valeur;

	/**
	 * Constructeur
	 *
	 * @param nom le nom du retour
	 * @param type le type du retour : String ou File (nom du fichier dans le répertoire de sortie)
	 * @param valeur la valeur du retour
	 */
	public Retour(String nom, String type, Object valeur) {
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

	public Object getValeur() {
		return valeur;
	}

	@Override
	public String toString() {
		return nom + " (" + type + ") : " + valeur;
	}
}
