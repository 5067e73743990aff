package com.kt.ibaf.sdk.asm.process;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.auth.crypto.CryptoHelper;
import com.zenteren.fido.uaf.util.Base64URLHelper;
import com.kt.ibaf.sdk.R;
import com.kt.ibaf.sdk.asm.db.AsmAuthenticatorRecord;
import com.kt.ibaf.sdk.asm.db.AsmRegistrationRecord;
import com.kt.ibaf.sdk.asm.db.AuthDatabaseHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.AuthenticateIn;
import com.kt.ibaf.sdk.asm.uaf.asm.api.AuthenticateOut;
import com.kt.ibaf.sdk.asm.uaf.asm.api.AuthenticateRequest;
import com.kt.ibaf.sdk.asm.uaf.asm.api.AuthenticateResponse;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.asm.api.Transaction;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.KeyHandleEntry;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.RegistrationCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.SignResponse;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.authnr.view.ConfirmDialog;
import com.kt.ibaf.sdk.client.https.ConnectivityStrings;
import com.kt.ibaf.sdk.common.CryptoUtil;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * FIDO client ASM의 Authenticate operation 처리 핸들러
 * @attention JSON data 형식으로 들어오는 Authenticate 요청을 처리한다.
 * 요청 데이터 안에 포함된 authenticatorIndex로 로컬 DB에서 인증기 정보를 로딩
 * 요청 데이터 안에 포함된 Transaction 정보가 있는 경우, 로컬 DB에 등록된 인증기 정보의 contentType과 비교하여 사용자 컨펌 UI를 표시
 * 요청 데이터 안에 포함된 Transaction 정보가 없는 경우, 로컬 DB에 인증기 상태를 확인(폐기된 인증기인 경우 Error)
 * 요청 데이터 안에 포함된 KeyHandle로 인증기에 전달할 command 데이터를 조립한다.
 * 인증기 모듈의 인증 커맨드를 호출하고 결과 데이터를 받는다.
 * 인증기 결과의 KeyHandle 중, username을 비교하여 여러명의 유효한 사용자인 경우 UI로 유저를 선택할 수 있도록 한다.
 * 선택된 최종 KeyHandle로 다시 인증기 모듈의 인증 커맨드를 호출하고 결과 데이터를 받는다.
 * 인증 결과 데이터를 JSON data 형식으로 응답한다.
 */
public class AuthenticateHandler extends OperationHandler {
	
	private Activity activity;
	private AsmProcessor callback;
	private String requestJson;
	private AuthenticateRequest request;
	private AuthDatabaseHelper authenticatorStore;
	private AsmAuthenticatorRecord authenticator;
	private Transaction transaction = null;
	private RegistrationCommand signCommand;
	private byte[] keyHandle = null;
	private SignResponse signResponse;
	private byte[] salt;
	private byte[] keyBytes;
	
	private static final int STEP_LOAD_AUTHENTICATOR = 1;
	private static final int STEP_CHECK_TRANSACTION = 2;
	private static final int STEP_CHECK_AUTH = 3;
	private static final int STEP_BUILD_REQUEST = 4;
	private static final int STEP_SEND_REQUEST = 5;
	private static final int STEP_HANDLE_RESULT = 6;
	private static final int STEP_SELECT_KEY = 7;
	private static final int STEP_BUILD_RESPONSE = 8;
	
	/**
	 * 생성자
	 * @desc AuthDatabaseHelper의 인스턴스(DB 핸들러)를 가져오고 salt 값 생성
	 * @param activity
	 * @param callback
	 * @param requestJson
	 */
	public AuthenticateHandler(Activity activity, AsmProcessor callback, String requestJson) {
		this.activity = activity;
		this.callback = callback;
		this.requestJson = requestJson;
		authenticatorStore = AuthDatabaseHelper.getInstance(activity);
		
		salt = CryptoUtil.generateSalt();
	}
	
	/**
	 * 요청의 AppId를 해시하여 반환하는 메서드
	 * @desc 요청 데이터에 포함된 AppId와 ASM token를 단말 키에 해시
	 * @param args 요청 데이터에 포함된 AuthenticateIn entity
	 * @return AppId가 해시된 byte 배열
	 */
	private byte[] computeAppIdHash(AuthenticateIn args) {
		if (args == null) {
			return null;
		}
		
		try {
			byte[] appId = args.getAppID().getBytes();
			byte[] asmToken = authenticatorStore.getAsmToken();
			byte[] salt = this.salt;
			byte[] key = CryptoUtil.getDeviceKey(activity);
			
			return CryptoUtil.computeHash(appId, asmToken, salt, key);
		} catch (Exception e) {
			Logger.error(e);
		}
		
		return null;
	}
	
