/*
 * Runs each instruction of a batch against the version 2 "demande" interface classes through
 * reflection and records each outcome in the shared execution report. For each instruction,
 * treatment gathers the declared parameters, the input and output directories, the batch order id
 * and the instruction id into one argument array. It derives a class name from the method name,
 * and methodLaunch calls that class's static execute with the array. The Retour array it gets back
 * decides the status. The report then receives, in order, a success or failure count, the
 * parameters, the returns and the instruction entry. The report, the orders holder and the file
 * appender are process-wide singletons.
 */
package net.drarimex.comedec.comedeclink.core.treatment;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

import net.drarimex.comedec.comedeclink.apis.commons.ApisInterfacesException;
import net.drarimex.comedec.comedeclink.apis.commons.Parametre;
import net.drarimex.comedec.comedeclink.apis.commons.Retour;
import net.drarimex.comedec.comedeclink.apis.demandeV2.DemandeV2;
import net.drarimex.comedec.comedeclink.executionreport.utils.ExecutionReportException;
import net.drarimex.comedec.comedeclink.executionreport.utils.ExecutionReportSingleton;
import net.drarimex.comedec.comedeclink.orders.CTInstruction;
import net.drarimex.comedec.comedeclink.orders.CTParameter;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersSingleton;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkLog;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * Executeur des instructions
 */
public class TreatmentApiDemandeV2 implements Treatment {

	/**
	 * Gestion log4j.
	 */
	private static Logger logger = (Logger) LogManager
			.getLogger(TreatmentApiDemandeV2.class);

	/** package de l'API */
	private static final String API_PACKAGE = "net.drarimex.comedec.comedeclink.apis.demandeV2.interfaces";
	/** nom de l'API */
	private static final String API_NAME = "demande";
	/** Version de l'API */
	private static final String API_VERSION = "2";

	/** Connexion Soap. */
	private DemandeV2 connexion = null;

	/**
	 * Constructeur.
	 * 
	 * @param connexion
	 */
	public TreatmentApiDemandeV2(final DemandeV2 connexion) {
		// The logger is static, so the appender from ComedecLinkLog is attached to the one logger
		// that every instance of this class shares.
		logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());

