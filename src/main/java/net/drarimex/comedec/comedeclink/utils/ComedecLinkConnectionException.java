package net.drarimex.comedec.comedeclink.utils;

/**
 * Erreur de connexion à une ressource distante (URL)
 */
public class ComedecLinkConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public ComedecLinkConnectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
