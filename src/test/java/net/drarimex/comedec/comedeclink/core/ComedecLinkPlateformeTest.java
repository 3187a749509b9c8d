package net.drarimex.comedec.comedeclink.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.w3c.dom.NodeList;

import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.client.ConnexionInterrogationVillesV1Singleton;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.interfaces.RechercherCommunes;
import net.drarimex.comedec.comedeclink.bouchon.PlateformeBouchon;

/**
 * Les instructions de chaque API, exécutées par ComedecLink contre la plate-forme de remplacement
 */
class ComedecLinkPlateformeTest {
	/**
	 * CLIENT is the software key store for mutual authentication. CONFIANCE is the connectionSSL
	 * block for the villes service, which trusts the test CA store and sends no client
	 * certificate.
	 */
	private static final String CLIENT = FichierOrdres.CERTS + "/client.p12";
	private static final String CONFIANCE = "<connectionSSL trustStore=\"" + FichierOrdres.CERTS
			+ "/truststore.p12\" trustStoreType=\"PKCS12\" trustStorePassword=\"changeit\"/>";

	/**
	 * Shared by all tests; demarrer starts it before the first test and arreter stops it after the
	 * last.
	 */
	private static PlateformeBouchon plateforme;
	private static int portMutuel;
	private static int portCommunes;

	@TempDir
	File dossier;

	@BeforeAll
	static void demarrer() throws Exception {
		// These JVM-wide trust store properties are set before the platform starts, so connections
		// that use the default JSSE settings accept the platform's test certificate.
		System.setProperty("javax.net.ssl.trustStore", FichierOrdres.CERTS + "/truststore.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
		portMutuel = portLibre();
		portCommunes = portLibre();
		plateforme = PlateformeBouchon.demarrer(portMutuel, portCommunes, new File(FichierOrdres.CERTS));
	}

	@AfterAll
	static void arreter() {
		plateforme.arreter();
	}

	/**
	 * Binding port 0 lets the system pick a free port. The socket is closed on return so the
	 * platform can bind that port.
	 */
	private static int portLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private static String url(String service) {
		return "https://localhost:" + portMutuel + "/" + service;
	}

	/**
	 * Files.writeString creates or truncates the file and returns its path, which is turned back
	 * into a File.
	 */
	private File fichier(File dir, String nom, String contenu) throws Exception {
		return Files.writeString(new File(dir, nom).toPath(), contenu).toFile();
	}

	/** Envoie les demandes données par l'API demande de cette version et rend les identifiants */
	private String[] envoyer(String version, String connexion, String... contenus) throws Exception {
		// Each call works under dossier/envoi<version>, so its logs and report are kept apart from
		// the other runs of the same test.
		FichierOrdres ordres = new FichierOrdres(new File(dossier, "envoi" + version));
		// Each content gets its own input file d0.xml, d1.xml and so on, plus one EnvoyerDemande
		// instruction, so report entry i matches contenus[i].
		for (int i = 0; i < contenus.length; i++) {
			fichier(ordres.entree, "d" + i + ".xml", contenus[i]);
			ordres.instruction("EnvoyerDemande", "demande", "File", "d" + i + ".xml");
		}
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(ordres.ecrire("envoi", "demande", version, url("demandeV" + version), connexion)));
		NodeList rapport = ordres.rapport("envoi");
		String[] ids = new String[contenus.length];
		for (int i = 0; i < contenus.length; i++) {
			// Every send must pass, and the first return value of each entry is taken as the
			// request identifier the platform assigned.
			assertEquals("0", FichierOrdres.attribut(rapport, i, "status"));
			ids[i] = FichierOrdres.retour(rapport, i);
		}
		return ids;
	}

	@Test
	void demandeV3_envoieDeuxDemandes_deposeRapportEtLogs() throws Exception {
		String[] ids = envoyer("3", FichierOrdres.logiciel(CLIENT), "<demande>a</demande>", "<demande>b</demande>");
		assertEquals(2, ids.length);
		assertTrue(!ids[0].isEmpty() && !ids[0].equals(ids[1]));
		File logs = new File(dossier, "envoi3/logs");
		// One log file is expected for the run, and it must mention the executed method.
		assertEquals(1, logs.listFiles().length);
		assertTrue(Files.readString(logs.listFiles()[0].toPath()).contains("EnvoyerDemande"));
	}

