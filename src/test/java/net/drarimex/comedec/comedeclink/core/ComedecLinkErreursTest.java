/*
 * Checks the exit codes ComedecLink returns when the command line or the orders file is at fault.
 * It starts ComedecLink both as a child JVM on the test classpath and through direct calls to
 * runComedecLink with a file or with bytes. Orders files are built with FichierOrdres inside a
 * JUnit temporary directory.
 */
package net.drarimex.comedec.comedeclink.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Codes de sortie de ComedecLink quand la ligne de commande ou le fichier d'ordres est en défaut
 */
class ComedecLinkErreursTest {

	/**
	 * JUnit injects a fresh temporary directory for each test, and the FichierOrdres subfolders
	 * are created under it.
	 */
	@TempDir
	File dossier;

	/** Lance ComedecLink en ligne de commande et rend son code de sortie */
	private static int ligneDeCommande(String... args) throws Exception {
		// The child process reuses the running JVM's java binary and classpath, so ComedecLink
		// runs as its own main class with the same classes as the test.
		List<String> commande = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ComedecLink.class.getName()));
		commande.addAll(List.of(args));
		// inheritIO sends the child's output to the test console, and waitFor blocks until the
		// child ends and returns its exit code.
		return new ProcessBuilder(commande).inheritIO().start().waitFor();
	}

	@Test
	void ligneDeCommande_sansArgument_urlInvalide_fichierAbsent() throws Exception {
		// Three command-line failures are checked in turn: no argument, an argument that is not a
		// URL, and a file URL whose file was never written.
		assertEquals(ComedecLinkConstantes.ERREUR_LIGNE_DE_COMMANDE, ligneDeCommande());
		assertEquals(ComedecLinkConstantes.ERREUR_URL_FICHIER_XML_ORDRES, ligneDeCommande("not-a-url"));
		assertEquals(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES,
				ligneDeCommande(new File(dossier, "absent.xml").toURI().toString()));
	}

	@Test
	void fichierOrdres_nonConforme_ou_apiInconnue() throws Exception {
		File f = new File(dossier, "invalide.xml");
		// These orders lack the version, url, directories and instructions that FichierOrdres.xml
		// always writes, so loading is expected to fail.
		Files.writeString(f.toPath(), "<orders id=\"x\"><API name=\"demande\"/></orders>");
		assertEquals(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES, ComedecLink.getInstance().runComedecLink(f));

		FichierOrdres ordres = new FichierOrdres(dossier).instruction("EnvoyerDemande", "demande", "File", "d.xml");
		// An unknown API version (9) with an empty connection block must fail at loading, like the
		// malformed file.
		File api9 = ordres.ecrire("api9", "demande", "9", "https://localhost:1/demandeV9", "");
		assertEquals(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES, ComedecLink.getInstance().runComedecLink(api9));
	}

	@Test
	void magasinDeClesAbsent_puis_repertoireDuRapportInvalide() throws Exception {
		// The key store path names a file that is never created, so the run must stop with the
		// platform-connection code, while one log file must still appear in logs.
		FichierOrdres ordres = new FichierOrdres(dossier).instruction("Inconnue");
		File absent = ordres.ecrire("absent", "demande", "3", "https://localhost:1/demandeV3",
				FichierOrdres.logiciel(new File(dossier, "absent.p12").getPath()));
		assertEquals(ComedecLinkConstantes.ERREUR_CONNEXION_PLATEFORME, ComedecLink.getInstance().runComedecLink(absent));
		assertEquals(1, ordres.logs.listFiles().length);

		// xml is used instead of ecrire so the report directory can be the non-URL text "pas une
		// url", and passing those bytes must give the report error code.
		String xml = ordres.xml("rapport", "demande", "3", "https://localhost:1/demandeV3",
				FichierOrdres.logiciel(FichierOrdres.CERTS + "/client.p12"), "pas une url");
		assertEquals(ComedecLinkConstantes.ERREUR_COMPTE_RENDU, ComedecLink.getInstance().runComedecLink(xml.getBytes()));
	}
}
