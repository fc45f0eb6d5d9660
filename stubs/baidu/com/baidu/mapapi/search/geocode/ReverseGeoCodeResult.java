// Stand-in for the map SDK's reverse geocoding result: the error code and the street.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	/**
	 * Street only, unlike the SDK.
	 */
	public static class AddressComponent {
		public String street;
	}

	private final AddressComponent addressDetail = new AddressComponent();

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
