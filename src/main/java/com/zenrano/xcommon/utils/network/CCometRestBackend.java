/*
 * Sends project, test-cycle, prioritization and test-result requests to a Comet REST server
 * through the shared connection manager, always building the path as a leading slash plus the
 * service path. Each public method picks a path and hands it to one of three private helpers (GET,
 * POST, PUT). The helpers log to standard output and return the raw response string, or null when
 * the manager returns null or throws. getPrioritization adds a second stage: it parses the POST
 * response and rewrites its test list into the caller's JSON shape, or returns an error response
 * built by JsonApiHelper.
 */
package com.zenrano.xcommon.utils.network;

import acme.JsonApiHelper;

import com.zenrano.xcommon.CLocalization;
import com.zenrano.xcommon.IConstantsResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides the basis for all operations with a REST based API.
 */
public class CCometRestBackend implements IConstantsResults {
    /**
     * Every request helper calls this manager. If it is null, each request throws inside its try
     * block, the exception is caught, and the request returns null.
     */
    public CCometRestConnectionManager connectionManager;

    public CCometRestBackend(CCometRestConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Returns the raw server response, or null on any failure. It does not parse the response.
     */
    public String getProject(String projectId) {
        return requestGet("projects/" + projectId, "");
    }

    public String createProject(String createProjectJsonRequest) {
        return requestPost("projects/", "", createProjectJsonRequest);
    }

    public String createTestCycle(String projectId, String createTestCycleJsonRequest) {
        return requestPost("projects/" + projectId + "/testCycles", "", createTestCycleJsonRequest);
    }

    /**
     * Posts the request, then rebuilds the reply. For example,
     * {"message":"Success","tests":["T_12","T_7"]} becomes {"list": {"object":
     * [{"id":"12"},{"id":"7"}]}}.
     */
    public String getPrioritization(String projectId, String prioritizationRequest, CLocalization loc) {
        String jsonResult = requestPost("projects/" + projectId + "/testCycles/tcp", "", prioritizationRequest);

        // A null result covers both a null reply from the connection manager and an exception
        // caught in requestPost.
        if (jsonResult == null) {
            return JsonApiHelper.errorResponse(loc.getTerm("error.content.comet.Not_enough_data"));
        }

        // Converts the JSon result to our format
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"list\": {");
        sb.append("\"object\": [");
        String message = null;
        try {
            JSONObject o = new JSONObject(jsonResult);
            // getString throws JSONException when "message" is absent, so message is never null by
            // the time it is checked below.
            message = o.getString("message");
            JSONArray tests = o.getJSONArray("tests");
            for (int i = 0; i < tests.length(); i++) {
                String id = tests.getString(i);
                // replaceFirst strips the first "T_" anywhere in the id, not only at its start.
                // For example, "AT_5" becomes "A5".
                id = id.replaceFirst("T_", ""); // remove the Comet T_ prefix
                sb.append("{\"id\":\"" + id + "\"}");
                // A comma is written after every element except the last, so a one-element array
                // gets no comma.
                if (i < tests.length() - 1) {
                    sb.append(",");
                }
            }
        } catch (JSONException e1) {
            // Any JSON problem, such as a missing "tests" array or a non-string element, gives the
            // generic error response without a localized message.
            return JsonApiHelper.errorResponse();
        }
        sb.append("]");
        sb.append("}");
        sb.append("}");

        // This is a case-sensitive substring test, so any message containing "Success" is
        // accepted.
        if (message.contains("Success")) {
            return sb.toString();
        } else {
            return JsonApiHelper.errorResponse(loc.getTerm("error.content.comet.Failed_prioritization"));
        }
    }

    public String createOrUpdateTestResult(String projectId, String testCycleId, String createOrUpdateResultJsonRequest) {
        return requestPut("projects/" + projectId + "/testCycles/" + testCycleId + "/test", "", createOrUpdateResultJsonRequest);
    }

    // *****************************************************************************
    // ** internal methods
    // *****************************************************************************

    /**
     * Sends a GET request to the Comet REST server.
     *
     * @param servicePath
     *            the service path, without leading slash
     * @param queryParams
     *            the query string, may be null or empty
     * @return the server response, or null on failure
     */
    private String requestGet(String servicePath, String queryParams) {
        System.out.println("*****************************************************************************");
        System.out.println(">>>>>> [REST/GET ] " + servicePath + "()");

        try {
            String restServiceResponse = null;
            // The query string is appended only when it is non-blank. Every caller in this class
            // passes "", so only the path is sent.
            if (queryParams != null && queryParams.trim().length() > 0) {
                restServiceResponse = this.connectionManager.getData("/" + servicePath + "?" + queryParams);
            } else {
                restServiceResponse = this.connectionManager.getData("/" + servicePath);
            }

            // The connection manager signals failure by returning null. That null is passed on
            // unchanged to the caller.
            if (restServiceResponse == null) {
                System.out.println(">>>>>> [REST/GET ] " + servicePath + "() Failure!");
                return null;
            }
            System.out.println(">>>>>> [REST/GET ] " + servicePath + "() success: " + restServiceResponse);

            return restServiceResponse;
        } catch (Exception e) {
            System.out.println(">>>>>> [REST/GET ] " + servicePath + "() Exception: " + e);
            return null;
        }
    }

    /**
     * Mirrors requestGet, but sends postData as the request body through postData on the
     * connection manager.
     */
    private String requestPost(String servicePath, String queryParams, String postData) {
        System.out.println("*****************************************************************************");
        System.out.println(">>>>>> [REST/POST] " + servicePath + "()");

        try {
            String restServiceResponse = null;
            if (queryParams != null && queryParams.trim().length() > 0) {
                restServiceResponse = this.connectionManager.postData("/" + servicePath + "?" + queryParams, postData);
            } else {
                restServiceResponse = this.connectionManager.postData("/" + servicePath, postData);
            }

            if (restServiceResponse == null) {
                System.out.println(">>>>>> [REST/POST] " + servicePath + "() Failure!");
                return null;
            }
            System.out.println(">>>>>> [REST/POST] " + servicePath + "() success: " + restServiceResponse);

            return restServiceResponse;
        } catch (Exception e) {
            System.out.println(">>>>>> [REST/POST] " + servicePath + "() Exception: " + e);
            return null;
        }
    }

    /**
     * Mirrors requestPost, but uses putData. It serves createOrUpdateTestResult.
     */
    private String requestPut(String servicePath, String queryParams, String postData) {
        System.out.println("*****************************************************************************");
        System.out.println(">>>>>> [REST/PUT] " + servicePath + "()");

        try {
            String restServiceResponse = null;
            if (queryParams != null && queryParams.trim().length() > 0) {
                restServiceResponse = this.connectionManager.putData("/" + servicePath + "?" + queryParams, postData);
            } else {
                restServiceResponse = this.connectionManager.putData("/" + servicePath, postData);
            }

            if (restServiceResponse == null) {
                System.out.println(">>>>>> [REST/PUT] " + servicePath + "() Failure!");
                return null;
            }
            System.out.println(">>>>>> [REST/PUT] " + servicePath + "() success: " + restServiceResponse);

            return restServiceResponse;
        } catch (Exception e) {
            System.out.println(">>>>>> [REST/PUT] " + servicePath + "() Exception: " + e);
            return null;
        }
    }
}
