/*
 * Answers an authenticator-list command. start() checks the command code in the header of the
 * given bytes, reads every stored authenticator record from the database, and copies each record's
 * fields into the entries of an encoded response. The rejection path, the normal path and the
 * exception path all end in sendResult(). sendResult() wraps the encoded bytes in a Bundle inside
 * an Intent, hands it to the listener once, and then drops the listener. handleResult does nothing
 * because this operation never waits on another activity's result.
 */
package com.kt.ibaf.sdk.authnr.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.uaf.asm.api.StatusCode;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthListCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.AuthRequestCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.DeviceInfoCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.HeaderOnlyCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.cmds.StatusCommand;
import com.kt.ibaf.sdk.asm.uaf.authnr.metadata.DisplayPNGCharacteristicsDescriptor;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorDatabase;
import com.kt.ibaf.sdk.authnr.db.AuthenticatorRecord;
import com.kt.ibaf.sdk.authnr.db.KeyInfoTable;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

import java.util.ArrayList;

/**
 * The router creates this operation for tag 13313; it keeps the raw command and fills response
 * during start().
 */
public class KeyListOperation implements Operation
{
    // ctor
    public KeyListOperation(Activity activity, byte[] command, AuthnrResultListener callback)
    {
        this.activity = activity;
        this.callback = callback;
        this.command = command;
    }


    // start handler
    @Override
    public void start()
    {
        AuthListCommand response = new AuthListCommand();
        int commandCode;
        String message = "";

        try
        {
            // Only the header is decoded here, so any code other than 13313 gets status 1 and is
            // answered at once, without touching the database.
            commandCode = HeaderOnlyCommand.decode(command).getCommand();
            if (commandCode != 13313)
            {
                response.setStatus((short)1);
                this.response = response.encode();
                sendResult();
                // The return skips the encode and send below, so the listener is not called a
                // second time.
                return;
            }

            response.setVersion((byte)0x01);

            // get keys list
            AuthenticatorDatabase db = AuthenticatorDatabase.getInstance(activity);
            // An empty array gives an empty entry list with status 0; a null array would throw in
            // the loop and end in the catch with status 1.
            AuthenticatorRecord[] array = db.getAllAuthenticators();

            // convert
            ArrayList<AuthRequestCommand> list = new ArrayList<AuthRequestCommand>();
            for (AuthenticatorRecord item : array)
            {
                // Record getters feed DeviceInfoCommand setters with different names (for example,
                // the registration counter goes into setTimestamp and key protection into
                // setVendorId), so any change must keep this pairing aligned with whatever reads
                // the structure.
                DeviceInfoCommand policy = new DeviceInfoCommand();
                policy.setVersion(item.getAuthenticatorVersion());
                policy.setFlags(item.getUserVerification());
                policy.setTimestamp(item.getRegCounter());
                policy.setVendorId(item.getKeyProtection());
                policy.setDeviceId(item.getPublicKeyAlg());
                policy.setSessionId(item.getTcDisplay());
                policy.setErrorCode(item.getAuthenticatorType());
                DisplayPNGCharacteristicsDescriptor[] images = item.getTcDisplayPNGs();
                ArrayList<StatusCommand> descriptors = new ArrayList<StatusCommand>();
                for (DisplayPNGCharacteristicsDescriptor image : images)
                {
                    // One StatusCommand is built per PNG descriptor, with width and height
                    // narrowed to int by cast.
                    StatusCommand desc = new StatusCommand();
                    desc.setWidth((int)image.getWidth());
                    desc.setHeight((int)image.getHeight());
                    desc.setBitDepth(image.getBitDepth());
                    desc.setColorType(image.getColorType());
                    desc.setCompression(image.getCompression());
                    desc.setFilter(image.getFilter());
                    desc.setInterlace(image.getInterlace());
                    desc.setPayload(image.getPalettesAsByteArray());
                    descriptors.add(desc);
                }

                AuthRequestCommand entry = new AuthRequestCommand();
                entry.setAaid(item.getAaid());
                entry.setAuthenticatorIndex(item.getAuthenticatorIndex());
                entry.setMetadata(policy);
                entry.setTcDisplayContentType(item.getTcDisplayContentType());
                entry.setTcDisplayPNGCharacteristics(descriptors);
                entry.setAssertionScheme(StatusCode.decodeText("").getBytes());

                // A record that supports both attestation kinds yields [15879, 15880]; one that
                // supports neither yields an empty list.
                ArrayList<Short> flags = new ArrayList<Short>();
                if (item.isAttestFull())
                    flags.add((short)15879);
                if (item.isAttestSurrogate())
                    flags.add((short)15880);
                entry.setAttestationTypes(flags);
                entry.setSupportedExtensionId(null);

                list.add(entry);
            }

            response.setEntries(list);
            // Any exception thrown while converting records skips this status and reaches the
            // catch, which sets status 1 instead.
            response.setStatus((short)0);

            message = KeyInfoTable.decodeText("");
        }
        catch (Exception ex)
        {
            Logger.logError(ex);
            response.setStatus((short)1);
            message = StatusCode.decodeText("");
        }


        try
        {
            // If encoding fails, response becomes null and sendResult then sends an Intent whose
            // bundle holds no byte array.
            this.response = response.encode();
        }
        catch (AuthException ex)
        {
            this.response = null;
        }

        Logger.logDebug(message + ByteHelper.byteArrayToHexString(this.response));

        // send result
        sendResult();
    }


    // handleResult stub
    @Override
    public void handleResult(int requestCode, Bundle bundle)
    {
        // do nothing
    }


    // result handler
    @Override
    public void sendResult()
    {
        Logger.logInfo(KeyInfoTable.decodeText(""));

        Bundle bundle = new Bundle();
        // A null response leaves the bundle empty instead of failing, so the listener still gets
        // RESULT_OK.
        if (response != null)
            bundle.putByteArray(dc.ʒ͍̒͏(1981833000), response);

        Intent data = new Intent();
        data.putExtra(dc.ǌ̒ʑǎ(-963544244), bundle);

        // Clearing the listener after the first call makes later calls only log, so the caller is
        // notified at most once.
        if (callback != null)
        {
            callback.onResult(Activity.RESULT_OK, data);
            callback = null;
        }
        else
            Logger.logInfo(StatusCode.decodeText(""));
    }


    private Activity activity = null;
    private AuthnrResultListener callback = null;
    /**
     * These are the raw request bytes passed in by the router; start() reads only their header.
     */
    private byte[] command;
    /**
     * The encoded reply stays null until start() encodes it, and is null again if encoding fails.
     */
    private byte[] response = null;
}
