// Remplaçant de la plate-forme, pour les tests et les essais.
package net.drarimex.comedec.comedeclink.bouchon;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Dépôt en mémoire des demandes et de leurs réponses, commun à toutes les versions des services
 */
final class DepotDemandes {

	/** Une demande et sa réponse (null tant qu'il n'y en a pas) */
	private static final class Demande {
		private final byte[] contenu;
		private byte[] reponse;

		private Demande(byte[] contenu) {
			this.contenu = contenu;
		}
	}

	private final Map<String, Demande> demandes = new LinkedHashMap<>();

	/**
	 * Garde une demande
	 *
	 * @param contenu le contenu de la demande
	 * @return le nouvel identifiant de la demande
	 */
	synchronized String ajouter(byte[] contenu) {
		String idDemande = UUID.randomUUID().toString();
		demandes.put(idDemande, new Demande(copie(contenu)));
		return idDemande;
	}

	/**
	 * Liste les demandes sans réponse, dans l'ordre d'arrivée
	 *
	 * @return les identifiants des demandes
	 */
	synchronized List<String> listerSansReponse() {
		List<String> ids = new ArrayList<>();
		demandes.forEach((id, demande) -> {
			if (demande.reponse == null) {
				ids.add(id);
			}
		});
		return ids;
	}

	/**
	 * Donne le contenu d'une demande
	 *
	 * @param idDemande l'identifiant de la demande
	 * @return le contenu de la demande
	 */
	synchronized byte[] demande(String idDemande) {
		return copie(trouver(idDemande).contenu);
	}

	/**
	 * Enregistre la réponse à une demande
	 *
	 * @param idDemande l'identifiant de la demande
	 * @param reponse le contenu de la réponse
	 */
	synchronized void repondre(String idDemande, byte[] reponse) {
		Demande demande = trouver(idDemande);
		if (demande.reponse != null) {
			throw new IllegalStateException("La demande " + idDemande + " a déjà reçu une réponse");
		}
		demande.reponse = copie(reponse);
	}

	/**
	 * Donne la réponse à une demande
	 *
	 * @param idDemande l'identifiant de la demande
	 * @return le contenu de la réponse
	 */
	synchronized byte[] reponse(String idDemande) {
		Demande demande = trouver(idDemande);
		if (demande.reponse == null) {
			throw new IllegalStateException("La demande " + idDemande + " n'a pas encore de réponse");
		}
		return copie(demande.reponse);
	}

	private Demande trouver(String idDemande) {
		Demande demande = idDemande == null ? null : demandes.get(idDemande);
		if (demande == null) {
			throw new IllegalArgumentException("Demande inconnue : " + idDemande);
		}
		return demande;
	}

	private static byte[] copie(byte[] contenu) {
		return contenu == null ? new byte[0] : contenu.clone();
	}
}
