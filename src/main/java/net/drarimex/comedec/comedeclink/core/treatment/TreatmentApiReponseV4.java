package net.drarimex.comedec.comedeclink.core.treatment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.executionreport.utils.ExecutionReportException;
import net.drarimex.comedec.comedeclink.executionreport.utils.ExecutionReportSingleton;
import net.drarimex.comedec.comedeclink.orders.CTInstruction;
import net.drarimex.comedec.comedeclink.orders.CTParameter;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersSingleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;
import net.drarimex.tes.comedec.pfr.reponseV4.ReponseV4;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Runs the instructions of version 4 of the "reponse" API. Each instruction names a class whose
 * static execute method is called by reflection, and each outcome is written to the execution
 * report.
 */
public class TreatmentApiReponseV4 implements Treatment {

	private static Logger logger = (Logger) LogManager.getLogger(TreatmentApiReponseV4.class);
	private static final String API_PACKAGE = "net.drarimex.comedec.comedeclink.apis.reponseV4.interfaces";
	private static final String API_NAME = "reponse";
	private static final String API_VERSION = "4";
	
	/**
	 * attribut qui recupere une connexion à la plate-forme visée pour executer l'instruction
	 */
	private ReponseV4 connexion = null;
	
	public TreatmentApiReponseV4(ReponseV4 connexion) {

		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
		this.connexion = connexion;
	}

