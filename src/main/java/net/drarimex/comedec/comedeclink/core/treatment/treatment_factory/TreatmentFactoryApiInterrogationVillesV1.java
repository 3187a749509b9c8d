/*
 * Builds the city-lookup treatment, and only when OrdersSingleton holds SSL settings. It applies
 * the optional proxy, then connects through ConnexionInterrogationVillesV1Singleton with the URL,
 * the trust store values and ComedecLink.getCnCheck(). It wraps the resulting CommunesPortType
 * port in a TreatementApiInterrogationVillesV1. Unlike the other factories here, it neither calls
 * configurePath nor uses mutual authentication.
 */
package net.drarimex.comedec.comedeclink.core.treatment.treatment_factory;

import net.drarimex.comedec.comedeclink.apis.exceptions.ConnexionException;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.CommunesPortType;
import net.drarimex.comedec.comedeclink.apis.interrogationVillesV1.client.ConnexionInterrogationVillesV1Singleton;
import net.drarimex.comedec.comedeclink.core.ComedecLink;
import net.drarimex.comedec.comedeclink.core.treatment.TreatementApiInterrogationVillesV1;
import net.drarimex.comedec.comedeclink.core.treatment.Treatment;
import net.drarimex.comedec.comedeclink.orders.Orders;
import net.drarimex.comedec.comedeclink.orders.utils.OrdersSingleton;

public class TreatmentFactoryApiInterrogationVillesV1  extends  TreatmentFactory{

	@Override
	public Treatment createTreatment(Orders orders) throws ConnexionException {
		if (OrdersSingleton.getInstance().getOrders().getProxy() != null) {
			configureProxy();
		}
		// SSL settings are mandatory here; without them control falls through to the exception at
		// the end.
		if (OrdersSingleton.getInstance().getOrders().getConnectionSSL() != null){
			
			//Configure les paramètres ssl
			String trustStore = OrdersSingleton.getInstance().getOrders().getConnectionSSL().getTrustStore();
			String trustStoreType = OrdersSingleton.getInstance().getOrders().getConnectionSSL().getTrustStoreType();
			// The trust store values are passed on as read, with no null or empty check here.
			String trustStorePassword = OrdersSingleton.getInstance().getOrders().getConnectionSSL().getTrustStorePassword();
			
			//Configure la connexion par SSL
			
			String wsdlUrl = OrdersSingleton.getInstance().getOrders().getUrl();
			CommunesPortType connexion = null;
			try {
				ConnexionInterrogationVillesV1Singleton.getInstance().connexion(wsdlUrl, trustStore, trustStoreType, trustStorePassword,ComedecLink.getCnCheck());
				// The port is fetched only after connexion has returned without throwing.
				connexion = ConnexionInterrogationVillesV1Singleton.getInstance().getPort();
			} catch (ConnexionException e) {
				logger.error("Erreur lors de la connexion \u00c3\u00a0 la plateforme interrogationVillesV1", e);
				throw e;
			}
			return new  TreatementApiInterrogationVillesV1(connexion );
			
		} 
		// Thrown outside the try, so this missing-SSL case is not logged by this method.
		throw new ConnexionException("Les param\u00c3\u00a8tres de connexion SSL sont requis pour ce connecter \u00c3\u00a0 la plate-forme d'interrogation des villes.");
		
	}

}
