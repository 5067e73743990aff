/*
 * Runs the UAF client side of a request, as a set of static methods. A service client enters
 * through dispatchRequest: a discovery request is answered at once from AuthenticatorRegistry, and
 * a UAF message is parsed, validated and resolved to a server URL (fetched over HTTP first when
 * needed). It is then routed by operation to the registration, authentication or deregistration
 * handler. Registration and authentication keep the processed request, challenge and authenticator
 * info in static fields and open AsmListActivity; ASM replies return through dispatchAsmCommand or
 * handleActivityResult. Every failure ends in sendErrorResponse, which resets the registry and
 * clears the static state before delivering a status.
 */
package com.kt.ibaf.sdk.client.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenteren.fido.lib.common.util.StringUtil;
import com.zenteren.fido.uaf.application.Authenticator;
import com.zenteren.fido.uaf.application.DiscoveryData;
import com.zenteren.fido.uaf.application.UAFMessage;
import com.zenteren.fido.uaf.exception.UafException;
import com.zenteren.fido.uaf.processor.AuthReq;
import com.zenteren.fido.uaf.processor.DeregReq;
import com.zenteren.fido.uaf.processor.RegReq;
import com.zenteren.fido.uaf.protocol.AuthenticationRequest;
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo;
import com.zenteren.fido.uaf.protocol.DeregisterAuthenticator;
import com.zenteren.fido.uaf.protocol.Operation;
import com.zenteren.fido.uaf.protocol.RegistrationRequest;
import com.zenteren.fido.uaf.protocol.Version;
import com.kt.ibaf.sdk.asm.db.DbStringDecoder;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.CommandStringDecoder;
import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.client.asm.handler.AsmRequestDispatcher;
import com.kt.ibaf.sdk.client.asm.handler.AsmResponseHandler;
import com.kt.ibaf.sdk.client.asm.handler.AuthenticatorRegistry;
import com.kt.ibaf.sdk.client.asm.ui.AsmListActivity;
import com.kt.ibaf.sdk.client.https.ConnectivityStrings;
import com.kt.ibaf.sdk.client.https.HttpCallback;
import com.kt.ibaf.sdk.client.model.ClientStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.common.StateManager;
import com.kt.ibaf.sdk.common.StatusCodes;
import com.kt.ibaf.sdk.shared.common.SharedStringDecoder;
import com.kt.ibaf.sdk.utility.UtilityStringDecoder;
import com.xshield.dc;

import java.io.IOException;

/**
 * UAF 프레임워크 패키지의 전체 프로세스를 총괄 제어하는 클래스
 *
 */
public class UafProcessor {
	
	/**
	 * Set only by handleRegistration and read through getRegistrationRequest; it stays set until
	 * clearState runs.
	 */
	private static RegistrationRequest registrationRequest;
	/**
	 * Set only by handleAuthentication; like the other three fields it is shared static state, so
	 * only one request's data is held at a time.
	 */
	private static AuthenticationRequest authenticationRequest;
	/**
	 * Final challenge parameters from the last registration or authentication; unlike the other
	 * fields it also has a public setter, so code outside this class can replace it.
	 */
	private static String challenge;
	/**
	 * Holds the two-dimensional array returned by RegReq.process or AuthReq.process, kept exactly
	 * as returned.
	 */
	private static AuthenticatorInfo[][] authenticatorInfos;
	
	/**
	 * Everything here is static, so the constructor is private and no instance is ever made.
	 */
	private UafProcessor() {
	}

	/**
	 * 서비스 클라이언트로부터 SDK 패키지 호출 시 요청된 명령을 처리할 Dispatcher
	 *
	 * @param mainAct		
	 * @param clientStrings
	 */
	public static void dispatchRequest(Activity mainAct, ClientStrings clientStrings) {
		Logger.info(CommandStringDecoder.decode(""));

		// A null request still gets a reply: PROTOCOL_ERROR is delivered through
		// sendErrorResponse, which also clears any state left by an earlier request.
		if (clientStrings == null) {
			Logger.error(SharedStringDecoder.decode(""));
			sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
			return;
		}

		String operationName = clientStrings.getOperationName();

		if (StringUtil.isEmpty(operationName)) {
			Logger.error(CommandStringDecoder.decode(""));
			sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
			return;
		}

		// Only two operation names are accepted; the discovery branch never looks at the message
		// or channel, while the other passes both on with a fixed trusted-facets argument.
		if (operationName.equals(SharedStringDecoder.decode(""))) {
			sendDiscoveryData(mainAct);
		} else if (operationName.equals(CommandStringDecoder.decode(dc.ǌ̒ʑǎ(-963572548)))) {
			handleUafMessage(mainAct, clientStrings.getMessage(), clientStrings.getChannel(), "");
		} else {
			Logger.error(SharedStringDecoder.decode(""));
			sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
		}
	}

