package net.drarimex.comedec.comedeclink.core.treatment.treatment_factory;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import net.drarimex.comedec.comedeclink.core.treatment.Treatment;
import net.drarimex.comedec.comedeclink.orders.Orders;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersSingleton;
import net.drarimex.comedec.comedeclink.smartcard.SmartCardException;
import net.drarimex.comedec.comedeclink.smartcard.SmartCardSingleton;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Permet d'exposer un service pour traiter une commande
 * 
 */
public abstract class TreatmentFactory {

	protected static Logger	logger		= (Logger) LogManager
											.getLogger(TreatmentFactory.class);
	
	/**
	 * Entries must stay upper case because they are matched against an upper-cased path. They use
	 * backslashes, so they only match paths written with that separator.
	 */
	private static ArrayList<String>	oldPaths = new ArrayList<>
	(Arrays.asList("IAS ECC MIDDLEWARE\\BIN\\GCLIB.DLL", "SYSTEM32\\IASP11.DLL" ));

	/**
	 * Traite une commande
	 * 
	 * @param orders
	 * @return
	 * @throws ConnexionException
	 */
	public abstract Treatment createTreatment(Orders orders) throws Exception;

	/**
	 * Configure les propriétés http et https pour le non use d'un proxy non
	 * authentifié
	 */
	protected static void configureProxy() {
		// Callers check getProxy() for null first. The same host and port are applied to both http
		// and https.
		String proxyHost = OrdersSingleton.getInstance().getOrders().getProxy().getHost();
		String proxyPort = String.valueOf(OrdersSingleton.getInstance().getOrders().getProxy().getPort());

		configureProxy(proxyHost, proxyPort, proxyHost, proxyPort);
	}

	/**
	 * Configure les propriétés http et https pour le non use d'un proxy non
	 * authentifié
	 */
	protected static void configureProxy(String proxyHostHttp, String proxyPortHttp, String proxyHostHttps,
			String proxyPortHttps) {
		// These are JVM-wide system properties, so the setting holds for every later connection in
		// the process until it is changed again.
		Properties prop = System.getProperties();
		if (proxyHostHttp == null || proxyHostHttp.trim().equalsIgnoreCase("")
				|| proxyPortHttp == null || proxyPortHttp.trim().equalsIgnoreCase("")) {
			// A null or blank host or port only sets proxySet to false. proxyHost and proxyPort
			// keep any value set earlier.
			prop.put("http.proxySet", "false");
		}else {
			prop.put("http.proxySet", "true");
			prop.put("http.proxyHost", proxyHostHttp);
			prop.put("http.proxyPort", proxyPortHttp);
		}
		
		if (proxyHostHttps == null || proxyHostHttps.trim().equalsIgnoreCase("")
				|| proxyPortHttps == null || proxyPortHttps.trim().equalsIgnoreCase("")) {
			prop.put("https.proxySet", "false");
		}else{
			prop.put("https.proxySet", "true");
			prop.put("https.proxyHost", proxyHostHttps);
			prop.put("https.proxyPort", proxyPortHttps);
		}
	}
	

	/**
	 * Configure les chemin d'accès aux librairies dll dans le singleton
	 * @throws SmartCardException 
	 */
	protected static void configurePath() throws SmartCardException {

		String pathGclib = OrdersSingleton.getInstance().getOrders().getGclibPath();

		URL adresse = null;
		try {
			adresse = new URL("file", "localhost", pathGclib);

		} catch (MalformedURLException e) {
			logger.error("L'URL " + pathGclib + " n'est pas une URL valide");
			throw new SmartCardException("Erreur lors de la verification de l'url du fichier gclib");
		}

		// Only the path part of the URL is kept as the DLL path.
		File file = new File(adresse.getPath());
		
		String mPath = file.getPath();

		SmartCardSingleton.getInstance().setGclibDllPath(mPath);		
		
		//on regarde ici si le chemin d'acces de la gclib référence un ancien middleware
		//si c'est le cas, on le signale dans le singleton.
		oldPaths.forEach(path -> {
		     // Example: C:\PROGRAM FILES\IAS ECC Middleware\bin\gclib.dll upper-cases to a string
		     // containing the first entry, so the flag is set. The flag is only ever set to true
		     // here, never cleared.
		     if (mPath.toUpperCase().contains(path)) {
		    	 SmartCardSingleton.getInstance().setIsOldMiddlewarePath(true);
		     }
		});
	}

}
