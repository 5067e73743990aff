package com.zenteren.fido.uaf.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xshield.dc;

/**
 * This class represents a Code Accuracy Descriptor
 * 
 */
public class CodeAccuracyDescriptor {

	private short base;
	private short minLength;
	private short maxRetries;
	private short blockSlowdown;
	
	/**
	 * Parses the JSON document and creates a matching CodeAccuracyDescriptor 
	 * object.
	 * 
	 * @param  jsonString the document to be parsed
	 * 
	 * @return  CodeAccuracyDescriptor  
	 *  a Java object corresponding to parsed JSON document 
	 *  
	 * 					 
	 */		
	public static CodeAccuracyDescriptor fromJSON (String jsonString ) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		
		try {
			// Gson fills the private fields by name, so JSON keys must be base, minLength,
			// maxRetries and blockSlowdown. Missing keys stay 0. A null or empty string returns
			// null rather than throwing.
			return gson.fromJson(jsonString, CodeAccuracyDescriptor.class);
		} catch (com.google.gson.JsonSyntaxException e) {
			// Only syntax errors are rewrapped, and the Gson exception is not attached. Other Gson
			// failures propagate as they are.
			throw new Exception("JSON 문자열에 오류가 있음");			
		}

	}
	
	public short getBase() {
		return base;
	}

	public short getBlockSlowdown() {
		return blockSlowdown;
	}
	
	public short getMaxRetries() {
		return maxRetries;
	}
	
	public short getMinLength() {
		return minLength;
	}

	public void setBase(short base) {
		this.base = base;
	}

	public void setBlockSlowdown(short blockSlowdown) {
		this.blockSlowdown = blockSlowdown;
	}

	public void setMaxRetries(short maxRetries) {
		this.maxRetries = maxRetries;
	}

	public void setMinLength(short minLength) {
		this.minLength = minLength;
	}
	
	/**
	 * This writes the same field names that fromJSON reads, so the output parses back into an
	 * equal set of fields.
	 */
	public String toJSON() {		
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}
	
	@Override
	public String toString() {
		return dc.ǌ̒ʑǎ(-963556852) + base + dc._̑ǒʒˏ(-695232210)
				+ minLength + dc.ǌ̒ʑǎ(-963554156) + maxRetries
				+ dc.ȒƏˎ͌(-871494507) + blockSlowdown + dc.ʎ̏͌ʓ(-448387006);
	}
	
}