	/**
	 * ASM패키지 호출 시 요청된 명령을 처리하는 Dispatcher
	 *
	 * @param mainAct		 
	 * @param asmOperation  실행할 ASM명령
	 * @param message       전송할 메시지
	 */
	public static void dispatchAsmCommand(Activity mainAct, String asmOperation, String message) {
		Logger.info(SharedStringDecoder.decode("") + asmOperation);
		
		// Both the ASM operation name and its message must be non-empty, or PROTOCOL_ERROR is
		// delivered before any handler runs.
		if (StringUtil.isEmpty(asmOperation) || StringUtil.isEmpty(message)) {
			Logger.error(CommandStringDecoder.decode(""));
			sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
			return;
		}
		
		try {
			if (asmOperation.equals(SharedStringDecoder.decode(""))) {
				AsmResponseHandler.handleRegisterResponse(mainAct, message);
			} else if (asmOperation.equals(CommandStringDecoder.decode(""))) {
				AsmResponseHandler.handleAuthenticateResponse(mainAct, message);
			} else if (asmOperation.equals(CommandStringDecoder.decode(""))) {
				// 해제 응답은 별도로 처리하지 않는다.
			} else if (asmOperation.equals(SharedStringDecoder.decode(""))) {
				// Unlike handleActivityResult, which passes the activity result code, this path
				// takes the request code stored in AuthenticatorRegistry.currentRequestCode; once
				// the registry reports enough infos, a GetRegistrations request goes out to the
				// ASM.
				AsmResponseHandler.handleGetInfoResponse(mainAct, AuthenticatorRegistry.currentRequestCode, message);
				if (AuthenticatorRegistry.isEnoughRegistered()) {
					AsmRequestDispatcher.sendGetRegistrations(mainAct);
				}
			} else if (asmOperation.equals(SharedStringDecoder.decode(""))) {
				AsmResponseHandler.handleErrorResponse(mainAct, message);
			} else {
				Logger.error(CommandStringDecoder.decode(""));
				sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
			}
		} catch (UafException e) {
			Logger.error(e.toString());
			sendErrorResponse(e.getStatusCode());
		} catch (Exception e) {
			Logger.error(e.toString());
			sendErrorResponse(StatusCodes.UNKNOWN);
		}
	}

	/**
	 * Goes on with the request that waited for the ASMs' registrations, with its message.
	 *
	 * @param mainAct  the activity the request came from
	 * @param message  the request's UAFMessage
	 */
	public static void continueProcessing(Activity mainAct, String message) {
		// Rebuilds the waiting request from its stored operation name and channel plus the new
		// message, then runs it through dispatchRequest as if the service client had sent it; a
		// missing activity or pending request is reported as UNKNOWN.
		ClientStrings pending = UafClientContext.getInstance().getPendingRequest();
		if (mainAct == null || pending == null) {
			sendErrorResponse(StatusCodes.UNKNOWN);
			return;
		}
		dispatchRequest(mainAct, new ClientStrings(pending.getOperationName(), message, pending.getChannel()));
	}