	/** Envoi par une version de demande, réponse par une version de reponse, lecture de la réponse */
	@ParameterizedTest
	@CsvSource({ "2, 1", "2_1, 2", "3, 3", "3, 4" })
	void demandeEtReponse_allerRetour(String demande, String reponse) throws Exception {
		// Each CSV row pairs a demande version with a reponse version. The request body carries
		// the reponse version so the saved copy can be compared.
		String id = envoyer(demande, FichierOrdres.logiciel(CLIENT), "<demande>" + reponse + "</demande>")[0];

		// In one run, RecupererDemandes must save the unanswered requests into sortie as <id>.xml,
		// and EnvoyerReponse answers id with r.xml. Because the store is shared across tests,
		// other requests may be saved too, so only this id's file and the answer's entry (index 1)
		// are checked.
		FichierOrdres recues = new FichierOrdres(new File(dossier, "recues"));
		fichier(recues.entree, "r.xml", "<reponse>" + reponse + "</reponse>");
		recues.instruction("RecupererDemandes").instruction("EnvoyerReponse", "idDemande", "String", id, "reponse", "File", "r.xml");
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(recues.ecrire("recues", "reponse", reponse, url("reponseV" + reponse), FichierOrdres.logiciel(CLIENT))));
		assertEquals("<demande>" + reponse + "</demande>", Files.readString(new File(recues.sortie, id + ".xml").toPath()));
		NodeList rapport = recues.rapport("recues");
		assertEquals("0", FichierOrdres.attribut(rapport, 1, "status"));

