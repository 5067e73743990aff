package com.kt.ibaf.sdk.asm.process;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AsmProcessorTest {
    private String status;
    private String response;

    private void start(String request) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        status = null;
        new AsmProcessor().start(activity, request, (error, result) -> {
            status = error;
            response = result;
        });
        for (int i = 0; i < 200 && status == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void getInfoAsksTheAuthenticatorsAndEndsWhereTheirAnswerIsReadUnderAHiddenKey() throws Exception {
        // the installer finds no asset database (hidden names), the authenticator answers its list,
        // and AsmProcessor reads that answer under a hidden bundle key: ASM status 1
        start("{\"requestType\":\"GetInfo\",\"asmVersion\":{\"major\":1,\"minor\":0}}");
        assertEquals("1", status);
        assertEquals("{\"statusCode\":1}", response);
    }

    @Test
    public void registerEndsAtTheAsmDatabaseWhoseSqlIsHidden() throws Exception {
        start("{\"requestType\":\"Register\",\"asmVersion\":{\"major\":1,\"minor\":0},\"authenticatorIndex\":1,"
                + "\"args\":{\"appID\":\"https://rp.example.com/facets\",\"username\":\"alice\","
                + "\"finalChallenge\":\"eyJhcHBJRCI6IngifQ\",\"attestationType\":15880}}");
        assertEquals("1", status);
        assertEquals("{\"statusCode\":1}", response);
    }
}
