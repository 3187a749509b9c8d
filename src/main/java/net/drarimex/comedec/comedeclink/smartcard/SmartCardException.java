package net.drarimex.comedec.comedeclink.smartcard;

/**
 * Erreur d'accès à la carte
 */
public class SmartCardException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 */
	public SmartCardException(String message) {
		super(message);
	}

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public SmartCardException(String message, Throwable cause) {
		super(message, cause);
	}
}
