package net.drarimex.comedec.comedeclink.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Mise en forme des dates
 */
public class ComedecLinkDate {

	/**
	 * Formats de date
	 */
	public enum PatternFormatDateEnum {
		/** Date et heure à la façon XML, sans ':' pour pouvoir entrer dans un nom de fichier */
		DATE_PATTERN_XML("yyyy-MM-dd'T'HH-mm-ss");

		private final String pattern;

		PatternFormatDateEnum(String pattern) {
			this.pattern = pattern;
		}
	}

	private ComedecLinkDate() {
	}

	/**
	 * Met une date en forme
	 *
	 * @param date la date
	 * @param format le format voulu
	 * @return la date mise en forme
	 */
	public static String formatDate(Date date, PatternFormatDateEnum format) {
		return new SimpleDateFormat(format.pattern).format(date);
	}
}
