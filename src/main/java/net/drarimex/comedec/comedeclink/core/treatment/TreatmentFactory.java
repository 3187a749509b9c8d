package net.drarimex.comedec.comedeclink.core.treatment;

import net.drarimex.comedec.comedeclink.orders.Orders;

/**
 * Treatment factory, interface used to create the treatment for the given orders
 *
 */
public interface TreatmentFactory {
    /**
     * Declared to throw any Exception, so callers must handle every checked failure.
     */
    Treatment createTreatment(Orders orders) throws Exception;
}
