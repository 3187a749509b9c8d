package net.drarimex.comedec.comedeclink.apis.reponseV1.interfaces;

import net.drarimex.comedec.comedeclink.apis.reponseV1.client.ConnexionReponseV1Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction RecupererDemandes de l'API reponseV1 : écrit chaque demande sans réponse dans le répertoire de sortie
 */
public class RecupererDemandes {

	private RecupererDemandes() {
	}

	/**
	 * Exécute l'instruction
	 *
	 * @param args paramètres, répertoire d'entrée, répertoire de sortie, id des ordres, id de l'instruction
	 * @return le nom du fichier de chaque demande
	 * @throws Exception en cas d'erreur, faute de la plate-forme comprise
	 */
	public static Retour[] execute(Object[] args) throws Exception {
		return InstructionsApi.recupererDemandes(args, ConnexionReponseV1Singleton.getInstance().getPort()::listerDemandes,
				ConnexionReponseV1Singleton.getInstance().getPort()::recupererDemande);
	}
}
