package net.drarimex.comedec.comedeclink.apis.demandeV2_1.interfaces;

import net.drarimex.comedec.comedeclink.apis.demandeV2_1.client.ConnexionDemandeV2_1Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction RecupererReponse de l'API demandeV2_1 : écrit la réponse à la demande (String idDemande) dans le répertoire de sortie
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
		return InstructionsApi.recupererReponse(args, ConnexionDemandeV2_1Singleton.getInstance().getPort()::recupererReponse);
	}
}