	/**
	 * 요청의 검증값(finalChallenge)를 해시하여 반환하는 메서드
	 * @desc 요청 데이터에 검증값을 SHA256 해시
	 * @param challenge
	 * @return 검증값이 해시된 byte 배열
	 */
	private byte[] hashChallenge(String challenge) {
		if (StringUtil.isEmpty(challenge)) {
			return null;
		}
		
		try {
			byte[] buffer = challenge.getBytes(StatusCode.decodeText(""));
			byte[] hash = CryptoHelper.hashWithSHA256(buffer);
			return hash;
		} catch (AuthException e) {
			
		} catch (UnsupportedEncodingException e) {
			Logger.error(e);
		}
		
		return null;
	}
	
	/**
	 * 요청의 keyHandle을 byte 배열로 담은 ArrayList를 로딩하여 반환하는 메서드
	 * @desc 요청 데이터에 keyIDs를 로컬 DB의 등록정보에서 조회하여 byte 배열로 반환
	 * @param args
	 * @return keyhandle 값이 byte 배열로 담긴 ArrayList
	 */
	private ArrayList<byte[]> loadKeyHandles(AuthenticateIn args) {

		if (args == null) {
			return null;
		}

		Logger.debug(new StringBuilder().insert(0, ConnectivityStrings.decodeText("")).append(args.getKeyIDs() != null ? args.getKeyIDs().length : 0).toString());
		
		ArrayList<byte[]> entries = null;
		if (args.getKeyIDs() != null &&
			args.getKeyIDs().length > 0) {
			String[] keyHandles = authenticatorStore.getKeyHandlesByKeyIds(args.getAppID(), args.getKeyIDs());
			if (keyHandles != null && keyHandles.length > 0) {
				entries = new ArrayList<byte[]>();
				for (int i = 0; i < keyHandles.length; i++) {
					if (keyHandles[i] != null) {
						entries.add(Base64URLHelper.decode(keyHandles[i]));
					}
				}
			}
		}
		return entries;
	}
	
