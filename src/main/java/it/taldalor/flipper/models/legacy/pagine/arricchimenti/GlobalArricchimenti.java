/*
 * Process-wide holder for the parsed Arrichimenti, replaced by XMLHandlerArricch at each
 * arricchimenti element.
 */
package it.taldalor.flipper.models.legacy.pagine.arricchimenti;

public class GlobalArricchimenti {
	public static Arrichimenti arricch;
}
