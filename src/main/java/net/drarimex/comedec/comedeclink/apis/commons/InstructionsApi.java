package net.drarimex.comedec.comedeclink.apis.commons;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Ce que font les classes d'interface des API, quelle que soit leur version. Les arguments de
 * execute sont : les paramètres dans l'ordre déclaré, le répertoire d'entrée, le répertoire de
 * sortie, l'identifiant des ordres et celui de l'instruction. Les fautes de la plate-forme
 * remontent telles quelles.
 */
public final class InstructionsApi {

	private InstructionsApi() {
	}

	/**
	 * Envoie la demande du fichier donné en premier paramètre
	 *
	 * @param args les arguments de execute
	 * @param envoyerDemande l'opération envoyerDemande du port
	 * @return l'identifiant de la demande
	 * @throws IOException si le fichier de la demande ne peut être lu
	 */
	public static Retour[] envoyerDemande(Object[] args, Function<byte[], String> envoyerDemande) throws IOException {
		return new Retour[] { new Retour("idDemande", "String", envoyerDemande.apply(lireFichier(args, 0))) };
	}

	/**
	 * Écrit dans le répertoire de sortie la réponse à la demande donnée en premier paramètre
	 *
	 * @param args les arguments de execute
	 * @param recupererReponse l'opération recupererReponse du port
	 * @return le nom du fichier de la réponse
	 * @throws IOException si le fichier ne peut être écrit
	 */
	public static Retour[] recupererReponse(Object[] args, Function<String, byte[]> recupererReponse) throws IOException {
		String idDemande = valeur(args, 0);
		String nom = "reponse_" + idDemande + ".xml";
		ecrireFichier(args, nom, recupererReponse.apply(idDemande));
		return new Retour[] { new Retour("reponse", "File", nom) };
	}

	/**
	 * Écrit dans le répertoire de sortie chaque demande sans réponse, dans un fichier nommé d'après
	 * son identifiant
	 *
	 * @param args les arguments de execute
	 * @param listerDemandes l'opération listerDemandes du port
	 * @param recupererDemande l'opération recupererDemande du port
	 * @return le nom du fichier de chaque demande
	 * @throws IOException si un fichier ne peut être écrit
	 */
	public static Retour[] recupererDemandes(Object[] args, Supplier<List<String>> listerDemandes,
			Function<String, byte[]> recupererDemande) throws IOException {
		List<Retour> retours = new ArrayList<>();
		// Une liste vide arrive nulle par SOAP
		List<String> idDemandes = listerDemandes.get();
		for (String idDemande : idDemandes != null ? idDemandes : List.<String>of()) {
			String nom = idDemande + ".xml";
			ecrireFichier(args, nom, recupererDemande.apply(idDemande));
			retours.add(new Retour("demande", "File", nom));
		}
		return retours.toArray(new Retour[0]);
	}

	/**
	 * Envoie la réponse (fichier, deuxième paramètre) à la demande donnée en premier paramètre
	 *
	 * @param args les arguments de execute
	 * @param envoyerReponse l'opération envoyerReponse du port
	 * @return l'identifiant de la demande
	 * @throws IOException si le fichier de la réponse ne peut être lu
	 */
	public static Retour[] envoyerReponse(Object[] args, BiConsumer<String, byte[]> envoyerReponse) throws IOException {
		String idDemande = valeur(args, 0);
		envoyerReponse.accept(idDemande, lireFichier(args, 1));
		return new Retour[] { new Retour("idDemande", "String", idDemande) };
	}

	private static String valeur(Object[] args, int index) {
		return ((Parametre[]) args[0])[index].getValeur();
	}

	private static byte[] lireFichier(Object[] args, int index) throws IOException {
		return Files.readAllBytes(new File((String) args[1], valeur(args, index)).toPath());
	}

	private static void ecrireFichier(Object[] args, String nom, byte[] contenu) throws IOException {
		Files.write(new File((String) args[2], nom).toPath(), contenu);
	}
}