	/**
	 * ASM에 대한 결과값 처리
	 *
	 * @param mainAct
	 * @param resultCode
	 * @param data
	 * @throws Exception
	 */
	public static void handleActivityResult(Activity mainAct, int resultCode, Intent data) throws Exception {
		// Failures here are thrown to the caller, not sent through sendErrorResponse, so the
		// caller decides how to report them.
		Logger.info(CommandStringDecoder.decode("") + Integer.toHexString(resultCode));
		String message = data.getExtras().getString("");
		if (message == null) {
			Logger.info(SharedStringDecoder.decode(""));
			throw new UafException(StatusCodes.UNKNOWN);
		}
	
		// Flag bits are tested from high to low and the first set bit wins; for example 0xC000 has
		// both 0x8000 and 0x4000 set and goes only to the GetRegistration branch, and a code with
		// bit 0x8000000 set goes to GetInfo whatever lower bits it has.
		if ((resultCode & 0x8000000) == 0x8000000) {
			AsmResponseHandler.handleGetInfoResponse(mainAct, resultCode, message);
			if (AuthenticatorRegistry.isEnoughRegistered()) {
				AsmRequestDispatcher.sendGetRegistrations(mainAct);
			}
		} else if ((resultCode & 0x8000) == 0x8000) {
			AsmResponseHandler.handleGetRegistrationResponse(resultCode, message);
		} else if ((resultCode & 0x4000) == 0x4000) {
			AsmResponseHandler.handleRegisterResponse(mainAct, message);
		} else if ((resultCode & 0x2000) == 0x2000) {
			AsmResponseHandler.handleAuthenticateResponse(mainAct, message);
		} else if ((resultCode & 0x1000) == 0x1000) {
			AsmResponseHandler.handleErrorResponse(mainAct, message);
		} else {
			// A result code with none of the five flag bits set is treated as UNKNOWN.
			Logger.info(CommandStringDecoder.decode(""));
			throw new UafException(StatusCodes.UNKNOWN);
		}
	}

	/**
	 * UAF 클라이언트 API를 호출한 서비스 클라이언트에게 DiscoveryMessage를 전달한다.
	 *
	 * @param mainAct  서비스 클라이언트의 UI Activity 컨텍스트
	 */
	private static void sendDiscoveryData(Activity mainAct) {
		Logger.info(SharedStringDecoder.decode(""));

		// The discovery data declares UAF 1.0 as the single supported version, and 1.0 again as
		// the client version.
		Version versions[];
		versions = new Version[1];
		versions[0] = new Version((short) 1, (short) 0);

		Version currentVersion = new Version((short) 1, (short) 0);

		DiscoveryData discoveryData = new DiscoveryData();
		discoveryData.setClientVendor(CommandStringDecoder.decode(dc.ʎ̏͌ʓ(-448313134)));
		discoveryData.setClientVersion(currentVersion);
		discoveryData.setSupportedUAFVersions(versions);
		// If the registry returns null, convertAuthenticators returns null and the discovery data
		// gets no authenticator array.
		discoveryData.setAvailableAuthenticators(convertAuthenticators(AuthenticatorRegistry.getAllInfos()));

		// Discovery answers with NO_ERROR, a null second argument and the JSON text as the result
		// body; no static state is touched.
		UafClientContext.getInstance().deliverResult(StatusCodes.format(StatusCodes.NO_ERROR), null,
				discoveryData.toJSON());
	}

	/**
	 * 전달 받은 AuthenticatorInfo를 Authenticator클래스로 변환한다.
	 *  : DiscoveryMessage를 생성하기 위한 Authenticator클래스로 변환
	 *
	 * @param authenticatorInfos  등록된 AuthenticatorInfo
	 * @return 변환된 Authenticator 배열, 입력이 null이면 null
	 */
	private static Authenticator[] convertAuthenticators(AuthenticatorInfo[] authenticatorInfos) {

		// Copies each AuthenticatorInfo into a new Authenticator field by field, keeping the input
		// order through index i; note that the ASM versions become the authenticator's supported
		// UAF versions.
		Authenticator[] authenticators = null;

		// Null input gives null, and an empty input gives an empty array.
		if (authenticatorInfos != null) {
			authenticators = new Authenticator[authenticatorInfos.length];
			int i = 0;
			for (AuthenticatorInfo authenticatorInfo : authenticatorInfos) {
				authenticators[i] = new Authenticator();

				authenticators[i].setTitle(authenticatorInfo.getTitle());
				authenticators[i].setAaid(authenticatorInfo.getAaid());
				authenticators[i].setDescription(authenticatorInfo.getDescription());
				authenticators[i].setSupportedUAFVersions(authenticatorInfo.getAsmVersions());
				authenticators[i].setAssertionScheme(authenticatorInfo.getAssertionScheme());
				authenticators[i].setAuthenticationAlgorithm(authenticatorInfo.getAuthenticationAlgorithm());
				authenticators[i].setAttestationTypes(authenticatorInfo.getAttestationTypes());
				authenticators[i].setUserVerification(authenticatorInfo.getUserVerification());
				authenticators[i].setKeyProtection(authenticatorInfo.getKeyProtection());
				authenticators[i].setMatcherProtection(authenticatorInfo.getMatcherProtection());
				authenticators[i].setAttachmentHint(authenticatorInfo.getAttachmentHint());
				authenticators[i].setIsSecondFactorOnly(authenticatorInfo.isSecondFactorOnly());
				authenticators[i].setTcDisplay(authenticatorInfo.getTcDisplay());
				authenticators[i].setTcDisplayContentType(authenticatorInfo.getTcDisplayContentType());
				authenticators[i].setTcDisplayPNGCharacteristics(authenticatorInfo.getTcDisplayPNGCharacteristics());
				authenticators[i].setIcon(authenticatorInfo.getIcon());
				authenticators[i].setSupportedExtensionIDs(authenticatorInfo.getSupportedExtensionIDs());
				i++;
			}
		}
		return authenticators;
	}

