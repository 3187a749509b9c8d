package net.drarimex.comedec.comedeclink.apis.reponseV2;

import java.util.List;

import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;

/**
 * Service reponse V2 de la plate-forme : lecture des demandes reçues et envoi des réponses
 */
@WebService(targetNamespace = "http://reponseV2.apis.comedeclink.comedec.drarimex.net/")
public interface ReponseV2 {

	/**
	 * Liste les demandes qui n'ont pas encore de réponse
	 *
	 * @return les identifiants des demandes
	 */
	@WebResult(name = "idDemande")
	List<String> listerDemandes();

	/**
	 * Récupère le contenu d'une demande
	 *
	 * @param idDemande l'identifiant de la demande
	 * @return le contenu de la demande
	 */
	@WebResult(name = "demande")
	byte[] recupererDemande(@WebParam(name = "idDemande") String idDemande);

	/**
	 * Envoie la réponse à une demande (faute SOAP si la demande est inconnue ou déjà traitée)
	 *
	 * @param idDemande l'identifiant de la demande
	 * @param reponse le contenu de la réponse
	 */
	void envoyerReponse(@WebParam(name = "idDemande") String idDemande, @WebParam(name = "reponse") byte[] reponse);
}
