package net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces;

import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction RecupererReponse de l'API demandeV3 : écrit la réponse à la demande (String idDemande) dans le répertoire de sortie
 */
public class RecupererReponse {

	private RecupererReponse() {
	}

	/**
	 * Exécute l'instruction
	 *
	 * @param args paramètres, répertoire d'entrée, répertoire de sortie, id des ordres, id de l'instruction
	 * @return le nom du fichier de la réponse
	 * @throws Exception en cas d'erreur, faute de la plate-forme comprise
	 */
	public static Retour[] execute(Object[] args) throws Exception {
		return InstructionsApi.recupererReponse(args, ConnexionDemandeV3Singleton.getInstance().getPort()::recupererReponse);
	}
}
