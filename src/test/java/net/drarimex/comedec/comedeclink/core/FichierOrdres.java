/*
 * Writes orders XML for the tests and reads back the reports ComedecLink deposits. A builder owns
 * a base folder with four subfolders created at construction, and it accumulates instruction
 * elements numbered from 1. xml and ecrire wrap those instructions with the API, url, library
 * path, connection block and directories. Instructions stay in the builder after writing, so a
 * later file from the same builder repeats the earlier ones with the same ids. Reports are parsed
 * with DOM from rapports/executionReport_<id>.xml.
 */
package net.drarimex.comedec.comedeclink.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Écrit les fichiers d'ordres des tests et lit les comptes rendus déposés
 */
class FichierOrdres {
	/**
	 * The certificates folder comes from the certs.dir system property, or stubs/certs relative to
	 * the working directory.
	 */
	static final String CERTS = System.getProperty("certs.dir", "stubs/certs");
	/**
	 * Written as gclibPath in every orders file.
	 */
	static final String SOFTHSM = "/usr/lib/softhsm/libsofthsm2.so";

	final File dossier;
	final File entree;
	final File sortie;
	final File logs;
	final File rapports;
	/**
	 * Holds the instruction elements written so far; nombre numbers them.
	 */
	private final StringBuilder instructions = new StringBuilder();
	private int nombre = 0;

	FichierOrdres(File dossier) {
		this.dossier = dossier;
		entree = sousDossier("entree");
		sortie = sousDossier("sortie");
		logs = sousDossier("logs");
		rapports = sousDossier("rapports");
	}

	private File sousDossier(String nom) {
		File f = new File(dossier, nom);
		// mkdirs also creates missing parents; its result is ignored, so an existing folder is
		// accepted.
		f.mkdirs();
		return f;
	}

	/** Ajoute une instruction ; parametres : nom, type, valeur, ... */
	FichierOrdres instruction(String methode, String... parametres) {
		// id and order both take the running count, so the third call writes id="3" order="3".
		nombre++;
		// Every instruction gets the builder's own entree and sortie folders.
		instructions.append("<instruction id=\"").append(nombre).append("\" order=\"").append(nombre).append("\">")
				.append("<directories><datas input=\"").append(entree).append("\" output=\"").append(sortie)
				.append("\"/></directories><method name=\"").append(methode).append("\"><parameters>");
		// Parameters are read in triples of name, type and value; a length that is not a multiple
		// of three throws ArrayIndexOutOfBoundsException. Values are appended without escaping, so
		// they must not contain quotes, ampersands or angle brackets.
		for (int i = 0; i < parametres.length; i += 3) {
			instructions.append("<parameter name=\"").append(parametres[i]).append("\" type=\"").append(parametres[i + 1])
					.append("\" value=\"").append(parametres[i + 2]).append("\"/>");
		}
		instructions.append("</parameters></method></instruction>");
		return this;
	}

	/** Le fichier d'ordres ; connexion : blocs mutualAuthentification, connectionSSL, proxy */
	String xml(String id, String api, String version, String url, String connexion, String rapports) {
		// The logs folder is written as a file URI, while the rapports argument is inserted
		// exactly as given.
		return "<orders xmlns=\"\" id=\"" + id + "\"><API name=\"" + api + "\" version=\"" + version + "\"/><url>" + url
				+ "</url><gclibPath>" + SOFTHSM + "</gclibPath>" + connexion + "<directories logs=\"" + logs.toURI()
				+ "\" executionReport=\"" + rapports + "\"/><instructions>" + instructions + "</instructions></orders>";
	}

	/** Le bloc d'authentification par le magasin de clés logiciel de test */
	static String logiciel(String keyStore) {
		return "<mutualAuthentification keyStore=\"" + keyStore + "\" keyStorePassword=\"changeit\" keyStoreType=\"PKCS12\"/>";
	}

	/** Écrit le fichier d'ordres dans le dossier */
	File ecrire(String id, String api, String version, String url, String connexion) throws IOException {
		// The orders file is <id>.xml in the base folder and is overwritten if it already exists.
		File f = new File(dossier, id + ".xml");
		Files.writeString(f.toPath(), xml(id, api, version, url, connexion, rapports.toURI().toString()));
		return f;
	}

	/** Les instructions du compte rendu déposé pour les ordres id */
	NodeList rapport(String id) throws Exception {
		// The report name follows the orders id, and parsing throws if no such report was
		// deposited.
		Document doc = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().parse(new File(rapports, "executionReport_" + id + ".xml"));
		return doc.getElementsByTagName("instruction");
	}

	static String attribut(NodeList instructions, int i, String nom) {
		// A missing attribute gives an empty string. An index past the end gives a null item and a
		// NullPointerException.
		return ((Element) instructions.item(i)).getAttribute(nom);
	}

	/** La valeur du premier retour de l'instruction i */
	static String retour(NodeList instructions, int i) {
		// Reads the value attribute of the entry's first return element.
		return ((Element) ((Element) instructions.item(i)).getElementsByTagName("return").item(0)).getAttribute("value");
	}
}
