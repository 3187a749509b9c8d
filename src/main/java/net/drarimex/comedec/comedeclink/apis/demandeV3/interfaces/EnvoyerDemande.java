package net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces;

import net.drarimex.comedec.comedeclink.apis.demandeV3.client.ConnexionDemandeV3Singleton;
import net.drarimex.comedec.comedeclink.apis.commons.InstructionsApi;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/**
 * Instruction EnvoyerDemande de l'API demandeV3 : envoie la demande du fichier donné (File demande)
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
		return InstructionsApi.envoyerDemande(args, ConnexionDemandeV3Singleton.getInstance().getPort()::envoyerDemande);
	}
}
