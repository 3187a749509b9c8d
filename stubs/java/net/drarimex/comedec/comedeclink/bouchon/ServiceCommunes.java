// Remplaçant de la plate-forme, pour les tests et les essais.
package net.drarimex.comedec.comedeclink.bouchon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.CommunesPortType;

/**
 * Service d'interrogation des villes V1 de la plate-forme de remplacement, sur les communes de communes.txt
 */
final class ServiceCommunes implements CommunesPortType {

	/** Lignes « code INSEE + espace + nom » */
	private final List<String> communes = new ArrayList<>();

	/**
	 * Charge les communes du fichier communes.txt (lignes « codeINSEE;Nom ») du chemin des classes
	 *
	 * @throws IOException si le fichier manque ou ne se lit pas
	 */
	ServiceCommunes() throws IOException {
		try (InputStream flux = ServiceCommunes.class.getResourceAsStream("/communes.txt")) {
			if (flux == null) {
				throw new IOException("Fichier communes.txt introuvable dans le chemin des classes");
			}
			BufferedReader lecteur = new BufferedReader(new InputStreamReader(flux, StandardCharsets.UTF_8));
			String ligne;
			while ((ligne = lecteur.readLine()) != null) {
				ligne = ligne.strip();
				if (!ligne.isEmpty() && !ligne.startsWith("#")) {
					String[] champs = ligne.split(";", 2);
					communes.add(champs[0].strip() + " " + champs[1].strip());
				}
			}
		}
	}

	@Override
	public List<String> rechercherCommunes(String nom) {
		String cherche = nom == null ? "" : nom.toLowerCase(Locale.ROOT);
		List<String> trouvees = new ArrayList<>();
		for (String commune : communes) {
			String nomCommune = commune.substring(commune.indexOf(' ') + 1);
			if (nomCommune.toLowerCase(Locale.ROOT).contains(cherche)) {
				trouvees.add(commune);
			}
		}
		return trouvees;
	}
}
