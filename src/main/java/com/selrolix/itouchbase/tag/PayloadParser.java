/*
 * Parses a tag payload of the form code or code|key=value|key=value into a code and a parameter
 * map, all inside the constructor; the getters only report what was found. Any broken rule returns
 * early with valid false and code and params null, so callers must check isValid before using the
 * other results.
 */
package com.selrolix.itouchbase.tag;

import com.selrolix.common.libs.StringLib;

import java.util.HashMap;
import java.util.Map;

public final class PayloadParser {

	private boolean valid = false;
	private final String payload;
	private String code = null;
	private Map<String, String> params = null;
	
	public PayloadParser(final String payload) {
		this.payload = payload;
		
		if( StringLib.isEmpty( payload ) ) {
			return;
		}
		
		// With no separator the whole text is the code, and params stays null rather than an empty
		// map. For example "C42" gives the code C42, while "C 42" is rejected because of its
		// whitespace.
		if( payload.indexOf('|') == -1 ) {
			// payload senza parametri
			if( StringLib.containsWhitespace( payload ) ) {
				return;
			}
			valid = true;
			code = payload;
			params = null;
		} else {
			// payload con parametri
			String tempCode = StringLib.substringBefore( this.payload, "|" );
			String paramsPart = StringLib.substringAfter( this.payload, "|" );
			if( StringLib.isEmpty( tempCode ) || StringLib.isEmpty( paramsPart ) ) {
				return;
			}
			
			Map<String, String> tempParams = new HashMap<String, String>();
			
			String[] paramsArray = StringLib.getTokens( paramsPart, '|', true );
			for( String param : paramsArray ) {
				if( param.indexOf( '=' ) == -1 ) {
					return;
				}
				String key = StringLib.substringBefore( param, "=" );
				if( StringLib.isEmpty( key ) || StringLib.containsWhitespace( key ) ) {
					return;
				}
				String value = StringLib.substringAfter( param, "=" );
				// A repeated key, as in "C|a=1|a=2", makes put return the earlier value, which
				// rejects the whole payload. Only keys are checked; values are kept as they
				// appear.
				if( tempParams.put( key, value ) != null ) {
					return;
				}
			}
			
			// The fields are set only after every parameter has passed, so a rejected payload
			// never exposes a partly filled map.
			valid = true;
			code = tempCode;
			params = tempParams;
		}
	}
	
	public String getPayload() {
		return payload;
	}

	public boolean isValid() {
		return valid;
	}

	public String getCode() {
		return code;
	}

	public Map<String, String> getParams() {
		return params;
	}
	
}
