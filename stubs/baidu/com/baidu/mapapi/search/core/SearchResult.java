// Stand-in for the map SDK's search result base: the error code a result carries.
package com.baidu.mapapi.search.core;

public class SearchResult {

	/**
	 * Only two codes here; the SDK lists more.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
