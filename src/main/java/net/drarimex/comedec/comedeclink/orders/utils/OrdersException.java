package net.drarimex.comedec.comedeclink.orders.utils;

/**
 * Erreur d'analyse du fichier d'ordres
 */
public class OrdersException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructeur
	 *
	 * @param message le message de l'erreur
	 * @param cause la cause de l'erreur
	 */
	public OrdersException(String message, Throwable cause) {
		super(message, cause);
	}
}
