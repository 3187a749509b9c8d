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
import net.drarimex.tes.comedec.pfr.demande.DemandeV3;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Logger;

/**
 * La classe TreatmentApiDemandeV3 implï¿½mente l'interface Treatment, elle permet de lancer le traitement des
 * instructions ï¿½ executer sur la plate-forme V3
 */
public class TreatmentApiDemandeV3 implements Treatment {
    /**
     * Shared by every instance of this class; each constructor call attaches the file appender to
     * this one logger.
     */
    private static Logger logger = (Logger) LogManager.getLogger(TreatmentApiDemandeV3.class);
    /**
     * Prefix of the class looked up for each instruction. For example, the method name "Foo" gives
     * "net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces.Foo".
     */
    private static final String API_PACKAGE = "net.drarimex.comedec.comedeclink.apis.demandeV3.interfaces";
    /**
     * API name and version are only written into the execution report, next to each instruction.
     */
    private static final String API_NAME = "demande";
    private static final String API_VERSION = "3";
    /** la connexion `agrave;** DemandeApiV3 */
    private DemandeV3 connexion = null;

    /**
     * Constructeur
     *
     * @param _connexion
     *     la connexion `agrave; la plate-forme
     */
    public TreatmentApiDemandeV3(DemandeV3 _connexion){
        // The appender goes on the static logger, so it applies to every instance, not just this
        // one.
        logger.addAppender(ComedecLinkLog.getInstance().getFileAppender());
        connexion = _connexion;
    }

    /**
     * Traitement des instructions de celle-ci
     *
     * Construction du chemin complet de la classe et des paramï¿½tres de la mï¿½thode et appel de la mï¿½thode executes pour exï¿½cuter l'instruction instanciï¿½e
     */
    @Override
    public void treatment(List<CTInstruction> listeInstructions) {

        List<CTParameter> listeParametres;
        String classe;

        // Only whether a connection exists is checked. The calls go through the class found by
        // reflection, not through connexion. If both values are null, the missing connection is
        // what gets logged.
        if (connexion != null && listeInstructions != null) {
            // Parcours la liste des instructions
            for (CTInstruction instruction : listeInstructions) {

                logger.debug("------------INSTRUCTION------------");
                logger.debug(" Id               : " + instruction.getId());
                logger.debug(" Order            : " + instruction.getOrder());
                // Every instruction must carry directories, datas and a method. A missing one
                // throws here, and the remaining instructions are not run.
                logger.debug(" Input Directory  : " + instruction.getDirectories().getDatas().getInput());
                logger.debug(" Output Directory : " + instruction.getDirectories().getDatas().getOutput());
                logger.debug(" Method Name      : " + instruction.getMethod().getName());
                logger.debug("   ");
                // PARAMETRES
                listeParametres = instruction.getMethod().getParameters().getParameter();
                // Same length as the parameter list, so positions match. A parameter of an
                // unhandled type leaves a null entry instead of being dropped.
                Parametre args[] = new Parametre[listeParametres.size()];

                for (int i=0; i<listeParametres.size(); i++) {
                    CTParameter parametre = listeParametres.get(i);
                    Parametre p = null;
                    // On ne prend que les 3 types qu'on g_re, sinon on ne fait rien
                    if (parametre.getType().equals("String") || parametre.getType().equals("Integer") || parametre.getType().equals("File")) {
                        p = new Parametre(parametre.getName(), parametre.getType(), parametre.getValue());
                    }
                    args[i] = p;
                }
                // Positional contract with execute: parameters, input directory, output directory,
                // orders id, instruction id. Reordering these breaks every interface class.
                Object[] argsObjects = {args,instruction.getDirectories().getDatas().getInput(), instruction.getDirectories().getDatas().getOutput(),
                        OrdersSingleton.getInstance().getOrders().getId(), instruction.getId()};
                classe = API_PACKAGE  + "." + instruction.getMethod().getName();
                logger.debug("Classe : {}", classe);

                // appel de la mï¿½thode executes etrecuperation des retours eventuels
                Retour[] retours = null;
                // variable permettant de stocker le code retour du web-service (0, -1, ...)
                String statut  = "0";
                // variable permettant de stocker le libelletrecuperer dans le code retour
                String statutLibelle = null;
                try {
                    // execute must return Retour[] or null. Any other type throws
                    // ClassCastException, which is not caught here and ends the loop.
                    retours = (Retour[])methodLaunch(classe, argsObjects, "execute");
                    // logger les retours dans le fichier de suivi
                    logger.debug("Retours : ");
                    // A null result counts as a failure even though execute threw nothing.
                    if(retours == null){
                        statut = "-1";
                        statutLibelle = "la methode execute de la classe " + classe + " a retourn\u00c3\u00a9e une valeur null";
                        logger.debug(statutLibelle);
                    }else{
                        for(Retour r : retours){
                            logger.debug(r);
                        }
                    }
                }catch (ApisInterfacesException e) {
                    // InvocationTargetException (Mï¿½thode execute Classe interfaces) contient une RemoteException causedans le cas ou le webservice retourneune erreur
                    // le status retour est mis a -1 et le libelle est mis avec le retour de la RemoteException
                    statut = "-1";
                    // methodLaunch keeps the cause: the exception thrown inside execute, or the
                    // lookup failure itself for a missing class or method.
                    statutLibelle = "ApisInterfacesException : " + e.getCause().getMessage();
                }

                // ecrire les retours dans le CR d'execussion
                logger.debug("Ecriture des retours dans le compte rendu d'execution");
                // Nombre total de reussite et d'echec
                if (statut.equals("0")) {
                    // The counters are updated apart from the detailed entry below. A report error
                    // here is logged and the instruction is still recorded.
                    try {
                        ExecutionReportSingleton.getInstance().addSuccess();
                    } catch (ExecutionReportException e) {
                        logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
                    }
                } else {
                    try {
                        ExecutionReportSingleton.getInstance().addFail();
                    } catch (ExecutionReportException e) {
                        logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
                    }
                }

                // Les parametres
                ExecutionReportSingleton.Parametre[] parametres = new ExecutionReportSingleton.Parametre[listeParametres.size()];
                // Unlike args, every parameter is reported, including types not passed to execute.
                // A slot whose creation fails stays null.
                for (int i=0; i<listeParametres.size(); i++) {
                    try {
                        parametres[i] =
                                ExecutionReportSingleton.getInstance().new Parametre(listeParametres.get(i).getName(), listeParametres.get(i).getType(),
                                        listeParametres.get(i).getValue());
                    } catch (ExecutionReportException e) {
                        logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
                    }
                }

                // Les retours
                ExecutionReportSingleton.Return[] returns = null;
                if (retours != null) {
                    returns = new ExecutionReportSingleton.Return[retours.length];
                    for (int i=0; i<retours.length; i++) {
                        try {
                            if (retours[i].getType().equals("String")) {
                                returns[i] = ExecutionReportSingleton.getInstance().new Return(retours[i].getNom(), retours[i].getType(), (String)retours[i].getValeur());
                            } else if (retours[i].getType().equals("File")) {
                                // File values are names relative to the output directory. For
                                // example, output "/out" and value "a.xml" are reported as
                                // "/out/a.xml".
                                File file = new File(instruction.getDirectories().getDatas().getOutput(), (String)retours[i].getValeur());
                                String absoluteFile = null;
                                if (file != null) {
                                    absoluteFile = file.getAbsolutePath();
                                }
                                returns[i] = ExecutionReportSingleton.getInstance().new Return(retours[i].getNom(), retours[i].getType(), absoluteFile);
                            } else {
                                // Other types are reported through toString; a null value stays
                                // null.
                                String value = null;
                                if (retours[i].getValeur() != null) {
                                    value = retours[i].getValeur().toString();
                                }
                                returns[i] = ExecutionReportSingleton.getInstance().new Return(retours[i].getNom(), retours[i].getType(), value);
                            }
                        } catch (ExecutionReportException e) {
                            logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
                        }
                    }
                } // TODO : Des retours nulls doivent poser probleme.
                try {
                    // returns is null when execute returned null or failed, and it is passed on as
                    // is.
                    ExecutionReportSingleton.getInstance().addInstruction(String.valueOf(instruction.getId()), instruction.getOrder(), API_NAME, API_VERSION, instruction.getMethod().getName(), parametres, statut, statutLibelle, returns);
                } catch (ExecutionReportException e) {
                    logger.error("Erreur lors de l'\u00c3\u00a9criture du rapport", e);
                }
            }
        } else if (connexion == null){
            logger.debug("Il n'existe pas de connexion \u00c3\u00a0 la plate-forme v3 pour pouvoir executer les"
                    + "instructions.");
        } else {
            logger.debug("la liste des instructions a \u00c3\u00a9xecuter est nulle.");
        }

    }