		// The connection is only checked for null in treatment; the calls themselves go through
		// reflection and never use it.
		this.connexion = connexion;
	}

	@Override
	/**
	 * Gestion de chaque type d'instruction
	 */
    public void treatment(final List<CTInstruction> listeInstructions) {

        // A null connection or a null list skips all work: only one of the debug messages below is
        // written and nothing is added to the report.
        if (this.connexion != null && listeInstructions != null) {
            for (CTInstruction instruction : listeInstructions) {
                logger.debug("------------INSTRUCTION------------");
                logger.debug(" Id               : " + instruction.getId());
                logger.debug(" Order            : " + instruction.getOrder());
                logger.debug(" Input Directory  : "
                        + instruction.getDirectories().getDatas().getInput());
                logger.debug(" Output Directory : "
                        + instruction.getDirectories().getDatas().getOutput());
                logger.debug(" Method Name      : "
                        + instruction.getMethod().getName());
                logger.debug("   ");

                // creation d'un tableau de parametres avec les elements de la
                // methode a executer

                List<CTParameter> listeParametres = instruction.getMethod()
                        .getParameters().getParameter();
                // args has one slot per declared parameter, in order, so index i here always
                // matches index i of listeParametres.
                Parametre[] args = new Parametre[listeParametres.size()];

                for (int i = 0; i < listeParametres.size(); i++) {
                    CTParameter parametre = listeParametres.get(i);
                    Parametre p = null;
                    // Only String, Integer and File types are wrapped; any other type leaves null
                    // in its slot, e.g. parameters typed String, Date, Integer give {p0, null,
                    // p2}, so the target sees the full count with a gap.
                    if (parametre.getType().equals("String")
                            || parametre.getType().equals("Integer")
                            || parametre.getType().equals("File")) {
                        p = new Parametre(parametre.getName(),
                                parametre.getType(), parametre.getValue());

                    }
                    args[i] = p;
                }

                // The target receives this array as its single Object[] argument, so the slot
                // positions form the contract with every execute in the interfaces package.
                Object[] argsObjects = new Object[5];
                // Slot 0 holds the Parametre array, slot 1 the input directory and slot 2 the
                // output directory.
                argsObjects[0] = args;
                argsObjects[1] = instruction.getDirectories().getDatas()
                        .getInput();
                argsObjects[2] = instruction.getDirectories().getDatas()
                        .getOutput();
                // Slot 3 is the id of the whole orders batch, read from the shared
                // OrdersSingleton; it is the same for every instruction in the loop.
                argsObjects[3] = OrdersSingleton.getInstance().getOrders()
                        .getId();
                // Slot 4 identifies this particular instruction within the batch.
                argsObjects[4] = instruction.getId();

                // The method name selects a class, not a method: a name such as Recherche gives
                // API_PACKAGE + ".Recherche", and that class's static execute is what runs.
                String classe = API_PACKAGE + "."
                        + instruction.getMethod().getName();
                logger.debug("Classe : {}", classe);

                Retour[] retours = null;
                // "0" marks success and "-1" failure; statusLabel stays null on success and
                // explains the failure otherwise.
                String status = "0";
                String statusLabel = null;
                try {
                    // The cast expects execute to return Retour[]; a ClassCastException is not an
                    // ApisInterfacesException, so it would leave treatment and skip the remaining
                    // instructions.
                    retours = (Retour[]) this.methodLaunch(classe, argsObjects,
                            "execute");
                    logger.debug("Retours : ");
                    // A null result counts as a failure, whereas an empty array keeps status "0"
                    // and gives an empty returns array below.
                    if (retours == null) {
                        logger.debug(
								"la methode execute de la classe {} a retournÃ©e une valeur null",
								classe);
                        status = "-1";
                        statusLabel = "la methode execute de la classe " + classe
                                + " a retourn\u00c3\u00a9e une valeur null";
                    } else {
                        for (Retour r : retours) {
                            logger.debug(r);

                        }
                    }
                } catch (ApisInterfacesException e) {
                    // A missing class, a missing execute and an exception thrown inside execute
                    // all arrive here through the wrapping done in methodLaunch, so the label
                    // carries the underlying message.
                    status = "-1";
                    statusLabel = "ApisInterfacesException : "
                            + e.getCause().getMessage();
                }
                logger.debug("Ecriture des retours dans le compte rendu d'execution");

                // status global
                if (status.equals("0")) {
                    // Exactly one of addSuccess or addFail runs for each instruction, before that
                    // instruction's entry is added.
                    try {
                        ExecutionReportSingleton.getInstance().addSuccess();
                    } catch (ExecutionReportException e) {
                        logger.error(
                                "Erreur lors de l'\u00c3\u00a9" + "crit" + "ure du rapport",
                                e);
                    }
                } else {
                    try {
                        ExecutionReportSingleton.getInstance().addFail();
                    } catch (ExecutionReportException e) {
                        logger.error(
                                "Erreur lors de l'\u00c3\u00a9" + "crit" + "ure du rapport",
                                e);
                    }
                }

                // parametres
                ExecutionReportSingleton.Parametre[] parametres = new ExecutionReportSingleton.Parametre[listeParametres
                        .size()];
                // Every declared parameter is reported whatever its type, unlike args above; if
                // building one fails, its slot stays null and the loop goes on.
                for (int i = 0; i < listeParametres.size(); i++) {
                    try {
                        parametres[i] = ExecutionReportSingleton
                                .getInstance()
                                .new Parametre(listeParametres.get(i)
                                .getName(), listeParametres.get(i)
                                .getType(), listeParametres.get(i)
                                .getValue());
                    } catch (ExecutionReportException e) {
                        logger.error(
                                "Erreur lors de l'\u00c3\u00a9" + "crit" + "ure du rapport",
                                e);
                    }
                }

                // retours
                ExecutionReportSingleton.Return[] returns = null;
                // Without a Retour array, returns stays null and the entry carries no returns.
                if (retours != null) {
                    returns = new ExecutionReportSingleton.Return[retours.length];
                    for (int i = 0; i < retours.length; i++) {
                        try {
                            // Each return becomes a string by type: String values are cast, File
                            // values become a path, and anything else uses toString, or null when
                            // the value is null.
                            if (retours[i].getType().equals("String")) {
                                returns[i] = ExecutionReportSingleton
                                        .getInstance().new Return(retours[i].getNom(),
                                        retours[i].getType(),
                                        (String) retours[i].getValeur());
                            } else if (retours[i].getType().equals("File")) {
                                // A File value is a name relative to the output directory, e.g.
                                // output "out" and value "r.pdf" give the absolute path of
                                // out/r.pdf, resolved from the working directory when the output
                                // directory is relative.
                                File file = new File(instruction
                                        .getDirectories().getDatas()
                                        .getOutput(), (String) retours[i]
                                        .getValeur());
                                String value = null;
                                if (file != null) {
                                    value = file.getAbsolutePath();
                                }
                                returns[i] = ExecutionReportSingleton.getInstance().new Return(retours[i].getNom(),
                                        retours[i].getType(),
                                        value);
                            } else {
                                String value = null;
                                if (retours[i].getValeur() != null) {
                                    value = retours[i].getValeur()
                                            .toString();
                                }
                                returns[i] = ExecutionReportSingleton
                                        .getInstance().new Return(retours[i].getNom(),
                                        retours[i].getType(),
                                        value);
                            }
                        } catch (ExecutionReportException e) {
                            logger.error(
                                    "Erreur lors de l'\u00c3\u00a9"
                                            + "crit"
                                            + "ure du rapport", e);
                        }
                    }
                }
                // ajout de l'instruction au compte rendu
                try {
                    // The entry is added whatever the status, so failed instructions also appear,
                    // with the label and whatever parameters and returns could be built.
                    ExecutionReportSingleton.getInstance()
                            .addInstruction(
                                    String.valueOf(instruction.getId()),
                                    instruction.getOrder(), API_NAME,
                                    API_VERSION,
                                    instruction.getMethod().getName(),
                                    parametres, status, statusLabel, returns);
                } catch (ExecutionReportException e) {
                    logger.error("Erreur lors de l'\u00c3\u00a9" + "crit" + "ure du rapport",
                            e);
                }

            }

        } else if (this.connexion == null) {
            // Reached only when the connection is null, whether or not a list was given.
            logger.debug("Il n'existe pas de connexion " + "\u00c3\u00a0 la " + "plate-forme v"
                            + API_VERSION
                            + " pour pouvoir exe" + "cuter les"
                            + "instructions.");
        } else {
            logger.debug("la liste des instructions a \u00c3\u00a9xecuter "
                    + "est nulle.");
        }

    }

	/**
	 * Looks up a public method named nomMethode whose only parameter is exactly the runtime class
	 * of args (Object[] here). It invokes that method with a Class object as receiver, so the
	 * method must be static. args is wrapped in a one-element array so it arrives as a single
	 * argument instead of being spread. Any failure is rethrown as ApisInterfacesException
	 * carrying the caught exception's cause, or the exception itself when it has none; for an
	 * InvocationTargetException, that cause is what the invoked method threw.
	 */
	@Override
	public Object methodLaunch(String classe, Object[] args, String nomMethode)
			throws ApisInterfacesException {

		Method m = null;
		Object retours = null;

		try {

			Class[] paramTypes = new Class[1];
			// Callers pass a plain Object[], so the target must declare execute(Object[]) exactly;
			// a parameter of any other array type is not found by getMethod.
			paramTypes[0] = args.getClass();

			Class c = Class.forName(classe);
			m = c.getMethod(nomMethode, paramTypes);

			retours = m.invoke(c, new Object[] { args });

		} catch (Exception e) {
			// exception lors de l'appel au web-service
			throw new ApisInterfacesException(
					"Exception lors de l'appel au web-service ",
					e.getCause() != null ? e.getCause() : e);
		}
		// This is whatever execute returned; a null result, or a void execute, both give null
		// here.
		return retours;
	}

}
