package net.drarimex.comedec.comedeclink.apis.demandeV2.interfaces;

import net.drarimex.comedec.comedeclink.apis.demandeV2.client.ConnexionDemandeV2Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction RecupererReponse de l'API demandeV2 : écrit la réponse à la demande (String idDemande) dans le répertoire de sortie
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
		return InstructionsApi.recupererReponse(args, ConnexionDemandeV2Singleton.getInstance().getPort()::recupererReponse);
	}
}
