// Remplaçant de la plate-forme, pour les tests et les essais.
package net.drarimex.comedec.comedeclink.bouchon;

import net.drarimex.comedec.comedeclink.apis.demandeV2.DemandeV2;
import net.drarimex.comedec.comedeclink.apis.demandeV2_1.DemandeV21;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3;

/**
 * Services demande (V2, V2.1 et V3) de la plate-forme de remplacement
 */
final class ServiceDemande implements DemandeV2, DemandeV21, DemandeV3 {

	private final DepotDemandes depot;

	ServiceDemande(DepotDemandes depot) {
		this.depot = depot;
	}

	@Override
	public String envoyerDemande(byte[] demande) {
		return depot.ajouter(demande);
	}

	@Override
	public byte[] recupererReponse(String idDemande) {
		return depot.reponse(idDemande);
	}
}