	/**
	 * UAFProtocol정보를 가공한다.
	 * 			: 서비스 클라이언트가 전달한 UAFProtocol정보를 분석하여
	 * 			 호출하는 메서드를 결정한다.
	 *
	 * @param mainAct
	 * @param message
	 * @param channel
	 * @param trustedFacets  URL 결정에 사용되는 요청 프로세스 정보
	 */
	private static void handleUafMessage(final Activity mainAct, final String message,
			final String channel, final String trustedFacets) {
		Logger.info(CommandStringDecoder.decode(""));
		try {
			// 전달된 UAFMessage 구성정보 분석
			UAFMessage uafMessage = UAFMessage.fromJSON(message);
			Logger.debug(SharedStringDecoder.decode("") + uafMessage.getUafProtocolMessage());
			
			// UAFMessage 유효성 체크
			uafMessage.checkValidation();

			Operation operation = uafMessage.getOperation();
			
			if (operation == null) {
				Logger.debug(CommandStringDecoder.decode(""));
				throw new UafException(StatusCodes.PROTOCOL_ERROR);
			}

			final String uafProtocolMessage = uafMessage.getUafProtocolMessage();
			String appID = uafMessage.getAppID();
			Logger.debug(SharedStringDecoder.decode("") + appID);
			
			// AppID로부터 호출 대상 URL을 구한다.
			String url = UrlResolver.resolveUrl(mainAct, appID, trustedFacets);
			Logger.debug(CommandStringDecoder.decode("") + url);

			// When the URL fails the fixed-string check it is routed at once with null trusted
			// facets; otherwise the URL is fetched first and the response body becomes the trusted
			// facets.
			if (!url.contains("")) {
				routeOperation(mainAct, operation, uafProtocolMessage, channel, url, null);
			} else {
				ConnectivityStrings connectivityStrings = new ConnectivityStrings();
				connectivityStrings.send(url, new HttpCallback() {
					@Override
					public void onSuccess(final String responseBody) {
						Logger.info(DbStringDecoder.decode((Object) "") + responseBody);
						// Both callbacks move their work onto the activity's UI thread, so
						// routing, activity start and error delivery run there whatever thread
						// calls the callback.
						mainAct.runOnUiThread(new Runnable() {
							public void run() {
								
								try {
									// An empty response body is treated as a protocol error, the
									// same as a failed request.
									if (StringUtil.isEmpty(responseBody)) {
										Logger.debug(UtilityStringDecoder.decode(""));
										throw new UafException(StatusCodes.PROTOCOL_ERROR);
									}
									
									// The server URL used for routing comes from a second
									// resolveUrl call that takes only the activity, not from the
									// URL that was just fetched.
									String webUrl = UrlResolver.resolveUrl(mainAct);
									
									routeOperation(mainAct, operation, uafProtocolMessage, channel, webUrl, responseBody);
						
								} catch (UafException e) {
									Logger.error(e.toString());
									sendErrorResponse(e.getStatusCode());
								} catch (Exception e) {
									Logger.error(e.toString());
									sendErrorResponse(StatusCodes.UNKNOWN);
								}
							}
						});

					}

					@Override
					public void onError(int httpStatusCode, String errorMessage) {
						// The HTTP status and message are only logged; the service client receives
						// PROTOCOL_ERROR for every HTTP failure.
						Logger.info(DbStringDecoder.decode((Object) "") + httpStatusCode);
						if (errorMessage != null) {
							Logger.info(OperationRouter.decode("") + errorMessage);
						}
						mainAct.runOnUiThread(new Runnable() {
							public void run() {
								sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
							}
							
						});
					}
				});
			}
		} catch (UafException e) {
			Logger.error(e.toString());
			sendErrorResponse(e.getStatusCode());
		} catch (IOException e) {
			Logger.error(e.toString());
			sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
		} catch (Exception e) {
			Logger.error(e.toString());
			sendErrorResponse(StatusCodes.UNKNOWN);
		}
	}