    /**
     * Appel du webservice
     *
     * @param classe
     *     le nom de la classe
     * @param args
     *     les arguments correspondant `agrave; la mï¿½thode sï¿½rialisï¿½s
     * @param nomMethode
     *     le nom de la mï¿½thode
     * @return les ï¿½lï¿½ments que le web-service retourne
     * @throws ApisInterfacesException
     *     Exception levï¿½e si le webservice ne fonctionne pas
     */
    @Override
    public Object methodLaunch(String classe, Object[] args, String nomMethode) throws ApisInterfacesException {
        // l'exception sera levee et catchee dans treatment
        try {
            /* DÃ©finition des paramÃ¨tres de types de la methodes */
            Class[] paramTypes = new Class[1];
            // This is Object[].class. getMethod matches exact types only, so execute must be
            // declared with exactly one Object[] parameter.
            paramTypes[0] = args.getClass();
            // recpuration de la class
            Class clazz = Class.forName(classe);

            // invocation de la methode
            Method method = clazz.getMethod(nomMethode, paramTypes);
            // The receiver is ignored only for static methods, so execute must be static. The
            // array is wrapped so that invoke passes it as one argument instead of five.
            return method.invoke(clazz, new Object[]{args});
        }catch (Exception e){ // les exceptions doivent contenir la remote exception
            // For an InvocationTargetException the cause is the exception thrown by execute. An
            // exception with no cause, such as a missing class or method, is kept itself.
            throw new ApisInterfacesException("Exception lors de l'appel au web-service ", e.getCause() != null ? e.getCause() : e);
        }
    }
}