	/**
	 * 전달된 상태값에 따라 정의된 프로세스별 처리 메서드
	 * @desc STEP_LOAD_AUTHENTICATOR 인증기 로컬 정보 로딩 후,
	 * @desc STEP_CHECK_TRANSACTION 요청에 포함된 transaction 데이터 존재시 UI 표시,
	 * @desc STEP_CHECK_AUTH 요청에 포함된 인증기의 로컬 유효성 확인,
	 * @desc STEP_BUILD_REQUEST 요청에 포함된 KeyHandle 정보로 인증기 커맨드 조립,
	 * @desc STEP_SELECT_KEY 동일 유저의 KeyHandle이 2개 이상인 경우 선택 UI 표시,
	 * @desc STEP_BUILD_RESPONSE 인증기에서 반환받은 결과 데이터를 반환 데이터로 치환
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		AuthenticateIn authenticatorIn;
		switch (msg.what) {
		case STEP_LOAD_AUTHENTICATOR:
			short authenticatorIndex = request.getAuthenticatorIndex();
			authenticator = authenticatorStore.getAuthenticatorInfo(authenticatorIndex);
			sendEmptyMessage(STEP_CHECK_TRANSACTION);
			break;
			
		case STEP_CHECK_TRANSACTION:
			authenticatorIn = request.getArgs();
			if (authenticatorIn == null ||
				authenticatorIn.getTransaction() == null ||
				authenticatorIn.getTransaction().length <= 0) {
				sendEmptyMessage(STEP_CHECK_AUTH);
				break;
			}
			
			if (authenticator != null && authenticator.getKeyProtection() <= 3) {
				Transaction[] transactions = authenticatorIn.getTransaction();
				for (Transaction t : transactions) {
					if (authenticator.getTransactionContentType()
							.equalsIgnoreCase(t.getContentType())) {
						this.transaction = t;
						break;
					}
				}
				
				if (this.transaction == null) {
					Logger.debug(ConnectivityStrings.decodeText(""));
					sendResponse((short) 1, null);
					break;
				}
				
				if (!showTransaction(authenticator.getTransactionContentType(), this.transaction)) {
					sendResponse((short) 1, null);
					break;
				}
			} else {
				sendResponse((short) 1, null);
			}
			break;
			
		case STEP_CHECK_AUTH:
			if (authenticator == null) {
				sendResponse((short) 1, null);
				break;
			}
			
			if (!authenticator.isActive()) {
				sendResponse((short) 2, null);
				break;
			}
			
			sendEmptyMessage(STEP_BUILD_REQUEST);
			break;
			
		case STEP_BUILD_REQUEST:
			authenticatorIn = request.getArgs();
			if (authenticatorIn == null) {
				sendResponse((short) 1, null);
				break;
			}
			
			byte[] keyHandleAccessToken = computeAppIdHash(authenticatorIn);
			if (keyHandleAccessToken == null) {
				sendResponse((short) 1, null);
				break;
			}
			
			byte[] finalChallenge = hashChallenge(authenticatorIn.getFinalChallenge());
			if (finalChallenge == null) {
				sendResponse((short) 1, null);
				break;
			}
			
			ArrayList<byte[]> keyHandles = loadKeyHandles(authenticatorIn);
			if (keyHandles == null) {
				sendResponse((short) 2, null);
				break;
			}
			
			signCommand = new RegistrationCommand();
			signCommand.setAuthenticatorIndex((byte)request.getAuthenticatorIndex());
			signCommand.setAppId(authenticatorIn.getAppID().getBytes());
			signCommand.setFinalChallenge(finalChallenge);
			if (transaction != null) {
				signCommand.setTransactionContent(Base64URLHelper.decode(transaction.getContent()));
			}
			signCommand.setKeyHandleAccessToken(keyHandleAccessToken);
			signCommand.setKeyHandles(keyHandles);
			sendEmptyMessage(STEP_SEND_REQUEST);
			break;
			
		case STEP_SEND_REQUEST:
			try {
				byte[] buffer = signCommand.encode();
				Intent intent = new Intent("");
				intent.putExtra("", buffer);
				OperationRouter.getInstance().dispatch(activity, intent, callback.getAuthnrListener());
			} catch (AuthException e) {
				sendResponse((short) 1, null);
			}
			break;
			
		case STEP_HANDLE_RESULT:
			if (signResponse == null) {
				sendResponse((short) 1, null);
				break;
			}
			
			if (signResponse.getKeyHandleEntries() != null) {
				selectKeyHandle(signResponse.getKeyHandleEntries());
			} else {
				sendEmptyMessage(STEP_BUILD_RESPONSE);
			}
			break;
			
		case STEP_SELECT_KEY:
			Logger.debug(new StringBuilder().insert(0, StatusCode.decodeText("")).append(Base64URLHelper.encodeToString(keyHandle)).toString());
			ArrayList<byte[]> entries = new ArrayList<byte[]>();
			entries.add(keyHandle);
			signCommand.setKeyHandles(entries);
			sendEmptyMessage(STEP_SEND_REQUEST);
			break;
			
		case STEP_BUILD_RESPONSE:
			AuthenticateOut respData = new AuthenticateOut();
			respData.setAssertionScheme(authenticator.getAssertionScheme());
			try {
				String assertion = Base64URLHelper.encodeToString(signResponse.getAssertion().encode());
				respData.setAssertion(assertion);
				sendResponse((short) 0, respData);
			} catch (AuthException e) {
				sendResponse((short) 1, null);
			}
			break;
		}
	}
	
	/**
	 * service로부터 인증 프로세스 시작 후 처리되는 메서드
	 * @desc JSON으로 된 요청 데이터 구조를 entity로 변환 후, 상태값 pass
	 */
	@Override
	public void onStart() {
		request = DJsonParser.fromJson(requestJson, AuthenticateRequest.class);
		if (request != null) {
			sendEmptyMessage(STEP_LOAD_AUTHENTICATOR);
		} else {
			sendResponse((short) 1, null);
		}
	}
	
	/**
	 * 인증기 처리 완료후 받은 바이트 데이터에 대한 처리 메서드
	 * @param bundle
	 * @desc 받은 바이트 데이터를 entity로 파싱하고 STEP_HANDLE_RESULT pass
	 */
	@Override
	public void onResult(Bundle bundle) {
		byte[] result = bundle.getByteArray(dc.ʒ͍̒͏(1981833000));
		try {
			short commandCode = AsmStrings.readCommandHeader(result, (short)0).getCommandCode();
			switch (commandCode) {
			case 13827:
				// sign response from the authenticator
				SignResponse response = SignResponse.parse(result);
				if (response.getStatus() == 0) {
					signResponse = response;
					sendEmptyMessage(STEP_HANDLE_RESULT);
				} else {
					sendResponse(CryptoUtil.toStatusCode(response.getStatus()), null);
				}
				break;
			case 14082:
				break;
			default:
				sendResponse((short) 1, null);
				break;
			}		
		} catch (AuthException e) {
			Logger.error(e);
			sendResponse((short) 1, null);
		} catch (Exception e) {
			Logger.error(e);
			sendResponse((short) 1, null);
		}
	}

	@Override
	public void onFinish() {
	}
	
	/**
	 * 인증 프로세스 종료 후에 대한 처리 메서드
	 * @desc AuthenticateResponse entity에 status code를 set하고 JSON 구조의 문자열로 변환 후 pass
	 * @param statusCode UAF ASM op status code
	 * @param respData
	 */
	private void sendResponse(short statusCode, AuthenticateOut respData) {
		AuthenticateResponse response = new AuthenticateResponse();
		response.setStatusCode(statusCode);
		if (respData != null) {
			response.setResponseData(respData);
		}
		String resultJson = response.toJson();
		
		if (callback != null) {
			callback.finishWithResult(String.valueOf(statusCode), resultJson);
		}
	}
	
