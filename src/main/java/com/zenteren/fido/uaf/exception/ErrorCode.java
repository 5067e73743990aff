/*
 * Defines two separate sets of codes: positive short codes from 0 to 255, and negative int codes
 * from -1 to -14 that getErrorMessage turns into English text. UafException.getMessage sends a
 * code above NO_ERROR to StatusCode.getStatusMessage and any other code to getErrorMessage, so
 * only the negative set gets its text here. InvalidException.getMessage appends that same text
 * after a class name.
 */
package com.zenteren.fido.uaf.exception;

/**
 * This class defines the internal error codes for the FIDO UAF server.
 * 
 */
public class ErrorCode {

	/**
	 * The Constant NO_ERROR.
	 * 에러가 없는 경우
	 */
	public static final short NO_ERROR = 0;

	public static final short WAIT_USER_ACTION = 1;
        
	/**
	 * 보안 전송 연결이 아닌 경우.
	 * 
	 */
	public static final short INSECURE_TRANSPORT = 2;
	
	/**
	 * The short values are not contiguous: 8 to 11 and 13 to 16 are skipped, so a range check
	 * between NO_ERROR and UNKNOWN would accept values that no constant names.
	 */
	public static final short USER_CANCELLED = 3;
        
	/**
	 * 지원되는 버전이 아닌 경우.
	 */
	public static final short UNSUPPORTED_VERSION = 4;
        
	/**
	 * 적절한 인증자를 찾을 수 없는 경우.
	 */
	public static final short NO_SUITABLE_AUTHENTICATOR = 5;
	
	/**
	 * 인증 과정에서 에러가 발생한 경우.
	 */
	public static final short PROTOCOL_ERROR = 6;
	
	/**
	 * 등록되지 않은 FacetID를 사용한 경우.
	 */
	public static final short UNTRUSTED_FACET_ID = 7;
	
	/**
	 * 인증자 접근이 거부된 경우.
	 * 
	 */
	public static final short AUTHENTICATOR_ACCESS_DENIED = 12;
	
	/**
	 * 사용자 인증이 수행되지 않은 경우.
	 */
	public static final short USER_NOT_ENROLLED = 17;

	/**
	 * 그 외의 알 수 없는 에러가 발생한 경우.
	 */
	public static final short UNKNOWN = 255;
	
	/**
	 * Each negative code is derived from the one before it. Changing START_VALUE or
	 * INTERVAL_VALUE, or inserting a constant into the chain, renumbers every code after it. With
	 * -1 and 1 the chain runs -1, -2, and so on down to -14.
	 */
	private static final int START_VALUE = -1;
    private static final int INTERVAL_VALUE = 1;
    
    public static final int INVALID_OPERATION = START_VALUE;        // -1
    public static final int NO_SUCH_VERSION = START_VALUE - INTERVAL_VALUE; // -2
    public static final int ERROR_MANDANTORY = NO_SUCH_VERSION - INTERVAL_VALUE; // -3
    public static final int NO_SUCH_ALGORITHM = ERROR_MANDANTORY - INTERVAL_VALUE; // -4
    public static final int NO_MANDATORY_FIELD = NO_SUCH_ALGORITHM - INTERVAL_VALUE; // -5
    public static final int NOT_IMPLEMENTED = NO_MANDATORY_FIELD - INTERVAL_VALUE; // -6
    public static final int VERIFICATION_FAILED = NOT_IMPLEMENTED - INTERVAL_VALUE; // -7
    public static final int EMPTY_VALUE = VERIFICATION_FAILED - INTERVAL_VALUE;	// -8
    public static final int NULL_VALUE = EMPTY_VALUE - INTERVAL_VALUE;	// -9
    public static final int MISSING_VALUE = NULL_VALUE - INTERVAL_VALUE; // -10
    public static final int BUFFER_SIZE_OUT = MISSING_VALUE - INTERVAL_VALUE; //-11
    public static final int INVALID_VALUE = BUFFER_SIZE_OUT - INTERVAL_VALUE; //-12
    public static final int INVALID_JSON = INVALID_VALUE - INTERVAL_VALUE; //-13
    public static final int INVALID_FACETID = INVALID_JSON - INTERVAL_VALUE; //-14

    /**
     * Maps each of the 14 negative codes to a fixed message. Any other value falls through to the
     * default, including NO_ERROR (0) and every positive short code. The case labels compile only
     * because each constant is a compile-time constant expression.
     */
    public static String getErrorMessage(int errorCode) {
    	String message = "";
    	
    	switch (errorCode) {
    	case INVALID_OPERATION: 
    		message = "Invalid Operation";
    		break;
    	case NO_SUCH_VERSION:
    		message = "No Such Version";
    		break;
    	case ERROR_MANDANTORY:
    		message = "Error Mandantory";
    		break;
  	    case NO_SUCH_ALGORITHM :
  	    	message = "No Such Algorithm";
  	    	break;
    	case NO_MANDATORY_FIELD:
    		message = "No Mandatory field";
    		break;
    	case NOT_IMPLEMENTED:
    		message = "Not Implemented";
    		break;
    	case VERIFICATION_FAILED:
    		message = "Verification Failed";
    		break;
    	case EMPTY_VALUE:
    		message = "Empty Value";
    		break;
    	case NULL_VALUE:
    		message = "Null Value";
    		break;
	 case MISSING_VALUE:
            message = "Missing Value";
            break;
    	case BUFFER_SIZE_OUT:
    	    message = "Buffer Size Error";
                break;
    	case INVALID_VALUE:
    	    message = "Invaild Value";
                break;
    	case INVALID_JSON:
    	    message = "Invaild Json Format";
                break;
    	case INVALID_FACETID:
    	    message = "Invaild Facet ID";
                break;
    	// For example, getErrorMessage(-15), getErrorMessage(0) and getErrorMessage(255) all end
    	// up here.
    	default:
    		message = "Invalid Error Code";
    	}
    	
    	return message;
    }
    
}
