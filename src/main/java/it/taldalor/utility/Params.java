package it.taldalor.utility;

public class Params {

	// password of the page PDFs (null or empty when they have none)
	public static String SECRET_PDF;
}
