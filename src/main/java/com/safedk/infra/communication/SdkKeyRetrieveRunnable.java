/*
 * Runnable that asks the server for an sdk_key in exchange for an API key, using the inherited
 * server address and connect timeout. It posts a small JSON body and, on a 2xx reply, parses the
 * JSON response and keeps its sdk_key string. Every failure, including a non-2xx status, is only
 * logged, so sdkKey stays null; callers read the result through getSdkKey after run has finished.
 */
package com.safedk.infra.communication;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.safedk.infra.logger.InfraLogger;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SdkKeyRetrieveRunnable extends BaseRunnable{

    int uploadErrorCode = 0;
    private String apiKey;
    String sdkKey = null;

    public SdkKeyRetrieveRunnable(String url, String apiKey, int connectTimeout) {
        // No token and a read timeout of 0 are handed to the base; only the connect timeout is
        // applied to the request below.
        super(url, null, connectTimeout, 0);
        this.apiKey = apiKey;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    @Override
    public void run() {

        String urlString = server + "/v1/build/sdk_key";
        InfraLogger.getInstance().logDebug("Sending request to " + urlString);
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(connectTimeout);
            String payload = "{\"api_key\": \"" + apiKey + "\"}";
            // the api key is kept out of the log
            InfraLogger.getInstance().logDebug("Request: {\"api_key\": \"***\"}");
            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
            // getBytes without an argument encodes the payload with the platform default charset.
            os.write(payload.getBytes());
            os.flush();
            os.close();

            int responseCode = conn.getResponseCode();

            if (responseCode >= 200 && responseCode < 300) {
                InputStreamReader inputStream = new InputStreamReader(conn.getInputStream());
                JsonObject asJsonObject = new JsonParser().parse(inputStream ).getAsJsonObject();
                // If the response has no sdk_key member, get returns null and getAsString throws,
                // which the general Exception handler catches and logs, leaving sdkKey null.
                sdkKey = asJsonObject.get("sdk_key").getAsString();
            } else {
                InfraLogger.getInstance().logWarn(errorMsg("Received response code " + responseCode));
            }
        } catch (MalformedURLException e) {
            InfraLogger.getInstance().logError(errorMsg(e.getMessage()));
        } catch (IOException e) {
            InfraLogger.getInstance().logError(errorMsg(e.getMessage()));
        } catch (Exception e) {
            InfraLogger.getInstance().logError(errorMsg(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private String errorMsg(String error) {
        return String.format("Error verifying sdk_key: %s", error);
    }
}
