/*
 * Every request goes through start, which sets up FIDOPreference and runs a new AsmProcessor with
 * a callback. For GetInfo, GetRegistrations, Register and Authenticate, send's callback wraps the
 * answer in an intent and calls UafProcessor.handleActivityResult directly, turning thrown errors
 * into error responses. Deregister answers are counted in static fields until
 * AsmRequestDispatcher's expected count is reached, and then one result carries the last non-zero
 * status. status works out the ASM status from whichever answer string it can use.
 */
package com.kt.ibaf.sdk.client.process;

import android.app.Activity;
import android.content.Intent;

import com.zenteren.fido.uaf.exception.UafException;
import com.kt.ibaf.sdk.asm.process.AsmProcessor;
import com.kt.ibaf.sdk.asm.process.ProcessCallback;
import com.kt.ibaf.sdk.client.asm.handler.AsmRequestDispatcher;
import com.kt.ibaf.sdk.client.asm.handler.AuthenticatorRegistry;
import com.kt.ibaf.sdk.client.asm.protocol.ASMResponse;
import com.kt.ibaf.sdk.common.DJsonParser;
import com.kt.ibaf.sdk.common.FIDOPreference;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.common.StatusCodeConverter;
import com.kt.ibaf.sdk.common.StatusCodes;

import java.util.Collections;

/**
 * Carries the client's ASM requests to the SDK's own ASM (AsmProcessor, in this process) and its
 * answers back: as an activity result to UafProcessor, with the request's code (GetInfo: its
 * group, GetRegistrations: its request code, Register, Authenticate) and the ASM response JSON in
 * the extra UafProcessor reads (an answer without JSON as a response holding only its status).
 * Deregister and OpenSettings answers end the caller's request with their status.
 */
public final class AsmMessenger {
    /**
     * Shared by all calls and cleared only when the last expected Deregister answer arrives, so
     * only one batch of deregistrations can be counted at a time.
     */
    private static int deregisterAnswers;
    private static short deregisterStatus;

    private AsmMessenger() {
    }

    public static void requestGetInfo(Activity ctx, String request) {
        // The result code tells UafProcessor which request answered; GetInfo's also carries the
        // registry's current request code.
        send(ctx, request, AuthenticatorRegistry.FLAG_FINISHED | AuthenticatorRegistry.currentRequestCode);
    }

    public static void requestGetRegistrations(Activity ctx, String request, int requestCode) {
        send(ctx, request, requestCode);
    }

    public static void requestRegister(Activity ctx, String request) {
        send(ctx, request, AuthenticatorRegistry.FLAG_NOTIFY);
    }

    public static void requestAuthenticate(Activity ctx, String request) {
        send(ctx, request, AuthenticatorRegistry.FLAG_SECURE);
    }

    public static void requestDeregister(Activity ctx, String request) {
        start(ctx, request, new ProcessCallback() {
            @Override
            public void onResult(String error, String result) {
                short status = status(error, result);
                // A zero status never overwrites an earlier failure: answers 0, 1, 0 for three
                // deregistrations end with 1, and all-zero answers end with 0.
                if (status != 0) {
                    deregisterStatus = status;
                }
                // A count of 0 or 1 reports on the first answer; the counters and the dispatcher's
                // count are cleared before delivery, so the next batch starts fresh.
                if (++deregisterAnswers >= AsmRequestDispatcher.getDeregisterCount()) {
                    status = deregisterStatus;
                    deregisterAnswers = 0;
                    deregisterStatus = 0;
                    AsmRequestDispatcher.resetDeregisterCount();
                    UafClientContext.getInstance().deliverResult(StatusCodeConverter.toMessage(status), null, null);
                }
            }
        });
    }

    public static void requestOpenSettings(Activity ctx, String request) {
        start(ctx, request, new ProcessCallback() {
            @Override
            public void onResult(String error, String result) {
                // OpenSettings has a single answer, delivered at once with its status only.
                UafClientContext.getInstance().deliverResult(
                        StatusCodeConverter.toMessage(status(error, result)), null, null);
            }
        });
    }

    private static void send(final Activity ctx, String request, final int resultCode) {
        start(ctx, request, new ProcessCallback() {
            @Override
            public void onResult(String error, String result) {
                if (result == null) {
                    // A reply with no JSON becomes an object holding only statusCode, so with
                    // error "3" and no result UafProcessor gets statusCode 3 to parse.
                    result = DJsonParser.toJson(Collections.singletonMap("statusCode", status(error, null)));
                }
                Intent data = new Intent().putExtra("", result);
                try {
                    // Handled as if an activity had returned, with the code chosen by the request
                    // method.
                    UafProcessor.handleActivityResult(ctx, resultCode, data);
                } catch (UafException e) {
                    Logger.error(e.toString());
                    UafProcessor.sendErrorResponse(e.getStatusCode());
                } catch (Exception e) {
                    Logger.error(e);
                    UafProcessor.sendErrorResponse(StatusCodes.UNKNOWN);
                }
            }
        });
    }

    private static void start(Activity ctx, String request, ProcessCallback callback) {
        // The preference singleton is set up with this activity before each request, because
        // AsmProcessor starts right after.
        FIDOPreference.INSTANCE.init(ctx);
        new AsmProcessor().start(ctx, request, callback);
    }

    /** The ASM status of an answer: its JSON's, else the error given, else 1 (UAF_ASM_STATUS_ERROR). */
    private static short status(String error, String result) {
        // The JSON takes precedence over the error string: a result with statusCode 0 gives 0 even
        // when error is set. Unreadable JSON falls through to the error string, and a null or
        // non-numeric error gives 1.
        if (result != null) {
            try {
                // A null tag makes ASMResponse skip responseData, so only the status is read.
                ASMResponse response = new ASMResponse(null);
                response.fromJSON(result);
                return response.getStatusCode();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        try {
            return Short.parseShort(error);
        } catch (NumberFormatException e) {
            return 1;
        }
    }
}
