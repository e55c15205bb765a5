// Stand-in for the Linphone SDK class org.linphone.core.DialPlan.
package org.linphone.core;

/**
 * A country and its calling code (Factory.getDialPlans() lists them).
 */
public class DialPlan {
	private final String country;
	private final String isoCountryCode;
	private final String countryCallingCode;

	DialPlan(String country, String isoCountryCode, String countryCallingCode) {
		this.country = country;
		this.isoCountryCode = isoCountryCode;
		this.countryCallingCode = countryCallingCode;
	}

	public String getCountry() {
		return country;
	}

	public String getIsoCountryCode() {
		return isoCountryCode;
	}

	/** Digits only, without "+". */
	public String getCountryCallingCode() {
		return countryCallingCode;
	}

	@Override
	public String toString() {
		return country + " (+" + countryCallingCode + ")";
	}

	/**
	 * Only 53 countries in this stub, far fewer than the SDK's own dial plan table; Canada and
	 * United States share calling code 1.
	 */
	static final DialPlan[] ALL = {
		new DialPlan("Argentina", "AR", "54"), new DialPlan("Australia", "AU", "61"),
		new DialPlan("Austria", "AT", "43"), new DialPlan("Belgium", "BE", "32"),
		new DialPlan("Brazil", "BR", "55"), new DialPlan("Canada", "CA", "1"),
		new DialPlan("Chile", "CL", "56"), new DialPlan("China", "CN", "86"),
		new DialPlan("Colombia", "CO", "57"), new DialPlan("Czech Republic", "CZ", "420"),
		new DialPlan("Denmark", "DK", "45"), new DialPlan("Egypt", "EG", "20"),
		new DialPlan("Finland", "FI", "358"), new DialPlan("France", "FR", "33"),
		new DialPlan("Germany", "DE", "49"), new DialPlan("Greece", "GR", "30"),
		new DialPlan("Hong Kong", "HK", "852"), new DialPlan("Hungary", "HU", "36"),
		new DialPlan("India", "IN", "91"), new DialPlan("Indonesia", "ID", "62"),
		new DialPlan("Ireland", "IE", "353"), new DialPlan("Israel", "IL", "972"),
		new DialPlan("Italy", "IT", "39"), new DialPlan("Japan", "JP", "81"),
		new DialPlan("Kenya", "KE", "254"), new DialPlan("Malaysia", "MY", "60"),
		new DialPlan("Mexico", "MX", "52"), new DialPlan("Netherlands", "NL", "31"),
		new DialPlan("New Zealand", "NZ", "64"), new DialPlan("Nigeria", "NG", "234"),
		new DialPlan("Norway", "NO", "47"), new DialPlan("Pakistan", "PK", "92"),
		new DialPlan("Peru", "PE", "51"), new DialPlan("Philippines", "PH", "63"),
		new DialPlan("Poland", "PL", "48"), new DialPlan("Portugal", "PT", "351"),
		new DialPlan("Romania", "RO", "40"), new DialPlan("Russia", "RU", "7"),
		new DialPlan("Saudi Arabia", "SA", "966"), new DialPlan("Singapore", "SG", "65"),
		new DialPlan("South Africa", "ZA", "27"), new DialPlan("South Korea", "KR", "82"),
		new DialPlan("Spain", "ES", "34"), new DialPlan("Sweden", "SE", "46"),
		new DialPlan("Switzerland", "CH", "41"), new DialPlan("Taiwan", "TW", "886"),
		new DialPlan("Thailand", "TH", "66"), new DialPlan("Turkey", "TR", "90"),
		new DialPlan("Ukraine", "UA", "380"), new DialPlan("United Arab Emirates", "AE", "971"),
		new DialPlan("United Kingdom", "GB", "44"), new DialPlan("United States", "US", "1"),
		new DialPlan("Vietnam", "VN", "84"),
	};
}
