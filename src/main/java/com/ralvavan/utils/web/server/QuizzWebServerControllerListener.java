package com.ralvavan.utils.web.server;

import java.util.Map;

/**
 * Hears the quiz statements (launched, answered, completed) with the learner's connection data.
 */
public interface QuizzWebServerControllerListener extends WebServerControllerListener {

    /**
     * @param datas the statement, keyed EDUCATION_DATAMAP_*
     */
    void onRequestReceived(Map datas);
}
