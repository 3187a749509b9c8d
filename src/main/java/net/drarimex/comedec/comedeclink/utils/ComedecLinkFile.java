package net.drarimex.comedec.comedeclink.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Copie et envoi des fichiers
 */
public class ComedecLinkFile {

	private ComedecLinkFile() {
	}

	/**
	 * Copie un fichier
	 *
	 * @param source le fichier à copier
	 * @param destination la copie
	 * @throws ComedecLinkFileException si la copie échoue
	 */
	public static void copyFile(File source, File destination) throws ComedecLinkFileException {
		try {
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new ComedecLinkFileException("Erreur lors de la copie de " + source + " vers " + destination, e);
		}
	}

	/**
	 * Construit l'URL d'un fichier à partir de son chemin
	 *
	 * @param path le chemin du fichier
	 * @return l'URL du fichier
	 * @throws ComedecLinkFileException si le chemin ne donne pas d'URL
	 */
	public static URL buildFileURL(String path) throws ComedecLinkFileException {
		try {
			return new File(path).toURI().toURL();
		} catch (MalformedURLException e) {
			throw new ComedecLinkFileException("Chemin de fichier invalide : " + path, e);
		}
	}

	/**
	 * Dépose des fichiers dans un répertoire donné par son URL : copie pour une URL "file", écriture
	 * par la connexion de l'URL sinon
	 *
	 * @param files les URL des fichiers à déposer
	 * @param directory l'URL du répertoire de destination
	 * @throws ComedecLinkFileException si un fichier ne peut être lu ou copié
	 * @throws ComedecLinkConnectionException si l'écriture vers une URL distante échoue
	 */
	public static void uploadFile(List<URL> files, URL directory) throws ComedecLinkFileException, ComedecLinkConnectionException {
		for (URL url : files) {
			File source = toFile(url);
			if ("file".equals(directory.getProtocol())) {
				File dir = toFile(directory);
				if (!dir.isDirectory()) {
					throw new ComedecLinkFileException("R\u00e9pertoire inexistant : " + dir);
				}
				copyFile(source, new File(dir, source.getName()));
			} else {
				try {
					URLConnection connection = new URL(directory, source.getName()).openConnection();
					connection.setDoOutput(true);
					try (OutputStream out = connection.getOutputStream(); InputStream in = Files.newInputStream(source.toPath())) {
						in.transferTo(out);
					}
				} catch (IOException e) {
					throw new ComedecLinkConnectionException("Erreur lors de l'envoi de " + source + " vers " + directory, e);
				}
			}
		}
	}

	/**
	 * Donne le fichier d'une URL "file"
	 */
	private static File toFile(URL url) throws ComedecLinkFileException {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			throw new ComedecLinkFileException("URL de fichier invalide : " + url, e);
		}
	}
}
