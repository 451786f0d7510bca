/*
 * Turns one ScanData into a POST to the statistics endpoint. The constructor points the inherited
 * apiUrl and request at that endpoint. onResult then adds the user id, the coordinates, a numeric
 * code type and the remaining ScanData fields as parameters, and sends the request.
 */
package com.torlelia.barcode.stats;

import android.content.Context;
import android.util.Log;

import com.torlelia.barcode.ApiRequest;
import com.torlelia.barcode.ApiTask;
import com.torlelia.barcode.HttpMethod;
import com.torlelia.barcode.dao.DbManager;
import com.torlelia.barcode.profile.ProfileData;
import com.torlelia.barcode.profile.ProfileSession;

import java.io.UnsupportedEncodingException;

public final class StatisticsUploader extends ApiTask {

	// members
	private ScanData scanData = null;
	private String result = "";
	private Context context = null;
	private String response = null;
	private final String logTag = "StatisticsProcessor";

	// store location of API in 'apiUrl'
	private String endpointUrl = "https://int-stats.example/apiv2/log_scanner_activity";

	@Override
	protected final String getUrl() { return result; }


	// constructor
	public StatisticsUploader(final ScanData scanData, final Context context) {
		// let 'ApiTask' know where the API is
		apiUrl = endpointUrl;
		this.scanData = scanData;
		// create the request for the API
		request = new ApiRequest(apiUrl);
		this.context = context;
	}


	@Override
	protected final void onResult() {
		try {
			String lon = "0.0", lat = "0.0";
			// Both coordinates default to "0.0" when the ScanData has no location.
			if(scanData.getLocation() != null) {
				lon = String.valueOf(scanData.getLocation().getLongitude());
				lat= String.valueOf(scanData.getLocation().getLatitude());
			}
			// The user id comes from the session profile, with an empty or null id mapped to "0".
			// Without a session profile it falls back to the stored login user, and stays "0" when
			// there is none.
			String userId = "0";
			if(ProfileSession.getInstance().getProfile() != null) {
				userId = ProfileSession.getInstance().getProfile().getId();
				if("".equals(userId) || userId == null){
					userId = "0";
				}
			}else{
				ProfileData profileData = DbManager.getInstance(context).getLoginUser();
				if(profileData != null){
					userId = profileData.getId();
				}
			}
			request.addParameter("id_user_torlelia", userId);
			request.addParameter("geolocation_long", lon);
			request.addParameter("geolocation_lat", lat);
			// Format names are compared case-insensitively: QR_CODE maps to 1, DATA_MATRIX to 3,
			// and anything else, such as EAN_13, to 2.
			int codeType = 2;
			if(scanData.getCodeType().equalsIgnoreCase("QR_CODE")) { codeType = 1; }
			else if(scanData.getCodeType().equalsIgnoreCase("DATA_MATRIX")) { codeType = 3; }
			request.addParameter("code_type", String.valueOf(codeType));
			request.addParameter("raw_scanned_data", this.scanData.getRawData());
			request.addParameter("os_type", this.scanData.getOsType());
			request.addParameter("os_version", this.scanData.getOsVersion());
			request.addParameter("device_unique_id", this.scanData.getDeviceUniqueId());
			request.addParameter("reader_version", this.scanData.getReaderVersion());
			request.addParameter("final_url", this.scanData.getFinalUrl());
			request.addParameter("action_type", this.scanData.getActionType());
			// send REST POST with parameters
			Log.d(logTag, "executing rest method: " + apiUrl);
			request.send(HttpMethod.POST);
			// The body is read only for status 200; any other status leaves response null.
			if(request.getStatusCode() == 200) {
				response = request.getBody();
				if(response != null && response.length() != 0 && ! response.equals("0")) {
					if(response.equals("0\n")) {
						;
					}
				}
			}
		}
		catch(UnsupportedEncodingException e) { e.printStackTrace(); }
	}

}
