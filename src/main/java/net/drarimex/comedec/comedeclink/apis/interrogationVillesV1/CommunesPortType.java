package net.drarimex.comedec.comedeclink.apis.interrogationVillesV1;

import java.util.List;

import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;

/**
 * Service d'interrogation des villes V1 de la plate-forme
 */
@WebService(targetNamespace = "http://interrogationVillesV1.apis.comedeclink.comedec.drarimex.net/")
public interface CommunesPortType {

	/**
	 * Recherche les communes dont le nom contient le texte donné, sans tenir compte de la casse
	 *
	 * @param nom le texte cherché
	 * @return le code INSEE suivi du nom de chaque commune trouvée
	 */
	@WebResult(name = "commune")
	List<String> rechercherCommunes(@WebParam(name = "nom") String nom);
}
