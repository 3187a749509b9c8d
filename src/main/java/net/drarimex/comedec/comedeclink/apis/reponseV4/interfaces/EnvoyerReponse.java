package net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces;

import net.drarimex.comedec.comedeclink.apis.reponseV4.client.ConnexionReponseV4Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction EnvoyerReponse de l'API reponseV4 : envoie la réponse du fichier donné (String idDemande, File reponse)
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
		return InstructionsApi.envoyerReponse(args, ConnexionReponseV4Singleton.getInstance().getPort()::envoyerReponse);
	}
}
