/*
 * Each call takes a success listener and an error handler and returns a ProviderRequest token.
 * getProjectInfo takes no id, so the implementation must already hold one.
 */
package com.zenbenex.multiradio.domain;

import com.zenbenex.radio.domain.DataModel;

import java.util.Map;

/**
 * Interface to data provider
 */
public interface DataProvider {
    ProviderRequest getChannel(String projectId, DataListener<DataModel.StationInfoData> response, ErrorHandler error);
    ProviderRequest getProjectInfo(DataListener<DataModel.StationInfoData> response, ErrorHandler error);
    ProviderRequest getLocalization(String lang, DataListener<Map<String, String>> strings, ErrorHandler error);
}
