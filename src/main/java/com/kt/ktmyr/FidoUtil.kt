/*
 * Drives three flows: discover, reg and dereg. reg and dereg follow one chain: serverCall fetches
 * a UAF request from the FIDO server, and runClient hands it to the SDK client and waits on its
 * result listener. reg then posts the client's response back with a second serverCall. Each step
 * calls the next only on success, and any failure ends the chain with a single answer. Network
 * work runs on its own thread, and both server and client results reach the handler through
 * runOnUiThread.
 */
package com.kt.ktmyr

import android.app.Activity
import android.hardware.fingerprint.FingerprintManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.CommandStringDecoder
import com.kt.ibaf.sdk.authnr.AuthTypes
import com.kt.ibaf.sdk.client.asm.handler.AuthenticatorRegistry
import com.kt.ibaf.sdk.client.model.ClientStrings
import com.kt.ibaf.sdk.client.process.UafClientContext
import com.kt.ibaf.sdk.common.StatusCodes
import com.kt.ibaf.sdk.shared.common.SdkSession
import com.kt.ibaf.sdk.shared.common.SharedStringDecoder
import com.kt.ktmyr.Util.PackageUtil
import com.kt.ktmyr.data.DTO.FidoApiDto
import com.xshield.dc
import com.zenteren.fido.uaf.application.StatusCode
import com.zenteren.fido.uaf.metadata.Registry
import com.zenteren.fido.uaf.protocol.AuthenticatorInfo
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's way into the FIDO SDK (simple authentication). Each request goes to the SDK's UAF
 * client, which runs it once its ASM has told what it holds (GetInfo, GetRegistrations); the FIDO
 * server (fido_server_url) issues the UAF requests and checks the responses. The handler hears, on
 * the main thread, the success or cancel code SettingActivity compares, "ER0007" when no
 * fingerprint is enrolled, or the error's own code with its description.
 */
object FidoUtil {
    /**
     * Filled by discover, and null until discover has succeeded once.
     */
    var regAuthenticator: MutableList<String>? = null
    var allAuthenticator: MutableList<String>? = null

    interface FidoCallbackHandler {
        fun callBackHandler(retCode: String, fidoApiDto: FidoApiDto)
    }

    /** The SDK's discovery: the authenticator types the device offers, and those registered here. */
    fun discover(activity: Activity, handler: FidoCallbackHandler) {
        runClient(activity, SharedStringDecoder.decode(""), null, handler) {
            allAuthenticator = types(AuthenticatorRegistry.getAllInfos())
            // The registered list is looked up for the facets URL under the server address, the
            // same base that serverCall uses.
            regAuthenticator = types(AuthenticatorRegistry.getInfosForApp(activity.getString(R.string.fido_server_url) + "facets"))
            answer(handler, dc.`ʎ̏͌ʓ`(-448311542), "")
        }
    }

    /** Registers the user with an authenticator of the type (AuthTypes) at the FIDO server. */
    fun reg(activity: Activity, uvType: String, handler: FidoCallbackHandler) {
        // A fingerprint registration with no fingerprint enrolled ends here with "ER0007", before
        // any server or client call.
        if (uvType == AuthTypes.fingerprintType && !fingerprintEnrolled(activity)) {
            answer(handler, "ER0007", "")
            return
        }
        // The server request carries the user's adid as username and the chosen type; the UAF
        // request it returns is wrapped as uafProtocolMessage for the client.
        serverCall(activity, handler, "reg/request?username=${user(activity)}&uvType=$uvType", null, null) { request ->
            runClient(activity, CommandStringDecoder.decode(dc.`ǌ̒ʑǎ`(-963572548)), uafMessage(request), handler) { response ->
                serverCall(activity, handler, "reg/response", response, null) {
                    answer(handler, dc.`ʎ̏͌ʓ`(-448311542), "")
                }
            }
        }
    }

    /** Deregisters every authenticator of the user at the FIDO server; none left is done too. */
    fun dereg(activity: Activity, handler: FidoCallbackHandler) {
        // The success code, used both when the client finishes and when the server has nothing to
        // deregister (a 404 on the request).
        val done = { answer(handler, dc.`ʎ̏͌ʓ`(-448311542), "") }
        // The client's result is not posted back: deregistration ends as soon as the client
        // succeeds.
        serverCall(activity, handler, "dereg/request?username=${user(activity)}", null, done) { request ->
            runClient(activity, CommandStringDecoder.decode(dc.`ǌ̒ʑǎ`(-963572548)), uafMessage(request), handler) { done() }
        }
    }

    private fun user(activity: Activity) = PackageUtil().getAdid(activity)

    /**
     * Example: "abc" becomes {"uafProtocolMessage":"abc"}, the message shape the client is given.
     */
    private fun uafMessage(protocolMessage: String) =
        JsonObject().apply { addProperty("uafProtocolMessage", protocolMessage) }.toString()

