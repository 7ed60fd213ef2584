/*
 * Fetches the list of upgradable apps by pairing a GetUpgradableAppsRequestBuilder with a
 * processor that turns the response text into UpdateMarketApps, while GZipHttpDelegate supplies
 * the transport.
 */
package com.brarofen.appmanager.http;

import com.brarofen.appmanager.model.UpdateMarketApps;
import com.brarofen.rpc.http.delegate.GZipHttpDelegate;
import com.brarofen.rpc.http.exception.ContentParseException;
import com.brarofen.rpc.http.processor.Processor;

public class GetUpgradableAppsDelegate extends GZipHttpDelegate<GetUpgradableAppsRequestBuilder, UpdateMarketApps> {

    public GetUpgradableAppsDelegate() {
        super(new GetUpgradableAppsRequestBuilder(), new GetUpgradableAppsProcessor());
    }

    private static class GetUpgradableAppsProcessor implements Processor<String, UpdateMarketApps, ContentParseException> {
        @Override
        public UpdateMarketApps process(String content) throws ContentParseException {
            // The whole response text is parsed as JSON, and any ContentParseException propagates
            // out of process.
            return UpdateMarketApps.parseFromJson(content);
        }

    }
}