	private void selectKeyHandle(ArrayList<KeyHandleEntry> entries) {
		Logger.debug("");
		
		KeyHandleEntry entry;
		ArrayList<String> list;
		HashMap<String, ArrayList<String>> mapUsernameAndKeyHandlesForSelect = new HashMap<String, ArrayList<String>>();
		for (int i = 0; i < entries.size(); i++) {
			entry = entries.get(i);
			
			String username = new String(entry.getUserName());
			list = mapUsernameAndKeyHandlesForSelect.get(username);
			if (list == null) {
				list = new ArrayList<String>();
			}
			
			list.add(Base64URLHelper.encodeToString(entry.getKeyHandle()));
			mapUsernameAndKeyHandlesForSelect.put(username, list);
		}

		Set<String> set = mapUsernameAndKeyHandlesForSelect.keySet();
		for (String usernameTemp : set) {
			list = mapUsernameAndKeyHandlesForSelect.get(usernameTemp);
			
			if (list.size() > 1) {
				long createTime = -1;
				String realKeyHandle = null;
				
				String[] handles = list.toArray(new String[list.size()]);
				AsmRegistrationRecord[] records = authenticatorStore.getRegisterInfoArray(handles);
				for (AsmRegistrationRecord record : records) {
					if (record.getCreateTime() > createTime) {
						list.remove(realKeyHandle);
						
						realKeyHandle = record.getKeyHandle();
						createTime = record.getCreateTime();
					} else {
						list.remove(record.getKeyHandle());
					}
				}
			}

			Logger.debug(new StringBuilder().insert(0, StatusCode.decodeText(dc.ʒ͍̒͏(1981833040)))
					.append(usernameTemp)
					.append(ConnectivityStrings.decodeText(""))
					.append(mapUsernameAndKeyHandlesForSelect.get(usernameTemp).get(0)).toString());
		}
		
		final String[] userNames = (String[])mapUsernameAndKeyHandlesForSelect.keySet().toArray(new String[mapUsernameAndKeyHandlesForSelect.keySet().size()]);
		int nameCount = userNames.length;

		keyHandle = Base64URLHelper.decode(mapUsernameAndKeyHandlesForSelect.get(userNames[0]).get(0));
		if (nameCount > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
			
			builder.setTitle(StatusCode.decodeText(""));
			builder.setCancelable(true);
			builder.setSingleChoiceItems(userNames, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					keyHandle = Base64URLHelper.decode(mapUsernameAndKeyHandlesForSelect.get(userNames[which]).get(0));
				}
			});
			
			builder.setPositiveButton(R.string.ibaf_confirm_btn, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					sendEmptyMessage(STEP_SELECT_KEY);
				}
			});
			builder.setNegativeButton(R.string.ibaf_cancel_btn, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					sendResponse((short) 3, null);
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					
					sendResponse((short) 3, null);
				}
			});
			builder.create().show();
		} else {
			// Go to select key step
			sendEmptyMessage(STEP_SELECT_KEY);
		}
	}
	
	private boolean showTransaction(String contentType, Transaction transaction) {
		Logger.debug(new StringBuilder().insert(0, ConnectivityStrings.decodeText("")).append(contentType).toString());
		
		if (activity == null ||
			transaction == null) {
			return false;
		}
		
		if (dc.Ȕ̓ɔ͔(-944236909).equalsIgnoreCase(contentType)) {
			String content = transaction.getTextContent();
			if (!StringUtil.isEmpty(content)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
				builder.setMessage(content);
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ibaf_confirm_btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						sendEmptyMessage(STEP_CHECK_AUTH);
					}
				});
				builder.setNegativeButton(R.string.ibaf_cancel_btn, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						sendResponse((short) 3, null);
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						
						sendResponse((short) 3, null);
					}
				});
				builder.create().show();
				return true;
			}
		} else {
			byte[] content = transaction.getImageContent();
			if (content != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);
				
				ConfirmDialog dialog = new ConfirmDialog(activity, bitmap, ConfirmDialog.NormalDialogType.eTwoButton, true);
				dialog.setButton(AlertDialog.BUTTON_NEGATIVE, R.string.ibaf_confirm_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						sendEmptyMessage(STEP_CHECK_AUTH);	
					}
				});	
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, R.string.ibaf_cancel_btn, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						sendResponse((short) 3, null);
					}
				});
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						
						sendResponse((short) 3, null);
					}
				});
				dialog.show();
				return true;
			}
		}
		return false;
	}
}
