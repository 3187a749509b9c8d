package net.drarimex.comedec.comedeclink.core;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.core.treatment.Treatment;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactory;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiDemandeV2;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiDemandeV2_1;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiDemandeV3;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiInterrogationVillesV1;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiReponseV1;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiReponseV2;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiReponseV3;
import net.drarimex.comedec.comedeclink.core.treatment.treatment_factory.TreatmentFactoryApiReponseV4;
import net.drarimex.comedec.comedeclink.executionreport.ExecutionReport;
import net.drarimex.comedec.comedeclink.executionreport.utils.ExecutionReportException;
import net.drarimex.comedec.comedeclink.executionreport.utils.ExecutionReportSingleton;
import net.drarimex.comedec.comedeclink.orders.CTInstruction;
import net.drarimex.comedec.comedeclink.orders.comparators.CTInstructionComparator;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersException;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersSingleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkConnectionException;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkDate;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkFile;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkFileException;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;

import org.apache.cxf.helpers.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Classe de déclenchement principal de l'API ComedecLink
 * 
 */
public class ComedecLink {
	private static ComedecLink instance = null;

	// Constantes
    private static final String TMP_FILE_PREFIX = "tmp_comedecLink";

	// Logeur
    static private Logger logger = (Logger) LogManager.getLogger(ComedecLink.class);

	/**
	 * This stays true unless main calls setNotAPIMode, so callers of the public runComedecLink
	 * methods get codes back.
	 */
	private boolean apiMode;

	/** Indique si la vérification de l'état d'une carte est désactivée */
	private final boolean disableCnCheck;

	/**
	 * Retourne la valeur de la clé disableCnCheck
	 * 
	 * @return Valeur de la clé disableCnCheck
	 */
	public static boolean getCnCheck() {
		// Returns true when the check is disabled, not when it is enabled.
		return ComedecLink.getInstance().disableCnCheck;
	}

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 * 
	 * @return L'instance de cette classe
	 */
	public static synchronized ComedecLink getInstance() {
        if (ComedecLink.instance == null) {
        	ComedecLink.instance = new ComedecLink();
        }
        
        return ComedecLink.instance;
	}

	/**
	 * Constructeur - ajoute l'appender de log et lit la configuration.
	 */
	private ComedecLink() {
		// The constructor runs once through getInstance, so the file appender is attached a single
		// time.
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		// A missing key comes back as "!DISABLE_CN_CHECK!", which parses to false. Only "true", in
		// any case, disables the check.
		disableCnCheck = Boolean.parseBoolean(ComedecLinkConstantes.getInstance().getProperty("DISABLE_CN_CHECK"));
		// Par défaut, on considère que l'on utilise l'API (pas d'arrêt de la JVM)
		apiMode = true;
	}

	private void setNotAPIMode() {
		apiMode = false;
	}

	/**
	 * In command-line mode this ends the JVM with the given code and never returns. In API mode it
	 * returns the code so the caller receives it. Every outcome of treatment goes through here, so
	 * anything that must happen first, such as committing logs, has to come before the call.
	 */
	private int sortie(int errorCode) {
		if (!apiMode) {
			System.exit(errorCode);
		}

		return errorCode;
	}
	
    /**
     * Méthode de traitement des ordres à partir de leur url d'accès
     * 
     * @param url L'url où est accessible le document XML des ordres à traiter
     * @return 0 en cas de succès, sinon différents codes indique les problèmes lors du traitement
     */
    @SuppressWarnings("resource")
	private int treatment(String url) {
        // Préparation du fichier de sortie (compte-rendu d'exécution)
		logger.debug("Verification du module de generation de rapports");
        try {
			// These getInstance calls force creation, so setup failures surface with their own
			// codes (2, then 3) before any orders are loaded. Each run starts a new, empty report.
			ExecutionReportSingleton.getInstance().nouveauRapport();
		} catch (ExecutionReportException e) {
			logger.error("Erreur lors de la "+"pr\u00C3\u00A9paration du rapport d'execution", e);
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_PREPARATION_COMPTE_RENDU);
		}

