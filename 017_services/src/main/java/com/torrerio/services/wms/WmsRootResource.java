/*
 * Lists the maps named in the rest context under the key "mapNames" as WMSServiceInfo entries.
 * Each entry pairs a raw name with a URL made from the request's remaining URL plus the UTF-8
 * URL-encoded name.
 */
package com.torrerio.services.wms;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class WmsRootResource extends ResourceBaseAdapter {

	public WmsRootResource( Context context, Request request, Response response ) {
		super( context, request, response );
		List<String> operations = new ArrayList<String>();
		operations.add( "GET" );
		setSupportedOperations( operations );
	}

	@Override
	public Object getResourceContent() {
		List<String> mapNames = ( List<String> ) getRestContext().get( "mapNames" );
		// A missing list yields an empty array rather than null.
		if ( mapNames != null ) {
			WMSServiceInfo[] mapNamesEncoded = new WMSServiceInfo[mapNames.size()];
			for ( int i = 0; i < mapNames.size(); i++ ) {
				String encodedName = mapNames.get( i );
				try {
					// URLEncoder uses form encoding, so "my map" becomes "my+map" in the URL while
					// mapName keeps the raw text.
					encodedName = URLEncoder.encode( encodedName, "utf-8" );
				} catch ( UnsupportedEncodingException e ) {
					throw new HttpException( Status.SERVER_ERROR_INTERNAL, "charset utf-8 not support", e );
				}
				WMSServiceInfo info = new WMSServiceInfo();
				info.mapName = mapNames.get( i );
				info.url = getRemainingURL() + "/" + encodedName;
				mapNamesEncoded[i] = info;
			}
			return mapNamesEncoded;
		}
		return new WMSServiceInfo[0];
	}
}
