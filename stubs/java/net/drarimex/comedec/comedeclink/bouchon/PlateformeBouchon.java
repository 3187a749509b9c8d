// Remplaçant de la plate-forme, pour les tests et les essais.
package net.drarimex.comedec.comedeclink.bouchon;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.Bus;
import org.apache.cxf.BusFactory;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.configuration.security.ClientAuthentication;
import org.apache.cxf.endpoint.Server;
import org.apache.cxf.jaxws.JaxWsServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;

import net.drarimex.comedec.comedeclink.apis.demandeV2.DemandeV2;
import net.drarimex.comedec.comedeclink.apis.demandeV2_1.DemandeV21;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.CommunesPortType;
import net.drarimex.comedec.comedeclink.apis.reponseV1.Reponse;
import net.drarimex.comedec.comedeclink.apis.reponseV2.ReponseV2;
import net.drarimex.tes.comedec.pfr.demande.DemandeV3;
import net.drarimex.tes.comedec.pfr.reponse.ReponseV3;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4;

/**
 * Plate-forme de remplacement : publie en HTTPS sur localhost les services demande et reponse
 * (certificat client signé par l'AC de test exigé) et le service d'interrogation des villes (sans certificat client)
 */
public final class PlateformeBouchon {

	/** Mot de passe des magasins de clés de test */
	private static final char[] MOT_DE_PASSE = "changeit".toCharArray();

	private final Bus bus;
	private final int portMutuel;
	private final int portCommunes;
	private final List<Server> serveurs = new ArrayList<>();

	private PlateformeBouchon(Bus bus, int portMutuel, int portCommunes) {
		this.bus = bus;
		this.portMutuel = portMutuel;
		this.portCommunes = portCommunes;
	}

	/**
	 * Démarre la plate-forme
	 *
	 * @param portMutuel le port des services demande et reponse (authentification mutuelle)
	 * @param portCommunes le port du service interrogationVillesV1 (sans certificat client)
	 * @param certsDir le dossier des certificats (serveur.p12, truststore.p12)
	 * @return la plate-forme démarrée
	 * @throws Exception si un service ne peut être publié
	 */
	public static PlateformeBouchon demarrer(int portMutuel, int portCommunes, File certsDir) throws Exception {
		Bus bus = BusFactory.newInstance().createBus();
		// Le bus de la plate-forme ne doit pas devenir celui des clients du même processus
		if (BusFactory.getDefaultBus(false) == bus) {
			BusFactory.setDefaultBus(null);
		}
		if (BusFactory.getThreadDefaultBus(false) == bus) {
			BusFactory.setThreadDefaultBus(null);
		}
		PlateformeBouchon plateforme = new PlateformeBouchon(bus, portMutuel, portCommunes);
		try {
			JettyHTTPServerEngineFactory moteurs = bus.getExtension(JettyHTTPServerEngineFactory.class);
			moteurs.setTLSServerParametersForPort("localhost", portMutuel, parametresTls(certsDir, true));
			moteurs.setTLSServerParametersForPort("localhost", portCommunes, parametresTls(certsDir, false));

			DepotDemandes depot = new DepotDemandes();
			ServiceDemande demande = new ServiceDemande(depot);
			ServiceReponse reponse = new ServiceReponse(depot);
			plateforme.publier(portMutuel, "demandeV2", DemandeV2.class, demande);
			plateforme.publier(portMutuel, "demandeV2_1", DemandeV21.class, demande);
			plateforme.publier(portMutuel, "demandeV3", DemandeV3.class, demande);
			plateforme.publier(portMutuel, "reponseV1", Reponse.class, reponse);
			plateforme.publier(portMutuel, "reponseV2", ReponseV2.class, reponse);
			plateforme.publier(portMutuel, "reponseV3", ReponseV3.class, reponse);
			plateforme.publier(portMutuel, "reponseV4", ReponseV4.class, reponse);
			plateforme.publier(portCommunes, "interrogationVillesV1", CommunesPortType.class, new ServiceCommunes());
		} catch (Exception | Error e) {
			plateforme.arreter();
			throw e;
		}
		return plateforme;
	}

	/**
	 * Arrête les services et libère les ports
	 */
	public synchronized void arreter() {
		for (Server serveur : serveurs) {
			serveur.destroy();
		}
		serveurs.clear();
		bus.shutdown(true);
		JettyHTTPServerEngineFactory.destroyForPort(portMutuel);
		JettyHTTPServerEngineFactory.destroyForPort(portCommunes);
	}

	/**
	 * Lance la plate-forme jusqu'à l'arrêt du processus
	 *
	 * @param args port mutuel (8443), port des communes (8444), dossier des certificats (stubs/certs)
	 * @throws Exception si la plate-forme ne démarre pas
	 */
	public static void main(String[] args) throws Exception {
		int portMutuel = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		int portCommunes = args.length > 1 ? Integer.parseInt(args[1]) : 8444;
		File certsDir = new File(args.length > 2 ? args[2] : "stubs/certs");
		PlateformeBouchon plateforme = demarrer(portMutuel, portCommunes, certsDir);
		Runtime.getRuntime().addShutdownHook(new Thread(plateforme::arreter));
		System.out.println("Plate-forme de remplacement démarrée :");
		for (Server serveur : plateforme.serveurs) {
			System.out.println("  " + serveur.getEndpoint().getEndpointInfo().getAddress() + "?wsdl");
		}
		Thread.currentThread().join();
	}

	/**
	 * Publie un service à l'adresse https://localhost:port/chemin
	 */
	private void publier(int port, String chemin, Class<?> interfaceService, Object implementation) {
		JaxWsServerFactoryBean fabrique = new JaxWsServerFactoryBean();
		fabrique.setBus(bus);
		fabrique.setServiceClass(interfaceService);
		fabrique.setServiceBean(implementation);
		fabrique.setAddress("https://localhost:" + port + "/" + chemin);
		serveurs.add(fabrique.create());
	}

	/**
	 * Paramètres TLS du serveur : clé de serveur.p12 et, si demandé, certificat client exigé (AC de truststore.p12)
	 */
	private static TLSServerParameters parametresTls(File certsDir, boolean certificatClient) throws Exception {
		TLSServerParameters parametres = new TLSServerParameters();
		KeyManagerFactory cles = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		cles.init(magasin(new File(certsDir, "serveur.p12")), MOT_DE_PASSE);
		parametres.setKeyManagers(cles.getKeyManagers());
		if (certificatClient) {
			TrustManagerFactory confiance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			confiance.init(magasin(new File(certsDir, "truststore.p12")));
			parametres.setTrustManagers(confiance.getTrustManagers());
		}
		// Sans réglage explicite, le certificat client serait demandé (puis refusé) même sans authentification mutuelle
		ClientAuthentication authentification = new ClientAuthentication();
		authentification.setWant(certificatClient);
		authentification.setRequired(certificatClient);
		parametres.setClientAuthentication(authentification);
		return parametres;
	}

	private static KeyStore magasin(File fichier) throws Exception {
		KeyStore magasin = KeyStore.getInstance("PKCS12");
		try (InputStream flux = new FileInputStream(fichier)) {
			magasin.load(flux, MOT_DE_PASSE);
		}
		return magasin;
	}
}
