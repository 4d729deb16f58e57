/*
 * Wraps a map of report parameters as a GET request: it turns to and from a flat JSON object,
 * builds its URL from the first entry of ReportConfig.reportUrls, and can build a second URL that
 * leaves out the timing fields. send hands the request to a new RequestSender for asynchronous
 * delivery.
 */
package com.telnenor.mobile.csdk.umupdate.report;

import com.telnenor.mobile.csdk.umupdate.util.QueryBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportRequest extends u.upd.e {
	public static String[] urls;

	private static final String TAG = ReportRequest.class.getName();

	public Map params;

	public ReportRequest(Map params) {
		this.params = params;
	}

	public void send() {

		RequestSender rs = new RequestSender();
		rs.sendAsync(this, null);
	}

	@Override
	public String getHttpMethod() {
		return GET;
	}

	@Override
	public JSONObject toJson() {
		return new JSONObject(this.params);
	}

	/**
	 * Copies each top-level key and its value into a new map, so nested objects stay as JSON
	 * values.
	 */
	public static ReportRequest fromJson(JSONObject jsonObj)
			throws JSONException {
		Iterator itKey = jsonObj.keys();

		Map params = new HashMap();
		while (itKey.hasNext()) {
			String key = (String) itKey.next();
			Object value = jsonObj.get(key);
			params.put(key, value);
		}
		return new ReportRequest(params);
	}

	@Override
	public String toGetUrl() {
		return QueryBuilder.buildUrl(ReportConfig.reportUrls[0], this.params).toString();
	}

	/**
	 * Skips the keys date, action_type, time and ts and copies every other entry into a new map,
	 * leaving this.params unchanged.
	 */
	public String toGetUrlWithoutTimeFields() {
		Map params = new HashMap();
		for (String key : (Set<String>) this.params.keySet()) {
			if ((key.equals("date")) || (key.equals("action_type"))
					|| (key.equals("time")) || (key.equals("ts")))
				continue;
			params.put(key, this.params.get(key));
		}

		return QueryBuilder.buildUrl(ReportConfig.reportUrls[0], params);
	}
}
