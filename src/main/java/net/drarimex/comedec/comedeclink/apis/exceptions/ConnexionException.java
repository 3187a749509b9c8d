package net.drarimex.comedec.comedeclink.apis.exceptions;

/**
 * Erreur de connexion à la plate-forme
 */
public class ConnexionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 */
	public ConnexionException(String message) {
		super(message);
	}

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public ConnexionException(String message, Throwable cause) {
		super(message, cause);
	}
}
