/*
 * Encodes and decodes a result message: an outer TLV with tag 14082, set in the constructor,
 * holding a 2-byte code TLV (10248) and, only when the code is 0, a payload TLV (10243).
 * calcTLVSize validates and sizes the message, encode writes it at running offsets, and parse
 * checks the outer tag before passing each inner TLV to setTLVUnit. calcTLVSize and encode apply
 * the same code test, so the buffer size and the bytes written stay equal.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.zenteren.fido.uaf.util.ByteHelper;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.client.util.ClientStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.kt.ibaf.sdk.shared.common.NetworkUtil;

/**
 * TLV command 14082 carrying a result code (tag 10248) and, when the code is 0,
 * an optional payload (tag 10243).
*/
public class PayloadCommand extends TlvCommand {

	/** 10248 */
	private short code;
	
	/** 10243 */
	private byte[] payload;

	public PayloadCommand() {  setCommandTag( (short) 14082 );  }
	
	public short getCode() {
    	  return code;
   	}

 	public void setCode(short code) {
   	 	this.code = code; 
   	}

 	public byte[] getPayload() {
   	 	return payload;
 	}

 	public void setPayload(byte[] payload) {
    	this.payload = payload; 
    }
	
 
	@Override
	public byte[] encode() throws AuthException {
		try
		{
			// Example: code 0 with a 20-byte payload gives 4 + 6 + 24 = 34 bytes, and the outer
			// length written is 34 - 4 = 30.
			short len = calcTLVSize();
			byte[] bb = new byte[len];
			len = 2 + 2;
		    int next = len;
		
			AsmStrings.putTag( getCommand(), bb, 0);
			AsmStrings.putLength( (short)( bb.length - len ), bb, 2 );
        
			// payload code tlv
			AsmStrings.putTag( (short) 10248, bb, next );
			AsmStrings.putLength( (short)2, bb, next + 2 );
			AsmStrings.putShort( code, bb, next + 4 );
			next += 2 + 4;
        
			// A non-zero code ends the message after the code TLV. calcTLVSize left no room for a
			// payload in that case.
			if ( code != 0 )
				return bb;
        
			// The payload TLV is also skipped when ByteHelper.isEmpty reports it as empty, which
			// matches the sizing rule in calcTLVSize.
			if ( !ByteHelper.isEmpty( payload ) )
			{
				len = (short) payload.length;
				AsmStrings.putTag( (short) 10243, bb, next );
				AsmStrings.putLength( len, bb, next + 2 );
				AsmStrings.putBytes( payload, bb, next + 4 );
			}
        
			return bb;
		}
		catch ( AuthException ae )
		{  throw ae;  }
		catch ( Exception  e )
		{ 
			Logger.logException(e);
		}
		return null;
	}

   
	@Override
	protected boolean checkFieldsValid() throws AuthException {
    
		// Fails if the command tag is no longer the 14082 set in the constructor, or if the code
		// is negative.
		if ( getCommand() != 14082 )
        	throw new AuthException( NetworkUtil.decodeString(""));
        if ( code < 0 )
            throw new AuthException( ClientStrings.decode( (Object) "" ) );
        return true;
    }
	

    @Override
    protected short calcTLVSize() throws AuthException {
    	try
    	{
    	   if ( ! checkFieldsValid() )
    	      throw new AuthException( ClientStrings.decode( (Object) "" ) );
    	   short len = 2 + 2;
    	   len += ( 4 + 2 );
        
    	   // This must stay the same condition that encode uses, or the buffer and the bytes
    	   // written would differ in size.
    	   if ( code == 0 && ! ByteHelper.isEmpty( payload ) )
    	      len += ( 4 + payload.length );
    	   return len;
    	}
    	catch ( AuthException ae ) { throw ae; }
    }

    /**
     * Unknown tags are ignored without logging. A payload is stored even when the parsed code is
     * non-zero, but encode then leaves it out.
     */
    @Override
    protected void setTLVUnit(TlvUnit tu) throws AuthException {
    
    	switch( tu.getTag() )
    	{
    			case 10243: // optional
        		setPayload( tu.getValue() );
        		break;
        
		case 10248: // code
        	setCode( tu.getShortValue() );
        	break;
    	}
    }

    
    /**
     * parse encoded bytes into bean.
     */
    public static PayloadCommand parse( byte[] b ) throws AuthException 
    {
        PayloadCommand ai = null;
        try
        {
           
           // Input under 4 bytes returns null.
           if ( b.length >= 4 )
           {
              short idx = 0;
              // Only the first outer TLV is read, and its tag must be 14082.
              TlvUnit tlu = AsmStrings.parseTlv( b, idx );
              
              if ( tlu.getTag() != 14082 )
                  throw new AuthException( NetworkUtil.decodeString("") );
                  idx = 0;
              ai = new PayloadCommand();
              short expect = tlu.getLength();
              b = tlu.getValue();
              
              // Children are parsed from offset 0 of the outer value. That value must be non-empty
              // and match the declared length.
              if ( expect <= 0 || expect != b.length )
                  throw new AuthException( ClientStrings.decode( (Object) "" ) );
              
              //
              // parse children.
              //
              do 
              {
                  tlu = AsmStrings.parseTlv( b, idx );
                  ai.setTLVUnit( tlu );
                  idx += tlu.getTotalLength();
                  
              } while( idx < expect );
           }
        }
        catch( AuthException ae )
        { throw ae; }
        
        return ai;
    }
}
