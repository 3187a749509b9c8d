package net.drarimex.comedec.comedeclink.apis.demandeV2_1.interfaces;

import net.drarimex.comedec.comedeclink.apis.commons.Retour;

/** Méthode d'essai dont execute ne rend aucun retour */
public class RetourNul {
	public static Retour[] execute(Object[] args) {
		return null;
	}
}
