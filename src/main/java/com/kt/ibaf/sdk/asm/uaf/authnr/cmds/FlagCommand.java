/*
 * Encodes and decodes a fixed 9-byte message: an outer TLV whose tag the constructor sets to
 * 13318, wrapping one 5-byte TLV with tag 10253 that holds the authenticator index. parse checks
 * the outer tag and then walks the inner TLVs through setTLVUnit. encode validates the index
 * through calcTLVSize and writes the bytes at fixed offsets.
 */
package com.kt.ibaf.sdk.asm.uaf.authnr.cmds;

import com.zenteren.fido.uaf.auth.common.AuthException;
import com.kt.ibaf.sdk.AlgorithmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.AsmStrings;
import com.kt.ibaf.sdk.asm.uaf.util.TlvUnit;
import com.kt.ibaf.sdk.client.util.ClientStrings;
import com.kt.ibaf.sdk.common.Logger;
import com.xshield.dc;

/**
 * TLV command 13318 carrying the authenticator index byte (tag 10253): the open-settings command.
 * */
public class FlagCommand extends TlvCommand {
	
	/** 10253 */
	private byte authenticatorIndex;
	
	/** constructor. */
	public FlagCommand() { setCommandTag( (short) 13318 ); }
	
	
	@Override
	public byte[] encode() throws AuthException {
		try {
			short len = calcTLVSize();
			byte[] bb = new byte[len];
			len = 2 + 2;
			
			AsmStrings.putTag( getCommand(), bb, 0);
			// The outer length is the buffer size minus the 4-byte header, here 9 - 4 = 5.
			AsmStrings.putLength( (short)( bb.length - len ), bb, 2 );
			
			// authenticator index field tlv.
			AsmStrings.putTag( (short) 10253, bb, 4 );
			AsmStrings.putLength( (short)1, bb, 6 );
			bb[8] = authenticatorIndex;
			
			return bb;
		}
		catch ( AuthException ae ) { throw ae; }
		catch ( Exception  e )     { Logger.logException( e ); }
		return null;
	}
	

	@Override
	protected boolean checkFieldsValid() throws AuthException 
	{   
		// The field starts at 0 rather than at a negative value, so an index that was never set
		// encodes as 0. Only values above 127, which are negative as a signed byte, are rejected.
		if ( authenticatorIndex < 0 )
			throw new AuthException( ClientStrings.decode( (Object) "" ) );
			return true;
	}
	

	@Override
	protected short calcTLVSize() throws AuthException {
	   try{ checkFieldsValid();   }
	   catch( AuthException ae ) { throw ae;  }
		// The size is constant because the only field is one byte.
		return 9;
	}
	

	@Override
	protected void setTLVUnit(TlvUnit tu) throws AuthException {
		
		switch( tu.getTag() )
		{
			case 10253:  // authenticator index
				setAuthenticatorIndex( tu.getValue()[0] );
				break;
				default:
					// Unknown inner tags are logged with their tag number and otherwise ignored.
					Logger.log( AlgorithmStrings.decode( dc._̌ȏ͎ɑ(1312564025) )  + tu.getTag());
					break;
		}
	}
	

	/**
	 * parse encoded bytes into bean.
	 */
	public static FlagCommand parse( byte[] b ) throws AuthException 
	{
		FlagCommand ai = null;
		
		try
		{
		   
		    if ( b.length >= 4 )
		    {
		    
		    	short idx = 0;
		    	// Only the first outer TLV is examined; any bytes after it are not read.
		    	TlvUnit tlu = AsmStrings.parseTlv( b, idx );
		    
		    
		    	if ( tlu.getTag() != 13318 )
		        throw new AuthException( AlgorithmStrings.decode("") );
		    
		    	idx = 0;
		    	ai = new FlagCommand();
		    	short expect = tlu.getLength();
		    	b = tlu.getValue();
		    
		    	// The declared outer length must be positive and equal to the length of the
		    	// extracted value, so an empty or truncated body fails.
		    	if ( expect <= 0 || expect != b.length )
		        	throw new AuthException( ClientStrings.decode( (Object) "" ) );
		    
		    
		    	// parse children of inner.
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
	
	
	public byte getAuthenticatorIndex() {        return this.authenticatorIndex;        }
	public void setAuthenticatorIndex( byte x ) {        this.authenticatorIndex = x;       }
}
