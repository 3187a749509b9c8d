package net.drarimex.comedec.comedeclink.orders.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import net.drarimex.comedec.comedeclink.orders.Orders;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkConnectionException;
import net.drarimex.comedec.comedeclink.utils.ComedecLinkFileException;

import org.xml.sax.SAXException;

/**
 * Chargement du fichier XML d'ordres, validé par orders.xsd
 */
public class OrdersSingleton {
	private static OrdersSingleton instance = null;

	/** Contexte JAXB des ordres */
	private final JAXBContext context;

	/** Schéma des ordres */
	private final Schema schema;

	/** Les ordres chargés */
	private Orders orders = null;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 * @throws IllegalStateException si le contexte JAXB ou le schéma ne peut être préparé
	 */
	public static synchronized OrdersSingleton getInstance() {
		if (instance == null) {
			instance = new OrdersSingleton();
		}
		return instance;
	}

	private OrdersSingleton() {
		try {
			context = JAXBContext.newInstance(Orders.class);
			schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(OrdersSingleton.class.getResource("/orders.xsd"));
		} catch (JAXBException | SAXException e) {
			throw new IllegalStateException("Erreur de pr\u00e9paration de l'analyseur du fichier d'ordres", e);
		}
	}

	/**
	 * Charge et valide le fichier d'ordres
	 *
	 * @param url l'URL du fichier d'ordres
	 * @throws IOException si le contenu ne peut être lu
	 * @throws ComedecLinkFileException si le fichier local n'existe pas
	 * @throws ComedecLinkConnectionException si l'URL ne peut être ouverte
	 * @throws OrdersException si le fichier n'est pas conforme à orders.xsd
	 */
	public synchronized void load(URL url) throws IOException, ComedecLinkFileException, ComedecLinkConnectionException, OrdersException {
		orders = null;
		if ("file".equals(url.getProtocol())) {
			File file;
			try {
				file = new File(url.toURI());
			} catch (URISyntaxException | IllegalArgumentException e) {
				throw new ComedecLinkFileException("URL de fichier invalide : " + url, e);
			}
			if (!file.isFile()) {
				throw new ComedecLinkFileException("Fichier d'ordres introuvable : " + file);
			}
		}
		InputStream in;
		try {
			in = url.openStream();
		} catch (IOException e) {
			throw new ComedecLinkConnectionException("Impossible d'ouvrir " + url, e);
		}
		byte[] content;
		try (in) {
			content = in.readAllBytes();
		}
		try {
			Unmarshaller unmarshaller = context.createUnmarshaller();
			unmarshaller.setSchema(schema);
			orders = (Orders) unmarshaller.unmarshal(new ByteArrayInputStream(content));
		} catch (JAXBException e) {
			String detail = e.getLinkedException() != null ? e.getLinkedException().getMessage() : e.getMessage();
			throw new OrdersException("Fichier d'ordres non conforme : " + detail, e);
		}
	}

	/**
	 * Donne les ordres chargés
	 *
	 * @return les ordres, null si aucun chargement n'a réussi
	 */
	public Orders getOrders() {
		return orders;
	}
}
