package net.drarimex.comedec.comedeclink.utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Fichier de log d'une exécution : un appender log4j2 écrit dans un fichier temporaire, déposé
 * ensuite dans le répertoire des logs désigné par le fichier d'ordres
 */
public class ComedecLinkLog {
	private static ComedecLinkLog instance = null;

	private static Logger logger = (Logger) LogManager.getLogger(ComedecLinkLog.class);

	/** Le fichier temporaire de log */
	private final File logFile;

	/** L'appender qui écrit dans ce fichier */
	private final FileAppender fileAppender;

	/**
	 * Accesseur à l'instance unique de cette classe (singleton)
	 *
	 * @return L'instance de cette classe
	 */
	public static synchronized ComedecLinkLog getInstance() {
		if (instance == null) {
			instance = new ComedecLinkLog();
		}
		return instance;
	}

	private ComedecLinkLog() {
		String date = ComedecLinkDate.formatDate(new Date(), ComedecLinkDate.PatternFormatDateEnum.DATE_PATTERN_XML);
		try {
			logFile = File.createTempFile("comedecLink_" + date + "_", ".log");
		} catch (IOException e) {
			throw new IllegalStateException("Impossible de cr\u00e9er le fichier de log", e);
		}
		logFile.deleteOnExit();
		LoggerContext context = (LoggerContext) LogManager.getContext(false);
		fileAppender = FileAppender.newBuilder()
				.setName("ComedecLinkFile")
				.withFileName(logFile.getPath())
				.setLayout(PatternLayout.newBuilder().withPattern("%d{yyyy-MM-dd HH:mm:ss} %-5level %c{1} - %msg%n").build())
				.setConfiguration(context.getConfiguration())
				.build();
		fileAppender.start();
		logger.addAppender(fileAppender);
	}

	/**
	 * Donne l'appender du fichier de log
	 *
	 * @return l'appender
	 */
	public Appender getFileAppender() {
		return fileAppender;
	}

	/**
	 * Dépose une copie du fichier de log dans le répertoire des logs ; une erreur est seulement
	 * journalisée
	 *
	 * @param logsDirectory l'URL du répertoire des logs
	 */
	public void commit(String logsDirectory) {
		try {
			ComedecLinkFile.uploadFile(Collections.singletonList(logFile.toURI().toURL()), new URL(logsDirectory));
			logger.debug("Logs d\u00e9pos\u00e9s dans {}", logsDirectory);
		} catch (MalformedURLException | ComedecLinkFileException | ComedecLinkConnectionException e) {
			logger.error("Erreur lors du d\u00e9p\u00f4t des logs dans " + logsDirectory, e);
		}
	}
}
