package net.drarimex.comedec.comedeclink.executionreport.utils;

/**
 * Erreur de préparation ou d'écriture du compte rendu d'exécution
 */
public class ExecutionReportException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 */
	public ExecutionReportException(String message) {
		super(message);
	}

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public ExecutionReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