	/**
	 *  요청(Operation)별 프로세스 분기
	 *
	 * @param mainAct	서비스 클라이언트에 의해 호출된 Activity
	 * @param operation 요청(Operation) 
	 * @param message   UAF Request message
	 * @param channelBindings   각종 bindings 정보
	 * @param serverUrl 리모트 호출 대상 URL
	 * @param trustedFacets  (신뢰)Facet 정보
	 */
	private static void routeOperation(Activity mainAct, Operation operation, String message,
			String channelBindings, String serverUrl, String trustedFacets) {
		Logger.info(SharedStringDecoder.decode("") + operation);

		// While the state manager reports busy, the request is dropped here: nothing is routed and
		// no result is delivered.
		if (StateManager.getInstance().isBusy()) {
			Logger.debug(CommandStringDecoder.decode(""));
			return;
		}

		// Registration and authentication take channel bindings and trusted facets; deregistration
		// uses only the message and the server URL.
		if (operation == Operation.Reg) {
			handleRegistration(mainAct, message, channelBindings, serverUrl, trustedFacets);
		} else if (operation == Operation.Auth) {
			handleAuthentication(mainAct, message, channelBindings, serverUrl, trustedFacets);
		} else if (operation == Operation.Dereg) {
			handleDeregistration(mainAct, message, serverUrl);
		} else {
			Logger.error(SharedStringDecoder.decode(""));
			sendErrorResponse(StatusCodes.PROTOCOL_ERROR);
		}
	}

	/**
     * RegReq type의 UAF 메시지를 처리한다
     *
	 * @param mainAct	서비스 클라이언트에 의해 호출된 Activity 
	 * @param message   UAF 요청 메시지
	 * @param channelBindings   각종 bindings 정보
	 * @param serverUrl 리모트 호출 대상 URL
	 * @param trustedFacets  (신뢰)Facet 정보
	 */
	private static void handleRegistration(Activity mainAct, String message, String channelBindings,
			String serverUrl, String trustedFacets) {
		Logger.info(SharedStringDecoder.decode(""));
		
		try {
			Logger.debug(CommandStringDecoder.decode("") + serverUrl);
			// Registration needs at least one known authenticator and offers every one of them,
			// while authentication offers only those registered for the app ID.
			if (AuthenticatorRegistry.getAllInfos().length == 0) {
				Logger.error(SharedStringDecoder.decode(""));
				throw new UafException(StatusCodes.NO_SUITABLE_AUTHENTICATOR);
			}

			String version;

			RegReq req = new RegReq();

			req.parseMessage(message);

			String appID = req.getAppID();
			// An app ID that is missing or empty falls back to the server URL; it is used only as
			// an extra for AsmListActivity.
			if (appID == null || appID.isEmpty()) {
				appID = serverUrl;
			}

			req.setAuthenticatorInfos(AuthenticatorRegistry.getAllInfos());

			// Trusted facets are set only on the HTTP path, where they hold the fetched response
			// body.
			if (trustedFacets != null) {
				req.setTrustedFacets(trustedFacets);
			}

			// The processed authenticator info, challenge and request are stored before the list
			// activity starts, so they are already reachable through the public getters when it
			// runs.
			setAuthenticatorInfos(req.process(serverUrl, channelBindings));
			if (authenticatorInfos != null) {
				Logger.debug(CommandStringDecoder.decode("") + authenticatorInfos.length);
			}

			setChallenge(req.getFinalChallengeParams());
			setRegistrationRequest(req.getRegisterRequest());

			// The operation's string form is what gets passed to AsmListActivity as the version
			// extra.
			version = req.getOperation().toString();
			
			startAsmListActivity(mainAct, version, appID);
		} catch (UafException e) {
			Logger.error(e.toString());
			sendErrorResponse(e.getStatusCode());
		} catch (Exception e) {
			Logger.error(e.toString());
			sendErrorResponse(StatusCodes.UNKNOWN);
		}
	}

