/*
 * Builds the reponseV2 treatment from the settings in OrdersSingleton. It applies the proxy when
 * present, records the gclib path, and connects through ConnexionReponseV2Singleton using either
 * the smartcard or a software keystore. It returns a TreatmentApiReponseV2 around the ReponseV2
 * port read from that singleton once the connect call has succeeded.
 */
package net.drarimex.comedec.comedeclink.core.treatment.treatment_factory;

import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.apis.reponseV2.ReponseV2;
import net.drarimex.comedec.comedeclink.apis.reponseV2.client.ConnexionReponseV2Singleton;
import net.drarimex.comedec.comedeclink.core.treatment.Treatment;
import net.drarimex.comedec.comedeclink.core.treatment.TreatmentApiReponseV2;
import net.drarimex.comedec.comedeclink.orders.CTMutualAuthentification;
import net.drarimex.comedec.comedeclink.orders.Orders;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersSingleton;

/**
 * Permet d'exposer un service pour traiter une commande
 * 
 */
public class TreatmentFactoryApiReponseV2 extends TreatmentFactory {

	/**
	 * Traite une commande
	 * 
	 * @param orders
	 * @return
	 * @throws ConnexionException
	 */
	@Override
	public Treatment createTreatment(Orders orders) throws Exception {

		if (OrdersSingleton.getInstance().getOrders().getProxy() != null) {
			// When the proxy is null, nothing is reset, so the JVM keeps proxy properties from any
			// earlier call.
			configureProxy();
		}

		//Connexion par smartcard si OrdersSingleton.getInstance().getOrders().getMutualAuthentification() est nulle
		//Connexion par logiciel sinon
		boolean authCarte = (OrdersSingleton.getInstance().getOrders().getMutualAuthentification() == null);
		// Called regardless of the mode. A SmartCardException from a malformed gclib path is
		// thrown before the try and so escapes unlogged.
		configurePath();


		String wsdlUrl = OrdersSingleton.getInstance().getOrders().getUrl();
		ReponseV2 connexion = null;
		try {
			if (authCarte) {
				ConnexionReponseV2Singleton.getInstance().connexionCarte(wsdlUrl);
			} else {
				CTMutualAuthentification auth = OrdersSingleton.getInstance().getOrders().getMutualAuthentification();
				// Empty or null keystore settings stop the keystore connection. A string of spaces
				// is not treated as empty.
				if (auth.getKeyStore() == null || auth.getKeyStore().equals("")
						|| auth.getKeyStorePassword() == null || auth.getKeyStorePassword().equals("")
						|| auth.getKeyStoreType() == null || auth.getKeyStoreType().equals("")) {

					// Thrown within the try, so the catch below logs it before passing it on.
					throw new ConnexionException("Erreur de parametres pour la connexion par certificat logiciel.");
				}

				ConnexionReponseV2Singleton.getInstance().connexionLogiciel(wsdlUrl, auth.getKeyStore(),
						auth.getKeyStorePassword(), auth.getKeyStoreType());
			}
			connexion = ConnexionReponseV2Singleton.getInstance().getPort();
		} catch (ConnexionException e) {
			logger.error("Erreur lors de la connexion \u00c3\u00a0 la plateforme reponseV2", e);
			throw e;
		}
		return new TreatmentApiReponseV2(connexion);

	}
}
