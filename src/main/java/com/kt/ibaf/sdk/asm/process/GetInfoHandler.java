/*
 * Answers a GetInfo request by asking the authenticator module for its authenticator list and
 * replying with those locally stored authenticator records whose AAID appears in that list. The
 * constructor parses the JSON and presets a failing status. onStart dispatches a header-only
 * command through OperationRouter, with the callback's listener receiving the reply. onResult
 * decodes the reply bundle and fills statusCode and output. It then posts MSG_FINISH, and onFinish
 * serialises whatever those two fields hold and passes the JSON to the callback.
 */
package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.AuthenticatorInfo;
import com.kt.ibaf.sdk.asm.uaf.asm.api.GetInfoOut;
import com.kt.ibaf.sdk.asm.uaf.asm.api.GetInfoRequest;
import com.kt.ibaf.sdk.asm.uaf.asm.api.GetInfoResponse;
import com.kt.ibaf.sdk.asm.uaf.asm.api.Request;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthListCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthRequestCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.HeaderOnlyCommand;
import com.kt.ibaf.sdk.authnr.db.UvTokenRecord;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;

import java.util.ArrayList;

/**
 * FIDO client ASM의 GetInfo operation 처리 핸들러
 * @attention JSON data 형식으로 들어오는 GetInfo 요청을 처리한다.
 * 인증기 정보를 조회하기 위해 인증기 모듈에 인증기 리스트 command를 호출하고 결과 데이터를 받는다.
 * 로컬 DB에서 인증기 등록 리스트를 조회하고, 인증기 리스트에 포함된 인증기만 필터링한다.
 * 인증기 정보를 JSON data 형식으로 응답한다.
 */
public class GetInfoHandler extends OperationHandler {
	
	private Activity activity;
	private AsmProcessor callback;
	private String requestJson;
	private GetInfoRequest request;
	private GetInfoOut output;
	private short statusCode;
	
	public GetInfoHandler(Activity activity, AsmProcessor callback, String requestJson) {
		this.activity = activity;
		this.callback = callback;
		this.requestJson = requestJson;
		this.request = DJsonParser.fromJson(requestJson, GetInfoRequest.class);
		
		// Starting at 1 means any path that reaches onFinish without a successful decode reports
		// failure.
		this.statusCode = 1;
	}

	@Override
	public void onStart() {
		// An unparsed request, or one of another request type, skips the authenticator round trip
		// and finishes at once with status 1.
		if (request != null &&
				request.getRequestType() == Request.GetInfo) {
			
			// Request to auth-nr module
			try {
				byte[] cmd = new HeaderOnlyCommand().encode();
				// This call only sends the encoded command in the "command" extra; the reply
				// arrives later through the callback's listener and is handled in onResult.
				Intent intent = new Intent("kt.ibaf.sdk.intent.FIDO_AUTHENTICATOR_OPERATION");
				intent.putExtra("command", cmd);
				
				OperationRouter.getInstance().dispatch(activity, intent, callback.getAuthnrListener());
			} catch (AuthException e) {
				Logger.error(e);
				
				// An encoding failure ends the operation without dispatching, and the preset
				// status 1 is reported.
				sendEmptyMessage(OperationHandler.MSG_FINISH);
			}
		} else {
			sendEmptyMessage(MSG_FINISH);
		}
	}

	@Override
	public void onResult(Bundle bundle) {
		try
		{
			byte[] buffer = bundle.getByteArray(com.xshield.dc.ʒ͍̒͏(1981833000));
			if (buffer == null) {
				statusCode = 1;
			} else {
				AuthListCommand cmd = AuthListCommand.decode(buffer);
				if (cmd != null && cmd.getStatus() == 0) {
					// AAIDs from the authenticator reply are turned into strings so they can be
					// compared with the AAIDs of the database records.
					ArrayList<String> aaids = new ArrayList<String>();
					for (AuthRequestCommand cmdEntry : cmd.getEntries())
					{
						aaids.add(new String(cmdEntry.getAaid()));
					}

					AuthDatabaseHelper policyStore = AuthDatabaseHelper.getInstance(activity);
					AsmAuthenticatorRecord[] registrationRecords = policyStore.getAuthenticatorInfoArray();
					AuthenticatorInfo[] authenticators = null;
					if (registrationRecords != null) {
						int count = 0;
						// The array is sized for every stored record and trimmed afterwards; for
						// example, 3 records with 2 listed AAIDs leave count 2, and copyOf yields
						// a 2-element array.
						authenticators = new AuthenticatorInfo[registrationRecords.length];
						for (AsmAuthenticatorRecord rec : registrationRecords) {
							if (aaids.contains(rec.getAaid())) {
								authenticators[count] = new AuthenticatorInfo(rec);
								count++;
							}
						}
						authenticators = java.util.Arrays.copyOf(authenticators, count);
					} else {
						// No stored records still counts as success, with an empty authenticator
						// array.
						authenticators = new AuthenticatorInfo[0];
					}
					output = new GetInfoOut();
					output.setAuthenticators(authenticators);
					
					statusCode = 0;
				} else {
					// A non-zero authenticator status, or a reply that could not be decoded, both
					// yield status 1.
					if (cmd != null) {
						statusCode = 1;
						Logger.info(new StringBuilder().insert(0, UvTokenRecord.decodeXor("")).append(cmd.getStatus()).toString());
					} else {
						statusCode = 1;
						Logger.info(OperationRouter.decodeText(""));
					}
				}
			}
		} catch (AuthException e) {
			statusCode = 1;
			Logger.error(e);
		}
		
		// Posted after success, failure or a caught AuthException, so the callback always gets a
		// reply in those cases.
		sendEmptyMessage(MSG_FINISH);
	}
	
	@Override
	public void onFinish() {
		GetInfoResponse response = new GetInfoResponse();
		response.setStatusCode(statusCode);			
		// Response data is attached only on success; failures carry just the status code.
		if (statusCode == 0) {
			response.setResponseData(output);
		}
		String result = response.toJson();
		
		if (callback != null) {
			callback.finishWithResult(String.valueOf(statusCode), result);
		}
	}
}
