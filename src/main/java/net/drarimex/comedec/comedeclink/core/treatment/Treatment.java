package net.drarimex.comedec.comedeclink.core.treatment;

import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.orders.CTInstruction;

/**
 * Runs a list of instructions against one API. methodLaunch calls a method on a class given by its
 * fully qualified name.
 */
public interface Treatment {

	/**
	 * Traitement des instructions
	 * 
	 * @param listeInstructions
	 */
	void treatment(List<CTInstruction> listeInstructions);

	/**
	 * Lance la methode
	 * 
	 * @param classe
	 * @param args
	 * @param nomMethode
	 * @return les retours
	 * @throws ApisInterfacesException
	 */
	Object methodLaunch(String classe, Object[] args, String nomMethode)
			throws ApisInterfacesException;

}