        // Vérification du module d'analyse du fichier d'ordres
        logger.debug("Verification du module d'analyse du fichier d'ordres");
        try {
        	OrdersSingleton.getInstance();
        } catch (Exception e) {
			logger.error("Erreur lors de la "+"pr\u00C3\u00A9paration de l'analyseur de fichier XML d'ordres", e);
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_PREPARATION_ANALYSEUR_FICHIER_XML_ORDRES);
        }
        
        // Chargement du fichier XML des ordres
        logger.debug("Chargement du fichier d'ordres");
        URL xmlOrdersUrl = null;
        try {
			// The string must be a complete URL with a scheme. The runComedecLink overloads pass a
			// file URL built from the temporary copy.
			xmlOrdersUrl = new URL(url);
		} catch (MalformedURLException e) {
			logger.error("Erreur de format sur l'URL du fichier XML d'ordres", e);
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_URL_FICHIER_XML_ORDRES);
		}
	    
	    try {
	    	// The orders must be loaded here. Every getOrders() call below reads what this load
	    	// produced.
	    	OrdersSingleton.getInstance().load(xmlOrdersUrl);
		} catch (IOException | ComedecLinkFileException | ComedecLinkConnectionException | OrdersException e) {
        	logger.error("Erreur du chargement du fichier XML d'ordres", e);
        	return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
        }

	    logger.debug("=====================================================================================");
	    logger.debug("ID FICHIER ORDRES : "+OrdersSingleton.getInstance().getOrders().getId());
	    logger.debug("=====================================================================================");

        String apiName = OrdersSingleton.getInstance().getOrders().getAPI().getName();
        String apiVersion = OrdersSingleton.getInstance().getOrders().getAPI().getVersion();
        // Lookup key for factoryMap: a name "demande" with version "2_1" gives "demandeV2_1".
        // Matching is exact and case-sensitive. An unknown pair leaves tf null and ends with code
        // 5.
        String api = apiName + "V" + apiVersion;

        TreatmentFactory tf = factoryMap.get(api);
        if (tf != null) {
        	// Traitement des instructions contenues dans le fichier d'instructions
            Treatment t = null;
            try {
                // Création de l'objet traitant les instructions
                t = tf.createTreatment(OrdersSingleton.getInstance().getOrders());

                // Tri de la liste d'instructions
                logger.debug("Tri puis execution des instructions");
                List<CTInstruction> listeInstructions = OrdersSingleton.getInstance().getOrders().getInstructions().getInstruction();
                // Collections.sort reorders the list it is given, so the instructions reach
                // t.treatment already ordered by CTInstructionComparator.
                Collections.sort(listeInstructions, new CTInstructionComparator());

                t.treatment(listeInstructions);
            } catch (ConnexionException e) {
                logger.debug("[ERREUR] Erreur lors de la connection \u00C3\u00A0 la plate-forme : "+e.getMessage());
            	ComedecLinkLog.getInstance().commit(OrdersSingleton.getInstance().getOrders().getDirectories().getLogs());
            	return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CONNEXION_PLATEFORME);
			} catch (Exception e) {
				logger.debug("[ERREUR] Erreur lors de l'"+"initialisation de l'API : "+e.getMessage());
	        	ComedecLinkLog.getInstance().commit(OrdersSingleton.getInstance().getOrders().getDirectories().getLogs());
	            return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_INITIALISATION);
			} catch (Throwable e) {
				logger.debug("[ERREUR] Erreur lors de l'"+"initialisation de l'API : "+e);
	        	// S'il y a une erreur Throwable, commiter les logs avant de quitter
	        	ComedecLinkLog.getInstance().commit(OrdersSingleton.getInstance().getOrders().getDirectories().getLogs());
	            return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_INITIALISATION);
			}

            logger.debug("-----------------------------------");
            logger.debug("Emission du rapport");

            // Fin de la phase de traitement des instructions.
            // --> Envoi du fichiers contenant le compte-rendu d'exécution
            try {
				// The report has to be generated before getReportUrl and the upload below, which
				// read its result.
				ExecutionReportSingleton.getInstance().generateReport(OrdersSingleton.getInstance().getOrders().getId());
			} catch (ExecutionReportException | ComedecLinkFileException e) {
				logger.error("Erreur lors de l'"+"\u00C3\u00A9criture du rapport"+"", e);
				return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_COMPTE_RENDU);
			}
            
            // Ecriture du compte rendu d'execution à son emplacement 
            ArrayList<URL> list = new ArrayList<URL>();
            try {
				list.add(ExecutionReportSingleton.getInstance().getReportUrl());
			} catch (ExecutionReportException e) {
				logger.error("Erreur lors de l'"+"\u00C3\u00A9criture du rapport", e);
				return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_COMPTE_RENDU);
			}
            
            try {
				// The destination is the execution-report directory named in the loaded orders
				// file. A malformed value there yields code 8.
				ComedecLinkFile.uploadFile(list, (new URL(OrdersSingleton.getInstance().getOrders().getDirectories().getExecutionReport())));
			} catch (MalformedURLException | ComedecLinkFileException | ComedecLinkConnectionException e) {
				logger.error("Erreur lors de l'"+"\u00C3\u00A9criture du rapport"+" \u00C3\u00A0"+" son emplacement d\u00C3\u00A9finitif", e);
				return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_COMPTE_RENDU);
			}

            logger.debug("Traitement ComedecLink termin\u00C3\u00A9");

            // Commit des logs
            ComedecLinkLog.getInstance().commit(OrdersSingleton.getInstance().getOrders().getDirectories().getLogs());
            
            return ComedecLink.getInstance().sortie(ComedecLinkConstantes.FIN_TRAITEMENT_OK);
        } else {
            logger.debug("[ERREUR] Impossible de lancer les instructions : l'API demand\u00C3\u00A9 ({}" +
					 "n'existe pas ou n'est pas suport\u00C3\u00A9e.", api);
            return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
        }
    }
    
    /**
     * Fonction qui lance l'API en ligne de commande
     * 
     * @param args Les paramètres de l'API
     */
    public static void main(String[] args) {
		// This must run before treatment. Otherwise sortie would return codes instead of exiting.
		// API callers never call it, so for them the JVM keeps running.
		ComedecLink.getInstance().setNotAPIMode();
    	
        logger.debug(ComedecLinkConstantes.getInstance().getProperty("APPLICATION"));
        logger.debug("Verification de la ligne de commande");
        
        if (args.length != 1) {
        	logger.error("Erreur concernant les param\u00C3\u00A8tres pass\u00C3\u00A9s \u00C3\u00A0 la ligne de commande");
        	System.exit(ComedecLinkConstantes.ERREUR_LIGNE_DE_COMMANDE);
        }
        
        // Lance le traitement des fichiers d'ordres
        String url = args[0];
        ComedecLink.getInstance().treatment(url);
    }

	/**
	 * Permet de traiter un fichier d'ordres à partir d'un objet File
	 *
	 * @param ordersFile Le fichier d'ordres à traiter : représenté via un objet File
	 * @return 0 en cas de succès, sinon différents codes indique les problèmes lors du traitement
	 */
	public int runComedecLink(File ordersFile) {
		// -1 is returned only if buildFileURL gives null without throwing. Otherwise the result is
		// a code from treatment or sortie.
		int retValue = -1;
		
		// Création d'un fichier temporaire dans le dossier "temp" de java
		File f = null;
		
		String dateStr = ComedecLinkDate.formatDate(new Date(), ComedecLinkDate.PatternFormatDateEnum.DATE_PATTERN_XML);
		
		try {
			// The prefix carries the current formatted date, and createTempFile adds its own
			// unique part, so runs in the same instant still get distinct files.
			f = File.createTempFile(TMP_FILE_PREFIX+dateStr, ".xml");
            // The temporary copy is removed only when the JVM exits normally. In API mode, one
            // file per call remains until then. Deletion is registered before the copy, so a
            // failed copy is removed too.
            f.deleteOnExit();
			
            ComedecLinkFile.copyFile(ordersFile, f);
		} catch (IOException | ComedecLinkFileException ioe) {
			// Problème lors de la création du fichier temporaire
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
		}
		
		// Création de l'url du fichier
		URL urlFile = null;
		
		try {
			urlFile = ComedecLinkFile.buildFileURL(f.getPath());
		} catch (ComedecLinkFileException e) {
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
		}
		
		if (urlFile != null) {
			retValue = getInstance().treatment(urlFile.toExternalForm());
		}

		return retValue;
    }

	/**
	 * Permet de traiter un fichier en flux d'octet
	 *
	 * @param ordersFileStream Flux de données du fichier d'ordres à copier
	 * @return 0 en cas de succès, sinon différents codes indique les problèmes lors du traitement
	 */
	public int runComedecLink(ByteArrayInputStream ordersFileStream) {
		int retValue = -1;
		
		// Création d'un fichier temporaire dans le dossier "temp" de java
		File f = null;
		
		String dateStr = ComedecLinkDate.formatDate(new Date(), ComedecLinkDate.PatternFormatDateEnum.DATE_PATTERN_XML);
		
		try {
			f = File.createTempFile(TMP_FILE_PREFIX+dateStr, ".xml");
            f.deleteOnExit();
			
            // Try-with-resources closes the stream, so the content is flushed to disk before
            // treatment reads the file back through its URL.
            try (FileOutputStream fos = new FileOutputStream(f)) {
                IOUtils.copy(ordersFileStream, fos);
            }
		} catch (Exception ioe) {
			// Problème lors de la création du fichier temporaire
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
		}
		
		// Création de l'url du fichier
		URL urlFile = null;
		
		try {
			urlFile = ComedecLinkFile.buildFileURL(f.getPath());
		} catch (ComedecLinkFileException e) {
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
		}
		
		if (urlFile != null) {
			retValue = getInstance().treatment(urlFile.toExternalForm());
		}

		return retValue;
    }

	/**
	 * Permet de traiter un fichier en binaire
	 *
	 * @param ordersFileInByte Le fichier d'ordres à traiter sous forme d'octet
	 * @return 0 en cas de succès, sinon différents codes indique les problèmes lors du traitement
	 */
	public int runComedecLink(byte[] ordersFileInByte) {
		int retValue = -1;
		
		// Création d'un fichier temporaire dans le dossier "temp" de java
		File f = null;
		
		String dateStr = ComedecLinkDate.formatDate(new Date(), ComedecLinkDate.PatternFormatDateEnum.DATE_PATTERN_XML);
		
		
		try {
			f = File.createTempFile(TMP_FILE_PREFIX+dateStr, ".xml");
			// Deletion is registered before writing, so the file is scheduled for removal even if
			// the write fails.
			f.deleteOnExit();
			
			// A null array throws NullPointerException. The IOException catch does not handle it,
			// so it reaches the caller.
			try (FileOutputStream fos = new FileOutputStream (f.getPath())) {
                fos.write(ordersFileInByte);
            }
		} catch (IOException ioe) {
			// Problème lors de la création du fichier temporaire
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
		}
		
		// Création de l'url du fichier
		URL urlFile = null;
		
		try {
			urlFile = ComedecLinkFile.buildFileURL(f.getPath());
		} catch (ComedecLinkFileException e) {
			return ComedecLink.getInstance().sortie(ComedecLinkConstantes.ERREUR_CHARGEMENT_FICHIER_XML_ORDRES);
		}
		
		if (urlFile != null) {
			retValue = getInstance().treatment(urlFile.toExternalForm());
		}

		return retValue;
    }

	/**
	 * Permet de récupérer l'objet représentant un compte rendu d'une exécution
	 *
	 * @return L'objet contenant le compte rendu d'exécution
	 */
	public ExecutionReport getExecutionReport() {
		ExecutionReport report = null;
		
		try {
			// Returns null when the report singleton cannot be obtained. The failure is only
			// logged.
			report = ExecutionReportSingleton.getInstance().getExecutionReport();
		} catch (ExecutionReportException e) {
			logger.debug("[ERREUR] Probl\u00C3\u00A8me lors de la"+" r\u00C3\u00A9cup\u00C3\u00A9ration du compte rendu : "+e.getMessage());
		}
		
		return report;
	}

	/**
	 * Permet de récupérer sous la forme d'un tableau d'octets le compte rendu d'exécution
	 *
	 * @return Le compte rendu d'exécution sous forme binaire
	 */
	public byte[] getExecutionReportToByteArray() {
		byte[] execReport = null;
		
		File reportFile = null;
		
		try {
			// This regenerates the report from the id of the orders last loaded by treatment, so
			// it depends on a previous run.
			ExecutionReportSingleton.getInstance().generateReport(OrdersSingleton.getInstance().getOrders().getId());
			URL reportUrl = ExecutionReportSingleton.getInstance().getReportUrl();
			String reportPath = reportUrl.getFile();
			reportFile = new File(reportPath);
		} catch (ExecutionReportException | ComedecLinkFileException e) {
			logger.debug("[ERREUR] Probl\u00C3\u00A8me lors de la"+" r\u00C3\u00A9cup\u00C3\u00A9ration du compte rendu : "+e.getMessage());
		}

        // reportFile stays null when generation or URL lookup fails, so the method then returns
        // null without reading.
        if (reportFile != null) {
			try (RandomAccessFile raf = new RandomAccessFile(reportFile, "r")) {
				// The length is cast to int, so the whole report is read into one array. readFully
				// either fills it completely or throws. Any failure leaves the result null.
				execReport = new byte[(int) raf.length()];
				raf.readFully(execReport);
			} catch (IOException e) {
				logger.debug("[ERREUR] Probl\u00C3\u00A8me lors de la"+" lecture du"+" compte rendu : "+e.getMessage());
			}
		}
        
        return execReport;
    }

	private static final Map<String, TreatmentFactory> factoryMap;
	static {
        Map<String, TreatmentFactory> map = new HashMap<>();
        
        // API nominatives
        map.put("interrogationVillesV1",	new TreatmentFactoryApiInterrogationVillesV1());
        map.put("reponseV1",				new TreatmentFactoryApiReponseV1());
        map.put("reponseV2",				new TreatmentFactoryApiReponseV2());
        map.put("demandeV2",				new TreatmentFactoryApiDemandeV2());
        map.put("demandeV2_1",				new TreatmentFactoryApiDemandeV2_1());
        map.put("demandeV3",				new TreatmentFactoryApiDemandeV3());
        map.put("reponseV3",				new TreatmentFactoryApiReponseV3());
        map.put("reponseV4",				new TreatmentFactoryApiReponseV4());
        
        // The map is fixed after class initialisation. Supporting a new API version means adding
        // its factory here under name + "V" + version.
        factoryMap = Collections.unmodifiableMap(map);
	}
}