	/**
     * AuthReq type의 UAF 메시지를 처리한다.
     * 
	 * @param mainAct	서비스 클라이언트에 의해 호출된 Activity 
	 * @param message   UAF 요청 메시지
	 * @param channelBindings   각종 bindings 정보
	 * @param serverUrl 리모트 호출 대상 URL
	 * @param trustedFacets  (신뢰)Facet 정보
	 */
	private static void handleAuthentication(Activity mainAct, String message, String channelBindings, String serverUrl,
			String trustedFacets) {
		Logger.info(SharedStringDecoder.decode(""));

		try {
			Logger.debug(CommandStringDecoder.decode("") + serverUrl);
			String version;
			AuthenticatorInfo[] matchingAuthenticatorInfos = null;

			AuthReq req = new AuthReq();
			req.parseMessage(message);

			String appID = req.getAppID();
			if (appID == null || appID.isEmpty()) {
				appID = serverUrl;
			}

			// The app ID, after the same server-URL fallback, selects the authenticators
			// registered for that app; a null or empty result is reported as
			// NO_SUITABLE_AUTHENTICATOR.
			matchingAuthenticatorInfos = AuthenticatorRegistry.getInfosForApp(appID);

			if (matchingAuthenticatorInfos == null || matchingAuthenticatorInfos.length == 0) {
				Logger.error(SharedStringDecoder.decode(""));
				throw new UafException(StatusCodes.NO_SUITABLE_AUTHENTICATOR);
			}
			req.setAuthenticatorInfos(matchingAuthenticatorInfos);

			if (trustedFacets != null) {
				req.setTrustedFacets(trustedFacets);
			}

			setAuthenticatorInfos(req.process(serverUrl, channelBindings));
			if (authenticatorInfos != null) {
				Logger.debug(CommandStringDecoder.decode("") + authenticatorInfos.length);
			}

			setChallenge(req.getFinalChallengeParams());
			Logger.debug(SharedStringDecoder.decode("") + challenge);
			// Only authenticationRequest is set here, so registrationRequest keeps any value left
			// from an earlier request until clearState runs.
			setAuthenticationRequest(req.getAuthReq());

			version = req.getOperation().toString();
			
			startAsmListActivity(mainAct, version, appID);
		} catch (UafException e) {
			Logger.error(e.toString());
			sendErrorResponse(e.getStatusCode());
		} catch (Exception e) {
			Logger.error(e.toString());
			sendErrorResponse(StatusCodes.UNKNOWN);
		}
	}

	/**
     * DeregReq type의 UAF 메시지를 처리한다.
     * 
	 * @param mainAct	서비스 클라이언트에 의해 호출된 Activity 
	 * @param message   UAF 요청 메시지
	 * @param serverUrl 리모트 호출 대상 URL
	 */
	private static void handleDeregistration(Activity mainAct, String message, String serverUrl) {
		Logger.info(SharedStringDecoder.decode(""));
		
		try {
			Logger.debug(CommandStringDecoder.decode("") + serverUrl);
			DeregReq req = new DeregReq();
			req.parseMessage(message);
			
			String appID = req.getAppID();
			if (appID == null || appID.isEmpty()) {
				appID = serverUrl;
			}

			// Deregistration opens no activity and stores nothing; each returned entry sends one
			// deregister request to the ASM with the app ID, AAID and key ID, and no result is
			// delivered from here on success.
			DeregisterAuthenticator[] deregisterAuthenticators = req.process();
			
			if (deregisterAuthenticators == null || deregisterAuthenticators.length == 0) {
				Logger.error(SharedStringDecoder.decode(""));
				throw new UafException(StatusCodes.NO_SUITABLE_AUTHENTICATOR);
			}
			
			for (DeregisterAuthenticator deregisterAuthenticator : deregisterAuthenticators) {
				String aaid = deregisterAuthenticator.getAAID();
				AsmRequestDispatcher.sendDeregister(mainAct, appID, aaid, deregisterAuthenticator.getKeyID());
			}

		} catch (UafException e) {
			Logger.error(e.toString());
			sendErrorResponse(e.getStatusCode());
		} catch (Exception e) {
			Logger.error(e.toString());
			sendErrorResponse(StatusCodes.UNKNOWN);
		}
	}

