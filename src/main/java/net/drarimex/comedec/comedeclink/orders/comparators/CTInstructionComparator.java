/*
 * Sorts instructions by ascending getOrder value; equal orders compare as 0, so their relative
 * position depends on the sorting algorithm.
 */
package net.drarimex.comedec.comedeclink.orders.comparators;

import java.util.Comparator;

import net.drarimex.comedec.comedeclink.orders.CTInstruction;

/**
 * Range les instructions selon leur ordre d'exécution
 */
public class CTInstructionComparator implements Comparator<CTInstruction> {

	@Override
	public int compare(CTInstruction i1, CTInstruction i2) {
		// Integer.compare avoids subtraction overflow; for example, orders 3 and 5 give a negative
		// result, placing 3 first.
		return Integer.compare(i1.getOrder(), i2.getOrder());
	}
}
