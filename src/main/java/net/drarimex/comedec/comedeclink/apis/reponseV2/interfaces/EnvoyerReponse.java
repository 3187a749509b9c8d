package net.drarimex.comedec.comedeclink.apis.reponseV2.interfaces;

import net.drarimex.comedec.comedeclink.apis.reponseV2.client.ConnexionReponseV2Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction EnvoyerReponse de l'API reponseV2 : envoie la réponse du fichier donné (String idDemande, File reponse)
 */
public class EnvoyerReponse {

	private EnvoyerReponse() {
	}

	/**
	 * Exécute l'instruction
	 *
	 * @param args paramètres, répertoire d'entrée, répertoire de sortie, id des ordres, id de l'instruction
	 * @return l'identifiant de la demande
	 * @throws Exception en cas d'erreur, faute de la plate-forme comprise
	 */
	public static Retour[] execute(Object[] args) throws Exception {
		return InstructionsApi.envoyerReponse(args, ConnexionReponseV2Singleton.getInstance().getPort()::envoyerReponse);
	}
}
