/*
 * Base Android Handler for the operation handlers. It routes MSG_START, MSG_RESULT and MSG_FINISH
 * to the abstract hooks and records every message code it sees. Subclasses that call super first
 * also get their own step codes logged.
 */
package com.kt.ibaf.sdk.asm.process;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.kt.ibaf.sdk.authnr.operation.OperationRouter;
import com.kt.ibaf.sdk.common.Logger;

import java.util.ArrayList;

/**
 * FIDO client ASM의 각 operation 처리 핸들러의 부모 클래스
 * @attention 각 operation 처리 핸들러에서 공통으로 사용하는 start, result, finish 정의
 */
public abstract class OperationHandler extends Handler {

	public static final int MSG_START = 0;
	public static final int MSG_RESULT = 998;
	public static final int MSG_FINISH = 999;

	/**
	 * Created on the first handled message, so getMessageLog returns null until then.
	 */
	private ArrayList<Integer> messageLog = null;

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		if (messageLog == null) {
			messageLog = new ArrayList<Integer>();
		}
		messageLog.add(msg.what);
		Logger.debug(new StringBuilder().insert(0, OperationRouter.decodeText("")).append(msg.what).toString());
		
		switch (msg.what) {
		case MSG_START:
			onStart();
			break;
		case MSG_RESULT:
			// The reply bundle travels as the message's data.
			onResult(msg.getData());
			break;
		case MSG_FINISH:
			onFinish();
			break;
		}
	}
	
	public ArrayList<Integer> getMessageLog() {
		return messageLog;
	}
	
	public abstract void onStart();
	public abstract void onResult(Bundle bundle);
	public abstract void onFinish();
}