	@Override
	public void treatment(List<CTInstruction> listeInstructions) {

		// Vérifier qu'il exite une connexion à la plate-forme et une liste d'instruction
		if (connexion != null && listeInstructions != null) {
			
			// Parcourir les instructions et récuperer les informations
			for (CTInstruction instruction : listeInstructions) {
	
				logger.debug("------------INSTRUCTION------------");
				logger.debug(" Id               : " + instruction.getId());
				logger.debug(" Order            : " + instruction.getOrder());
				logger.debug(" Input Directory  : " + instruction.getDirectories().getDatas().getInput());
				logger.debug(" Output Directory : " + instruction.getDirectories().getDatas().getOutput());
				logger.debug(" Method Name      : " + instruction.getMethod().getName());
				logger.debug("   ");
	
				// Recuperation des parametres dans le generique de l'objet Parametre
				// afin d'executer la methode via reflexion suivant la version de l'api
				List<CTParameter> listeParametres = instruction.getMethod().getParameters().getParameter();
	
				Parametre[] args = new Parametre[listeParametres.size()];
	
	
				for (int i=0; i < listeParametres.size(); i++) {
	
					CTParameter parametre = listeParametres.get(i);
					Parametre p = null;
	
					// Only String, Integer and File parameters are passed on. Any other type
					// leaves a null slot, so positions in the array still follow the declared
					// parameter order.
					if (parametre.getType().equals("String") || parametre.getType().equals("Integer") || parametre.getType().equals("File")) {
						p = new Parametre(parametre.getName(), parametre.getType(), parametre.getValue());
					}
					args[i] = p;
				}
				
				// Tableau d'objet contenant tous les parametres necessaire à l'appel de la methode
				Object argsObjects[] = { args,
						instruction.getDirectories().getDatas().getInput(),
						instruction.getDirectories().getDatas().getOutput(),
						OrdersSingleton.getInstance().getOrders().getId(),
						instruction.getId() };
	
				// executer la methode;
				// Les arguments sont :
				// 1 - Le nom de la classe
				// 2 - Le tableau d'objet
				// 3 - le nom de la methode
				String classe = API_PACKAGE + "." + instruction.getMethod().getName();
				logger.debug("Classe : {}", classe );
				Retour [] retours = null;
				String status = "0";
				String statusLabel = null;
				try {
					// execute receives one Object array in this fixed order: parameters, input
					// directory, output directory, orders id, instruction id. Reordering it
					// changes what the target class reads.
					retours = (Retour[])methodLaunch( classe, argsObjects, "execute" );
					
					logger.debug("Retours : "  );
					if ( retours == null){
						logger.debug("la methode execute de la classe {} a retourn\u00c3\u00a9e une valeur null", classe);
						// A null result counts as a failure, and the instruction is reported with
						// no returns.
						status = "-1";
						statusLabel = "la methode execute de la classe " + classe + " a retourn\u00c3\u00a9e une valeur null";
					} else {
						for ( Retour r : retours) {
							logger.debug(r);
						}
					}
					
					
				} catch (ApisInterfacesException e) {
					// On failure retours stays null, so the report gets a null returns array. The
					// label uses the wrapper's own message when no cause was kept.
					status = "-1";
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					statusLabel="ApisInterfacesException : " + cause.getMessage();
				}
				
	
				// Ecriture des retours dans le compte rendu d'execution
				logger.debug("Ecriture des retours dans le compte rendu d'execution" );
				// Incrementation des compteurs de succes / echec
				if ( status.equals("0")  ) {
					try {
						ExecutionReportSingleton.getInstance().addSuccess();
					} catch (ExecutionReportException e1) {
						logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e1);
					}
				} else {
					try {
						ExecutionReportSingleton.getInstance().addFail();
					} catch (ExecutionReportException e1) {
						logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e1);
					}
				}
				
				
				// instanciation des objets Parametre
				ExecutionReportSingleton.Parametre[] parametres = new ExecutionReportSingleton.Parametre[listeParametres.size()];
				for (int i=0; i< listeParametres.size(); i++) {
					try {
						// If the report cannot be reached, this slot stays null and the remaining
						// parameters are still recorded.
						parametres[i] = ExecutionReportSingleton.getInstance().new Parametre( listeParametres.get(i).getName(),
								listeParametres.get(i).getType(),
								listeParametres.get(i).getValue());
					} catch (ExecutionReportException e) {
						logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
					}
				}
				
				// instanciation des objets Return en fonction du type de retour
				ExecutionReportSingleton.Return[] returns = null;
				if ( retours != null ) {
					returns = new ExecutionReportSingleton.Return[retours.length];
					for (int i =0; i< retours.length; i++ ) {
						try {
							if ( retours[i].getType().equals("String") ) {
								returns[i] = ExecutionReportSingleton.getInstance().new Return( retours[i].getNom(),
										retours[i].getType(),
										(String)retours[i].getValeur());
							} else if ( retours[i].getType().equals("File") ) {
								// The returned name is resolved against the output directory, e.g.
								// output "/out" and value "a.pdf" give "/out/a.pdf". As in the
								// String branch, the value must be a String.
								File file = new File(instruction.getDirectories().getDatas().getOutput(),
										(String)retours[i].getValeur());
								String value = null;
								if ( file != null ) {
									value = file.getAbsolutePath();
								}
								returns[i] = ExecutionReportSingleton.getInstance().new Return( retours[i].getNom(),
										retours[i].getType(), value);
							} else {
								// Any other type is reported through toString, and a null value
								// stays null.
								String value = null;
								if ( retours[i].getValeur() != null) {
									value = retours[i].getValeur().toString();
								}
								returns[i] = ExecutionReportSingleton.getInstance().new Return( retours[i].getNom(),
										retours[i].getType(), value);
							}
						} catch (ExecutionReportException e) {
							logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
						}
					}
				}
				
				// construction de l'instruction a ajouter 
				try {
					// Status "0" means success and "-1" means failure. The instruction id is
					// written as text.
					ExecutionReportSingleton.getInstance().addInstruction(String.valueOf(instruction.getId()), instruction.getOrder(), API_NAME, API_VERSION, instruction.getMethod().getName(), parametres, status, statusLabel, returns);
				} catch (ExecutionReportException e) {
					logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
				}

			}

		} else if (connexion == null) {
			logger.debug("Il n'existe pas de connexion \u00c3\u00a0 la plate-forme v4 pour pouvoir executer les" 
		+ "instructions.");	
		} else {
			logger.debug("la liste des instructions a \u00c3\u00a9xecuter est nulle.");
		}

	}


	@Override
	public Object methodLaunch( String classe, Object[] args, String nomMethode) throws ApisInterfacesException {

			try {

				Class paramTypes[] = new Class[1];
				// The lookup matches execute(Object[]) exactly, because the argument's runtime
				// class is Object[].
				paramTypes[0] = args.getClass();

				Class c = Class.forName(classe);
				Method m = c.getMethod(nomMethode, paramTypes);
				// The Class object is passed as receiver, which Method.invoke ignores only for
				// static methods. Wrapping args in a new array passes it as a single argument
				// instead of spreading it over execute's parameters.
				return m.invoke(c , new Object[] { args });


			} catch (Exception e) {
				// For an exception thrown inside execute the cause is kept; a missing class or
				// method has no cause, so that exception is kept itself.
				throw new ApisInterfacesException("Exception lors de l'appel au web-service ", e.getCause() != null ? e.getCause() : e);
			}

	}
}
