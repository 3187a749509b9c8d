// Remplaçant de la plate-forme, pour les tests et les essais.
package net.drarimex.comedec.comedeclink.bouchon;

import java.util.List;

import net.drarimex.comedec.comedeclink.apis.reponseV1.Reponse;
import net.drarimex.comedec.comedeclink.apis.reponseV2.ReponseV2;
import net.drarimex.tes.comedec.pfr.reponse.ReponseV3;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4;

/**
 * Services reponse (V1 à V4) de la plate-forme de remplacement
 */
final class ServiceReponse implements Reponse, ReponseV2, ReponseV3, ReponseV4 {

	private final DepotDemandes depot;

	ServiceReponse(DepotDemandes depot) {
		this.depot = depot;
	}

	@Override
	public List<String> listerDemandes() {
		return depot.listerSansReponse();
	}

	@Override
	public byte[] recupererDemande(String idDemande) {
		return depot.demande(idDemande);
	}

	@Override
	public void envoyerReponse(String idDemande, byte[] reponse) {
		depot.repondre(idDemande, reponse);
	}
}