	/**
	 * 에러 코드 전달
	 * 
	 * @param code 에러 코드
	 */
	protected static void sendErrorResponse(int code) {
		// The int code is narrowed to short, so only its low 16 bits survive; for example 0x10001
		// is delivered as 1.
		sendErrorResponse((short) code);
	}

	// 에러 반환처리 할때
	public static void sendErrorResponse(short statusCode) {
		Logger.error(SharedStringDecoder.decode("") + statusCode);
		
		// Registry and static state are reset before the result is delivered, so a request started
		// in response to the error begins with nothing left over.
		AuthenticatorRegistry.reset();
		UafProcessor.clearState();
		String status = StatusCodes.format(statusCode);
		
		// An error result carries only the formatted status, with null in both other positions.
		UafClientContext.getInstance().deliverResult(status, null, null);
	}
	

	/**
	 * 인증기 선택
	 * 
	 * @param mainAct 	Activity	Activity 컨텍스트
	 * @param version 	String		UAF 버전
	 * @param appID 	String		UAF 메시지의 AppID
	 */
	private static void startAsmListActivity(final Activity mainAct, final String version, final String appID) {
    	// The Intent is built from the application context but started from the calling activity,
    	// carrying the version and app ID as extras.
    	Context ctx = mainAct.getApplicationContext();
    	Intent asmIntent = new Intent(ctx , AsmListActivity.class);
    	asmIntent.putExtra(dc.ʎ̏͌ʓ(-448313926), version);
    	asmIntent.putExtra("", appID);
    	mainAct.startActivity(asmIntent);
	}


	/*
	 * AuthenticatorInfo, Request, Challenge 등의 정보를 관리한다.
	 */
	
	public static AuthenticatorInfo[][] getAuthenticatorInfos() {
		// Returns the stored array itself, which is null before any registration or authentication
		// and after clearState.
		return authenticatorInfos;
	}

	private static void setAuthenticatorInfos(AuthenticatorInfo[][] authenticatorInfos) {
		UafProcessor.authenticatorInfos = authenticatorInfos;
	}
	
	public static RegistrationRequest getRegistrationRequest() {
		return registrationRequest;
	}

	private static void setRegistrationRequest(RegistrationRequest registrationRequest) {
		UafProcessor.registrationRequest = registrationRequest;
	}

	public static AuthenticationRequest getAuthenticationRequest() {
		return UafProcessor.authenticationRequest;
	}

	private static void setAuthenticationRequest(AuthenticationRequest authenticationRequest) {
		UafProcessor.authenticationRequest = authenticationRequest;
	}

	public static String getChallenge() {
		return UafProcessor.challenge;
	}

	/**
	 * The only public setter for the shared fields; every other field changes only inside this
	 * class.
	 */
	public static void setChallenge(String challenge) {
		UafProcessor.challenge = challenge;
	}
	
	/**
	 * Resets all four shared fields at once; it is called from sendErrorResponse and is public so
	 * code outside this class can end a request the same way.
	 */
	public static void clearState() {
		Logger.info(CommandStringDecoder.decode(""));
		UafProcessor.registrationRequest = null;
		UafProcessor.authenticationRequest = null;
		UafProcessor.challenge = null;
		UafProcessor.authenticatorInfos = null;
	}

	// Intent로 전달된 요청은 처리하지 않는다.
	public static void handleIntent(Activity mainAct, Intent intent) throws Exception {
	}
}
