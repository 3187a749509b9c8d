package net.drarimex.comedec.comedeclink.executionreport.utils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import net.drarimex.comedec.comedeclink.executionreport.CTValeur;
import net.drarimex.comedec.comedeclink.executionreport.ExecutionReport;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkFileException;

/**
 * Compte rendu d'exécution : compteurs, une entrée par instruction, écriture du fichier XML
 */
public class ExecutionReportSingleton {
	private static ExecutionReportSingleton instance = null;

	/** Contexte JAXB du compte rendu */
	private final JAXBContext context;

	/** Fabrique de la date du compte rendu */
	private final DatatypeFactory datatypeFactory;

	/** Répertoire où sont écrits les comptes rendus */
	private final File directory;

	/** Le compte rendu en cours */
	private ExecutionReport report = new ExecutionReport();

	/** Le fichier du dernier compte rendu écrit */
	private File reportFile = null;

	/**
	 * Paramètre d'une instruction, tel qu'il est écrit dans le compte rendu
	 */
	public class Parametre {
		private final CTValeur valeur;

		/**
		 * Constructeur
		 *
		 * @param name le nom du paramètre
		 * @param type le type du paramètre
		 * @param value la valeur du paramètre
		 */
		public Parametre(String name, String type, String value) {
			valeur = valeur(name, type, value);
		}
	}

	/**
	 * Retour d'une instruction, tel qu'il est écrit dans le compte rendu
	 */
	public class Return {
		private final CTValeur valeur;

		/**
		 * Constructeur
		 *
		 * @param name le nom du retour
		 * @param type le type du retour
		 * @param value la valeur du retour
		 */
		public Return(String name, String type, String value) {
			valeur = valeur(name, type, value);
		}
	}

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 * @throws ExecutionReportException si le module de compte rendu ne peut être préparé
	 */
	public static synchronized ExecutionReportSingleton getInstance() throws ExecutionReportException {
		if (instance == null) {
			instance = new ExecutionReportSingleton();
		}
		return instance;
	}

	private ExecutionReportSingleton() throws ExecutionReportException {
		try {
			context = JAXBContext.newInstance(ExecutionReport.class);
			datatypeFactory = DatatypeFactory.newInstance();
			directory = Files.createTempDirectory("comedecLinkReport").toFile();
		} catch (JAXBException | DatatypeConfigurationException | IOException e) {
			throw new ExecutionReportException("Erreur de pr\u00e9paration du compte rendu d'ex\u00e9cution", e);
		}
		directory.deleteOnExit();
	}

	/**
	 * Commence un nouveau compte rendu, vide
	 */
	public synchronized void nouveauRapport() {
		report = new ExecutionReport();
		reportFile = null;
	}

	/**
	 * Compte une instruction réussie
	 */
	public synchronized void addSuccess() {
		report.setSuccesses(report.getSuccesses() + 1);
	}

	/**
	 * Compte une instruction en échec
	 */
	public synchronized void addFail() {
		report.setFails(report.getFails() + 1);
	}

	/**
	 * Ajoute une instruction au compte rendu ; les cases nulles et un tableau de retours nul sont
	 * acceptés
	 *
	 * @param id l'identifiant de l'instruction
	 * @param order l'ordre de l'instruction
	 * @param apiName le nom de l'API
	 * @param apiVersion la version de l'API
	 * @param methodName le nom de la méthode
	 * @param parametres les paramètres de l'instruction
	 * @param status le statut (0 : succès, -1 : échec)
	 * @param statusLabel le libellé du statut
	 * @param returns les retours de l'instruction
	 */
	public synchronized void addInstruction(String id, int order, String apiName, String apiVersion, String methodName,
			Parametre[] parametres, String status, String statusLabel, Return[] returns) {
		ExecutionReport.Instruction instruction = new ExecutionReport.Instruction();
		instruction.setId(id);
		instruction.setOrder(order);
		instruction.setApiName(apiName);
		instruction.setApiVersion(apiVersion);
		instruction.setMethod(methodName);
		instruction.setStatus(status);
		instruction.setStatusLabel(statusLabel);
		if (parametres != null) {
			for (Parametre p : parametres) {
				if (p != null) {
					instruction.getParameter().add(p.valeur);
				}
			}
		}
		if (returns != null) {
			for (Return r : returns) {
				if (r != null) {
					instruction.getReturn().add(r.valeur);
				}
			}
		}
		report.getInstruction().add(instruction);
	}

	/**
	 * Écrit le compte rendu en XML dans un fichier nommé d'après l'identifiant des ordres
	 *
	 * @param ordersId l'identifiant du fichier d'ordres
	 * @throws ExecutionReportException si le compte rendu ne peut être mis en XML
	 * @throws ComedecLinkFileException si le fichier ne peut être écrit
	 */
	public synchronized void generateReport(String ordersId) throws ExecutionReportException, ComedecLinkFileException {
		report.setOrdersId(ordersId);
		report.setDate(datatypeFactory.newXMLGregorianCalendar(new GregorianCalendar()));
		File file = new File(directory, "executionReport_" + ordersId + ".xml");
		try (OutputStream out = Files.newOutputStream(file.toPath())) {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(report, out);
		} catch (IOException e) {
			throw new ComedecLinkFileException("Erreur d'\u00e9criture du compte rendu " + file, e);
		} catch (JAXBException e) {
			throw new ExecutionReportException("Erreur de mise en XML du compte rendu", e);
		}
		file.deleteOnExit();
		reportFile = file;
	}

	/**
	 * Donne l'URL du fichier du compte rendu écrit par generateReport
	 *
	 * @return l'URL du fichier
	 * @throws ExecutionReportException si aucun compte rendu n'a été écrit
	 */
	public synchronized URL getReportUrl() throws ExecutionReportException {
		if (reportFile == null) {
			throw new ExecutionReportException("Aucun compte rendu n'a \u00e9t\u00e9 \u00e9crit");
		}
		try {
			return reportFile.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new ExecutionReportException("URL du compte rendu invalide", e);
		}
	}

	/**
	 * Donne le compte rendu en cours
	 *
	 * @return le compte rendu
	 */
	public synchronized ExecutionReport getExecutionReport() {
		return report;
	}

	private static CTValeur valeur(String name, String type, String value) {
		CTValeur valeur = new CTValeur();
		valeur.setName(name);
		valeur.setType(type);
		valeur.setValue(value);
		return valeur;
	}
}
