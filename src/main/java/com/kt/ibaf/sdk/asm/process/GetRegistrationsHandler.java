/*
 * Answers GetRegistrations entirely from the local database, with no authenticator command.
 * onStart looks up the authenticator record for the requested index. It then fetches the app IDs
 * stored for that AAID, device key and a freshly generated salt, and collects the key handles for
 * each app ID. onStart always posts MSG_FINISH, and onFinish turns statusCode and registrations
 * into the JSON reply.
 */
package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.zenteren.fido.uaf.util.Base64URLHelper;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.AppRegistration;
import com.kt.ibaf.sdk.asm.uaf.asm.api.GetRegistrationsOut;
import com.kt.ibaf.sdk.asm.uaf.asm.api.GetRegistrationsRequest;
import com.kt.ibaf.sdk.asm.uaf.asm.api.GetRegistrationsResponse;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;

/**
 * FIDO client ASM의 GetRegistrations operation 처리 핸들러
 * @attention JSON data 형식으로 들어오는 등록정보 조회를 처리한다.
 * 로컬 DB에서 디바이스 정보와 인증기 정보를 추출하여 등록정보를 조회하기 위한 데이터를 구성한다.
 * 인증기에 필터링된 디바이스/인증기 정보로 AppIds를 조회한다.
 * AppId별 등록정보를 조회한다.
 * 처리된 인증기별 등록정보를 JSON data 형식으로 응답한다.
 */
public class GetRegistrationsHandler extends OperationHandler {

	private Activity activity;
	private AsmProcessor callback;
	private String requestJson;
	private GetRegistrationsRequest request;
	private GetRegistrationsOut registrations;
	private short statusCode;
	
	public GetRegistrationsHandler(Activity activity, AsmProcessor callback, String requestJson) {
		this.activity = activity;
		this.callback = callback;
		this.requestJson = requestJson;
		this.request = DJsonParser.fromJson(requestJson, GetRegistrationsRequest.class);
		// Stays 1 unless onStart completes its lookups, so a null request or any exception reports
		// failure.
		this.statusCode = 1;
	}

	@Override
	public void onStart() {
		// Every exception in the lookups is caught here, which leaves statusCode at 1 and
		// registrations unset.
		try {
			AuthDatabaseHelper policyStore = AuthDatabaseHelper.getInstance(activity);

			if (this.request != null) {
				AsmAuthenticatorRecord authenticator = policyStore.getAuthenticatorInfo(request.getAuthenticatorIndex());
				String aaid = authenticator.getAaid();
				byte[] deviceKey = CryptoUtil.getDeviceKey(activity);
				byte[] salt = CryptoUtil.generateSalt();

				// The device key and salt are passed as Base64URL strings to match how the lookup
				// takes them.
				String[] appIds = policyStore.getAppIdsByCallerAndPersona(aaid, Base64URLHelper.encodeToString(deviceKey), Base64URLHelper.encodeToString(salt));
				
				AppRegistration[] appRegistration;
				// No stored app IDs is still a success, returning an empty registration list.
				if (appIds == null) {
					appRegistration = new AppRegistration[0]; 
				} else {
					appRegistration = new AppRegistration[appIds.length];
					int count = 0;
					for (String appId : appIds) {
						// Each app ID gets one AppRegistration, in the same order as appIds,
						// holding the key handles stored for that AAID and app ID.
						String[] keyHandles = policyStore.getRecordsByAppId(authenticator.getAaid(), appId);
						appRegistration[count] = new AppRegistration(appId, keyHandles);
						count++;
					}
				}
				registrations = new GetRegistrationsOut();
				registrations.setAppRegs(appRegistration);
				statusCode = 0;
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		sendEmptyMessage(OperationHandler.MSG_FINISH);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
	
	/**
	 * Left empty because this handler sends nothing to the authenticator.
	 */
	@Override
	public void onResult(Bundle bundle) {
	}
	
	@Override
	public void onFinish() {
		GetRegistrationsResponse response = new GetRegistrationsResponse();
		response.setStatusCode(statusCode);			
		if (statusCode == 0) {
			response.setResponseData(registrations);
		}
		String registrationJson = response.toJson();
		
		if (callback != null) {
			callback.finishWithResult(String.valueOf(statusCode), registrationJson);
		}
	}
}