		// A third run reads the answer through the demande API of the sending version. Its return
		// value is a file path, and that file must hold the answer body.
		FichierOrdres lecture = new FichierOrdres(new File(dossier, "lecture"));
		lecture.instruction("RecupererReponse", "idDemande", "String", id);
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(lecture.ecrire("lecture", "demande", demande, url("demandeV" + demande), FichierOrdres.logiciel(CLIENT))));
		assertEquals("<reponse>" + reponse + "</reponse>", Files.readString(new File(FichierOrdres.retour(lecture.rapport("lecture"), 0)).toPath()));
	}

	@Test
	void fautesDeLaPlateforme_etMethodeInconnue_donnentStatutMoinsUn() throws Exception {
		// The three instructions run in order: an unknown method, an answer lookup for an id never
		// sent, and a valid send. The run still ends OK, and each failure is recorded while the
		// next instruction still runs.
		FichierOrdres ordres = new FichierOrdres(dossier);
		fichier(ordres.entree, "d.xml", "<demande/>");
		ordres.instruction("Inconnue").instruction("RecupererReponse", "idDemande", "String", "inexistante")
				.instruction("EnvoyerDemande", "demande", "File", "d.xml");
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(ordres.ecrire("fautes", "demande", "3", url("demandeV3"), FichierOrdres.logiciel(CLIENT))));
		NodeList rapport = ordres.rapport("fautes");
		// The unknown method's label starts with "ApisInterfacesException : ", and the platform
		// fault's label must contain the unknown id.
		assertEquals("-1", FichierOrdres.attribut(rapport, 0, "status"));
		assertTrue(FichierOrdres.attribut(rapport, 0, "statusLabel").startsWith("ApisInterfacesException : "));
		assertEquals("-1", FichierOrdres.attribut(rapport, 1, "status"));
		assertTrue(FichierOrdres.attribut(rapport, 1, "statusLabel").contains("inexistante"));
		assertEquals("0", FichierOrdres.attribut(rapport, 2, "status"));
	}

	/** Un execute qui ne rend rien, puis une méthode inconnue : chacune échoue seule et figure au compte rendu */
	@ParameterizedTest
	@CsvSource({ "demande, 2", "demande, 2_1", "reponse, 2", "reponse, 3", "reponse, 4" })
	void retourNulEtMethodeInconnue_echouentSansArreterLesInstructions(String api, String version) throws Exception {
		// The CSV rows are the API versions that have a RetourNul class in the test sources, whose
		// execute returns null. Both instructions must be reported as failed, yet the run must
		// still end OK.
		FichierOrdres ordres = new FichierOrdres(dossier).instruction("RetourNul").instruction("Inconnue");
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(ordres.ecrire("echecs", api, version, url(api + "V" + version), FichierOrdres.logiciel(CLIENT))));
		NodeList rapport = ordres.rapport("echecs");
		// Exactly two report entries are expected, one per instruction.
		assertEquals(2, rapport.getLength());
		assertEquals("-1", FichierOrdres.attribut(rapport, 0, "status"));
		assertEquals("-1", FichierOrdres.attribut(rapport, 1, "status"));
		assertTrue(FichierOrdres.attribut(rapport, 1, "statusLabel").startsWith("ApisInterfacesException : "));
	}

	@Test
	void carte_codePinSurEntreeStandard() throws Exception {
		// With an empty connection block, no software key store is given and the test expects the
		// PIN to come from standard input. A fake input supplies "1234", and the original stream
		// is restored in finally so later tests read the real one.
		InputStream entree = System.in;
		System.setIn(new ByteArrayInputStream("1234\n".getBytes()));
		try {
			assertEquals(1, envoyer("3", "", "<demande>carte</demande>").length);
		} finally {
			System.setIn(entree);
		}
	}

	@Test
	void interrogationVilles_rechercheEtVerificationDuNomDHote() throws Exception {
		// The villes service matches names without regard to case, so the search for "SAINT" must
		// return an entry containing "saint" once lower-cased.
		FichierOrdres ordres = new FichierOrdres(dossier).instruction("RechercherCommunes", "nom", "String", "SAINT");
		String local = "https://localhost:" + portCommunes + "/interrogationVillesV1";
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(ordres.ecrire("villes", "interrogationVilles", "1", local, CONFIANCE)));
		NodeList rapport = ordres.rapport("villes");
		assertEquals("0", FichierOrdres.attribut(rapport, 0, "status"));
		assertTrue(FichierOrdres.retour(rapport, 0).toLowerCase().contains("saint"));
		// The new instruction is appended to the same builder, so this run has two entries and the
		// unknown method sits at index 1.
		ordres.instruction("Inconnue");
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(ordres.ecrire("inconnue", "interrogationVilles", "1", local, CONFIANCE)));
		assertEquals("-1", FichierOrdres.attribut(ordres.rapport("inconnue"), 1, "status"));

		// Through the IP address instead of localhost, the run still ends OK but its search must
		// fail, which the test name ties to host name checking.
		String ip = "https://127.0.0.1:" + portCommunes + "/interrogationVillesV1";
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(ordres.ecrire("ip", "interrogationVilles", "1", ip, CONFIANCE)));
		assertEquals("-1", FichierOrdres.attribut(ordres.rapport("ip"), 0, "status"));

		// Calls the client singleton and RechercherCommunes directly, with true as the last
		// connection argument. execute takes an Object array whose first slot holds the Parametre
		// array; the other four slots are null here. The search for "paris" must return exactly
		// one entry.
		ConnexionInterrogationVillesV1Singleton.getInstance().connexion(ip, FichierOrdres.CERTS + "/truststore.p12", "PKCS12", "changeit", true);
		Retour[] communes = RechercherCommunes.execute(new Object[] { new Parametre[] { new Parametre("nom", "String", "paris") }, null, null, null, null });
		assertEquals(1, communes.length);
	}

	@Test
	void proxy_lesAppelsPassentParLeProxy() throws Exception {
		// Counts the CONNECT tunnels the local proxy opens.
		AtomicInteger tunnels = new AtomicInteger();
		// Sans cela, le sélecteur de proxy de la JVM ne passe jamais par un proxy pour localhost
		System.setProperty("http.nonProxyHosts", "");
		// Closing the proxy socket at the end of try makes accept throw, which ends the proxy
		// thread's loop.
		try (ServerSocket proxy = new ServerSocket(0)) {
			Thread t = new Thread(() -> tunneliser(proxy, tunnels));
			t.setDaemon(true);
			t.start();
			// The proxy block is inserted just after the mutualAuthentification element by
			// replacing its closing "/>".
			String bloc = "<proxy host=\"localhost\" port=\"" + proxy.getLocalPort() + "\"/>" ;
			envoyer("3", FichierOrdres.logiciel(CLIENT).replace("/>", "/>" + bloc), "<demande>proxy</demande>");
		} finally {
			// Clears nonProxyHosts and the listed proxy properties, so later tests in the same JVM
			// connect without the proxy.
			for (String p : new String[] { "http.nonProxyHosts", "http.proxySet", "http.proxyHost", "http.proxyPort", "https.proxySet", "https.proxyHost", "https.proxyPort" }) {
				System.clearProperty(p);
			}
		}
		// At least one request must have gone through a tunnel.
		assertTrue(tunnels.get() > 0);
	}

	/** Proxy HTTP minimal : accepte les CONNECT et relaie les octets */
	private static void tunneliser(ServerSocket proxy, AtomicInteger tunnels) {
		// Serves one connection after another until accept throws.
		try {
			while (true) {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				StringBuilder entete = new StringBuilder();
				// Reads the request header one byte at a time, up to the blank line that ends it.
				while (!entete.toString().endsWith("\r\n\r\n")) {
					entete.append((char) in.read());
				}
				// From "CONNECT localhost:8443 HTTP/1.1", the second space-separated token gives
				// host "localhost" and port 8443.
				String[] cible = entete.toString().split(" ")[1].split(":");
				Socket serveur = new Socket(cible[0], Integer.parseInt(cible[1]));
				tunnels.incrementAndGet();
				// After the 200 reply, the client runs TLS through the tunnel while two relay
				// threads copy bytes in each direction.
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				// The same stream is relayed, and the header bytes it has already consumed are not
				// forwarded.
				relayer(in, serveur.getOutputStream());
				relayer(serveur.getInputStream(), client.getOutputStream());
			}
		} catch (Exception e) {
			// proxy fermé
		}
	}

	private static void relayer(InputStream in, OutputStream out) {
		// Copies until end of stream, then closes the output so the other side sees the end.
		Thread t = new Thread(() -> {
			try {
				in.transferTo(out);
				out.close();
			} catch (Exception e) {
				// connexion fermée
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@Test
	void api_flux_et_octets_puisCompteRenduDeCetteExecution() throws Exception {
		// Covers the two other entry points, an InputStream and a byte array. After each run, the
		// singleton's report must hold only that run's single instruction and its id.
		FichierOrdres ordres = new FichierOrdres(dossier).instruction("RechercherCommunes", "nom", "String", "lyon");
		String local = "https://localhost:" + portCommunes + "/interrogationVillesV1";
		// The report directory is passed as a URI string, as ecrire does.
		String xml = ordres.xml("flux", "interrogationVilles", "1", local, CONFIANCE, ordres.rapports.toURI().toString());
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(new ByteArrayInputStream(xml.getBytes())));
		assertEquals(1, ComedecLink.getInstance().getExecutionReport().getInstruction().size());
		assertEquals("flux", ComedecLink.getInstance().getExecutionReport().getOrdersId());

		// Replacing "flux" with "octets" changes the orders id for the second run.
		assertEquals(ComedecLinkConstantes.FIN_TRAITEMENT_OK, ComedecLink.getInstance().runComedecLink(xml.replace("flux", "octets").getBytes()));
		assertEquals(1, ComedecLink.getInstance().getExecutionReport().getInstruction().size());
		// The serialized report must carry the new id, which shows the second run's report
		// replaced the first.
		byte[] rapport = ComedecLink.getInstance().getExecutionReportToByteArray();
		assertTrue(new String(rapport, StandardCharsets.UTF_8).contains("ordersId=\"octets\""));
	}
}
