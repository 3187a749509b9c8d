package net.drarimex.comedec.comedeclink.apis.demandeV2_1;

import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;

/**
 * Service demande V2.1 de la plate-forme : envoi des demandes et récupération des réponses des mairies
 */
@WebService(targetNamespace = "http://demandeV2_1.apis.comedeclink.comedec.drarimex.net/")
public interface DemandeV21 {

	/**
	 * Envoie une demande à la plate-forme
	 *
	 * @param demande le contenu de la demande
	 * @return l'identifiant de la demande
	 */
	@WebResult(name = "idDemande")
	String envoyerDemande(@WebParam(name = "demande") byte[] demande);

	/**
	 * Récupère la réponse de la mairie à une demande
	 *
	 * @param idDemande l'identifiant de la demande
	 * @return le contenu de la réponse (faute SOAP s'il n'y en a pas encore)
	 */
	@WebResult(name = "reponse")
	byte[] recupererReponse(@WebParam(name = "idDemande") String idDemande);
}
