package net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.interfaces;

import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.client.ConnexionInterrogationVillesV1Singleton;

/**
 * Instruction RechercherCommunes de l'API interrogationVilles V1 : recherche les communes dont le
 * nom contient le texte donné (String nom)
 */
public class RechercherCommunes {

	private RechercherCommunes() {
	}

	/**
	 * Exécute l'instruction
	 *
	 * @param args paramètres, répertoire d'entrée, répertoire de sortie
	 * @return le code INSEE et le nom de chaque commune trouvée
	 * @throws Exception en cas d'erreur, faute de la plate-forme comprise
	 */
	public static Retour[] execute(Object[] args) throws Exception {
		String nom = ((Parametre[]) args[0])[0].getValeur();
		// Une liste vide arrive nulle par SOAP
		List<String> communes = ConnexionInterrogationVillesV1Singleton.getInstance().getPort().rechercherCommunes(nom);
		return (communes != null ? communes : List.<String>of()).stream()
				.map(commune -> new Retour("commune", "String", commune)).toArray(Retour[]::new);
	}
}
