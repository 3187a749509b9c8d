package net.drarimex.comedec.comedeclink.apis.demandeV2_1.interfaces;

import net.drarimex.comedec.comedeclink.apis.demandeV2_1.client.ConnexionDemandeV2_1Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction EnvoyerDemande de l'API demandeV2_1 : envoie la demande du fichier donné (File demande)
 */
public class EnvoyerDemande {

	private EnvoyerDemande() {
	}

	/**
	 * Exécute l'instruction
	 *
	 * @param args paramètres, répertoire d'entrée, répertoire de sortie, id des ordres, id de l'instruction
	 * @return l'identifiant de la demande
	 * @throws Exception en cas d'erreur, faute de la plate-forme comprise
	 */
	public static Retour[] execute(Object[] args) throws Exception {
		return InstructionsApi.envoyerDemande(args, ConnexionDemandeV2_1Singleton.getInstance().getPort()::envoyerDemande);
	}
}