    /**
     * Passcode is tested first, so an authenticator offering both counts as passcode.
     * Authenticators with neither are dropped, duplicates are removed, and null infos give an
     * empty list.
     */
    private fun types(infos: Array<AuthenticatorInfo>?): MutableList<String> = infos.orEmpty().mapNotNull {
        when {
            it.userVerification and Registry.User_Verify_Passcode != 0 -> AuthTypes.passcodeType
            it.userVerification and Registry.User_Verify_Fingerprint != 0 -> AuthTypes.fingerprintType
            else -> null
        }
    }.distinct().toMutableList()

    private fun fingerprintEnrolled(activity: Activity): Boolean {
        val manager = activity.getSystemService(FingerprintManager::class.java)
        // False without a FingerprintManager, without sensor hardware, or with no enrolled
        // fingerprint.
        return manager != null && manager.isHardwareDetected && manager.hasEnrolledFingerprints()
    }

    private fun answer(handler: FidoCallbackHandler, retCode: String, retDescription: String) {
        // The DTO carries the same code as the first argument, so handlers can read it from
        // either.
        handler.callBackHandler(retCode, FidoApiDto(retCode, retDescription))
    }

    /** Hands the request to the SDK's client; its success goes on with the UAF response. */
    private fun runClient(activity: Activity, operation: String, message: String?, handler: FidoCallbackHandler, next: (String?) -> Unit) {
        // The session data is set to the user's adid, which is the PersonaID that CryptoUtil reads
        // for the key handle access token.
        SdkSession.getInstance().setQrData(user(activity))
        // UafClientContext holds a single listener, so this replaces any earlier one and only the
        // latest request's handler hears results; it moves to the main thread before touching the
        // handler.
        UafClientContext.getInstance().setResultListener { status, _, uafMessage ->
            activity.runOnUiThread {
                when (status) {
                    // "0" passes the UAF message on, "3" gives the cancel code, and "17" gives
                    // "ER0007". Any other numeric status becomes its own code with StatusCode's
                    // message, for example "16" for USER_LOCKOUT.
                    StatusCodes.format(StatusCodes.NO_ERROR) -> next(uafMessage)
                    StatusCodes.format(StatusCodes.USER_CANCELLED) -> answer(handler, dc.`ȒƏˎ͌`(-871516491), "")
                    StatusCodes.format(StatusCodes.USER_NOT_ENROLLED) -> answer(handler, "ER0007", "")
                    else -> answer(handler, status, StatusCode.getStatusMessage(status.toInt()))
                }
            }
        }
        // Stored together with the activity, so the client can read both back through
        // UafClientContext.
        UafClientContext.getInstance().setPendingRequest(activity, ClientStrings(operation, message, null))
        AuthenticatorRegistry.init(activity)
        AuthenticatorRegistry.addGroup(0, null, false)
        AuthenticatorRegistry.requiredCount = 1
    }

    /**
     * Calls the FIDO server off the main thread; a 200 answer goes on to next, a 1404 to notFound
     * where one is given, any other status to the handler with the server's code and description.
     */
    private fun serverCall(activity: Activity, handler: FidoCallbackHandler, path: String, body: String?,
                           notFound: (() -> Unit)?, next: (String) -> Unit) {
        // A new thread for each call, since Android throws NetworkOnMainThreadException for
        // network work on the main thread.
        Thread {
            val answer = try {
                val connection = URL(activity.getString(R.string.fido_server_url) + path).openConnection() as HttpURLConnection
                if (body != null) {
                    connection.doOutput = true
                    // With a body, doOutput switches the request to POST with the UAF content
                    // type; without a body it stays a GET.
                    connection.setRequestProperty("Content-Type", "application/fido+uaf")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val status = connection.responseCode
                // A 200 reads the body and any other status reads the error stream, which can be
                // null; a missing stream gives "".
                status to ((if (status == HttpURLConnection.HTTP_OK) connection.inputStream else connection.errorStream)
                    ?.bufferedReader()?.use { it.readText() } ?: "")
            } catch (e: Exception) {
                // Any failure to connect, send or read leaves null, which is answered as "-1".
                null
            }
            activity.runOnUiThread {
                if (answer == null) {
                    answer(handler, "-1", "")
                } else if (answer.first == HttpURLConnection.HTTP_OK) {
                    next(answer.second)
                } else if (answer.first == HttpURLConnection.HTTP_NOT_FOUND && notFound != null) {
                    notFound()
                } else {
                    // Example: a 500 whose body is not JSON yields an empty object, so the handler
                    // gets "500" with an empty description. A JSON body's statusCode and
                    // description win when present.
                    val status = try { JsonParser.parseString(answer.second).asJsonObject } catch (e: Exception) { JsonObject() }
                    answer(handler, status.get("statusCode")?.asString ?: answer.first.toString(), status.get("description")?.asString ?: "")
                }
            }
        }.start()
    }
}
