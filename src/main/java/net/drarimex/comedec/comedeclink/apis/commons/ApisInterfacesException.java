package net.drarimex.comedec.comedeclink.apis.commons;

/**
 * Erreur lors de l'appel d'une classe d'interface d'une API
 */
public class ApisInterfacesException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public ApisInterfacesException(String message, Throwable cause) {
		super(message, cause);
	}
}
