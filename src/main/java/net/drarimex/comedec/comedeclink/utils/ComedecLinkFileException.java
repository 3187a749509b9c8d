package net.drarimex.comedec.comedeclink.utils;

/**
 * Erreur de lecture ou d'écriture d'un fichier
 */
public class ComedecLinkFileException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 */
	public ComedecLinkFileException(String message) {
		super(message);
	}

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public ComedecLinkFileException(String message, Throwable cause) {
		super(message, cause);
	}
}
