/*
 * Holds image characteristics read from JSON: width, height, five single-byte PNG header fields
 * and an optional list of palette entries. fromJSON and toJSON each build a new pretty-printing
 * Gson. That Gson matches JSON keys to these field names by reflection, so renaming a field
 * changes the JSON the class accepts and emits.
 */
package com.zenteren.fido.uaf.metadata;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.xshield.dc;

import java.util.Arrays;
import java.util.List;

/**
 * This class represents a DisplayPNGCharacteristics Descriptor
 * 
 */
public class DisplayPNGCharacteristicsDescriptor {

	private int width;
	
	private int height; 
	
	/**
	 * Java byte is signed, so this field and the four after it hold -128 to 127.
	 */
	private byte bitDepth;
	
	private byte colorType;
	
	private byte compression;
	
	private byte filter;
	
	private byte interlace;
	
	/**
	 * Stays null when the JSON has no plte key; Gson uses the declared element type to build the
	 * rgbPalletteEntry objects.
	 */
	private List<rgbPalletteEntry> plte;

	/**
	 * Parses the JSON document and creates a matching DisplayPNGCharacteristics Descriptor
	 * object.
	 * 
	 * @param  jsonString the document to be parsed
	 * 
	 * @return  DisplayPNGCharacteristicsDescriptor 
	 *  a Java object corresponding to parsed JSON document 
	 *  
	 * 					 
	 */		
	
	public static DisplayPNGCharacteristicsDescriptor fromJSON (String jsonString ) throws Exception {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		try {
			// Gson returns null for a null or empty string instead of throwing. Only a
			// JsonSyntaxException is rethrown, and it becomes a plain Exception without the
			// original cause.
			return gson.fromJson(jsonString, DisplayPNGCharacteristicsDescriptor.class);
		} catch (com.google.gson.JsonSyntaxException e) {
			throw new Exception("JSON 문자열에 오류가 있음");			
		}
	}
	
	public byte getBitDepth() {
		return bitDepth;
	}

	public byte getColorType() {
		return colorType;
	}
	
	public byte getCompression() {
		return compression;
	}
	
	public byte getFilter() {
		return filter;
	}
	
	public int getHeight() {
		return height;
	}
	
	public byte getInterlace() {
		return interlace;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setBitDepth(byte bitDepth) {
		this.bitDepth = bitDepth;
	}

	public void setColorType(byte colorType) {
		this.colorType = colorType;
	}
	
	public void setCompression(byte compression) {
		this.compression = compression;
	}
	
	public void setFilter(byte filter) {
		this.filter = filter;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setInterlace(byte interlace) {
		this.interlace = interlace;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public List<rgbPalletteEntry> getPlte() {
		return plte;
	}

	public void setPlte(List<rgbPalletteEntry> plte) {
		this.plte = plte;
	}
	
	/**
	 * Gson leaves out null fields by default, so a null plte produces no plte key.
	 */
	public String toJSON() {		
		return new GsonBuilder().setPrettyPrinting().create().toJson(this);
	}

	@Override
	public String toString() {
		// The null check lets a missing palette print as null instead of raising a
		// NullPointerException from plte.toArray().
		return dc._̑ǒʒˏ(-695232506) + width + 
				dc.ʎ̏͌ʓ(-448337286) + height 
				+ dc.ʒ͍̒͏(1981840880) + bitDepth 
				+ dc._̌ȏ͎ɑ(1312555897) + colorType 
				+ dc.ȒƏˎ͌(-871491611) + compression
				+ dc.ʎ̏͌ʓ(-448326326) + filter 
				+ dc.ȒƏˎ͌(-871491827) + interlace 
				+ dc.ʎ̏͌ʓ(-448326478) + (plte == null ? null : Arrays.toString(plte.toArray())) + dc.ʎ̏͌ʓ(-448387006);
	}
	
	
}
