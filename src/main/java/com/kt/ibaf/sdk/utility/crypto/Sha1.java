package com.kt.ibaf.sdk.utility.crypto;

public class Sha1
{
    private static final int DIGEST_LENGTH = 20;
    
    private int     h0, h1, h2, h3, h4; 

    private int[]   schedule = new int[80];
    private int     wordIndex;

    private byte[]  buffer = new byte[4];
    private int     bufferOffset = 0;
    private long    byteCount;
    
    //
    // Round constants for first, second, third and fourth round. They are numbers without
    // fractional part, closest to values 2^30 * sqrt(i) for i = 2, 3, 5 and 10
    private static final int ROUND_CONST_1 = 1518500249;
    private static final int ROUND_CONST_2 = 1859775393;
    private static final int ROUND_CONST_3 = -1894007588;
    private static final int ROUND_CONST_4 = -899497514;

    /**
     * Standard constructor
     */
    public Sha1()
    {
        reset();
    }


    protected void loadWord(byte[] in, int inOff)
    {
        schedule[wordIndex++] = ((in[inOff] & 0xff) << 24) |
                ((in[inOff + 1] & 0xff) << 16) |
                ((in[inOff + 2] & 0xff) << 8) |
                (in[inOff + 3] & 0xff);
        
        if (wordIndex == 16)
        {
            processBlock();           
        }
    }


    private void writeInt(int word, byte[] out, int outOff) {
        out[outOff] = (byte) (word >>> 24);
        out[outOff + 1] = (byte) (word >>> 16);
        out[outOff + 2] = (byte) (word >>> 8);
        out[outOff + 3] = (byte) (word);
    }

    /**
     * adds the bit length of the message into schedule
     * 
     * @param bitLength      bit length of the message to process
     */
    protected void setBitLength(long bitLength)
    {
        if (wordIndex > 14)
        {
            processBlock();
        }
        
        schedule[14] = (int)(bitLength >>> 32);
        schedule[15] = (int)bitLength;
    }

    /**
     * produces the final hash result
     * 
     * @param out      array to place result in
     * @param outOff   index to place results at in array
     * @return         size of output in bytes (DIGEST_LENGTH)
     */
    public int digestInto(byte[] out, int outOff) {
        finish();
        
        writeInt(h0, out, outOff);
        writeInt(h1, out, outOff + 4);
        writeInt(h2, out, outOff + 8);
        writeInt(h3, out, outOff + 12);
        writeInt(h4, out, outOff + 16);
        
        reset();
        
        return DIGEST_LENGTH;
    }

    /**
     * reset all fields
     */
    public void reset()
    {
        byteCount = 0;
        bufferOffset = 0;
        for (int i = 0; i < buffer.length; i++)
        {
        	buffer[i] = 0;
        }

        //  Initial hash values.
        h0 = 0x67452301;
        h1 = 0xEFCDAB89;
        h2 = 0x98BADCFE;
        h3 = 0x10325476;
        h4 = 0xC3D2E1F0;

        wordIndex = 0;

        for (int i = 0; i != schedule.length; i++)
        {
            schedule[i] = 0;
        }
    }

    /**
     * Majority function
     * 
     * @param x      in x, y, z parameters 
     * @param y
     * @param z
     * @return       bitwise or maj(x,y,z) = (x & y) | (x & z) | (y & z)
     */
    private int maj(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }
    
    /**
     * bit rotate left
     * 
     * @param x
     * @param n
     * @return
     */
	private int rotl(int x, int n) {
		return x << n | x >>> (32 - n);
	}
    
    /**
     * Choice function
     * 
     * @param x parameters for bitwise operations
     * @param y
     * @param z
     * @return bitwise (x & y) | ( ~ x & z)
     */
    private int ch(int x, int y, int z) {
        return (x & y) | ( ~ x & z);
    }
    
    /**
     * Parity function
     * 
     * @param x
     * @param y
     * @param z
     * @return bitwise xor x ^ y ^ z
     */
    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    /**
     * method to process current block
     */
    protected void processBlock() {
        //  Prepare message schedule
    	
    	for (int t = 16; t <= 79; t++) { 
    		schedule[t] = rotl(schedule[t - 3] ^ schedule[t - 8] ^ schedule[t - 14] ^ schedule[t - 16], 1);
    	}
    	
    	//  Step2: Intialize the five working variables with values
    	int a = h0;
    	int b = h1;
    	int c = h2;
    	int d = h3;
    	int e = h4;
    	int temp;

    	// Step 3: Apply compression function depending on the round
    	// First Round (Choice Function)
    	for (int t = 0; t <= 19; t++) {
    		temp = rotl(a, 5) + ch(b, c, d) + e + schedule[t] + ROUND_CONST_1;
    		e = d;
    		d = c;
    		c = rotl(b, 30);
    		b = a;
    		a = temp;
    	}

    	//  Second Round (Parity)
    	for (int t = 20; t <= 39; t++) {
    		temp = rotl(a, 5) + parity(b, c, d) + e + schedule[t] + ROUND_CONST_2;
    		e = d;
    		d = c;
    		c = rotl(b, 30);
    		b = a;
    		a = temp;
    	}

    	//  Third Round (Majority Function)
    	for (int t = 40; t <= 59; t++) {
    		temp = rotl(a, 5) + maj(b, c, d) + e + schedule[t] + ROUND_CONST_3;
    		e = d;
    		d = c;
    		c = rotl(b, 30);
    		b = a;
    		a = temp;
    	}

    	//  Fourth Round (parity)
    	for (int t = 60; t <= 79; t++) {
    		temp = rotl(a, 5) + parity(b, c, d) + e + schedule[t] + ROUND_CONST_4;
    		e = d;
    		d = c;
    		c = rotl(b, 30);
    		b = a;
    		a = temp;
    	}

    	//  Update the five buffers with new values.
    	h0 = h0 + a;
    	h1 = h1 + b;
    	h2 = h2 + c;
    	h3 = h3 + d;
    	h4 = h4 + e;

    	//    Reset the message schedule to zero
        wordIndex = 0;
        for (int i = 0; i != schedule.length; i++)
        {
            schedule[i] = 0;
        }
    }

    /**
     * Update hash with a single byte
     * 
     * @param in      one byte of data to update
     */
    public void updateByte(byte in)
    {
        buffer[bufferOffset++] = in;
        if (bufferOffset == buffer.length)
        {
            loadWord(buffer, 0);
            bufferOffset = 0;
        }
        
        byteCount++;
    }

    /**
     * Updates the hash with a portion of a byte array
     * 
     * @param in      array holding the data to be hashed
     * @param inOff   index hashing begins at 
     * @param len     number of total bytes to be hashed
     */
    public void update(byte[] in, int inOff, int len)
    {
        //
        // fill the current word
        //
        while ((bufferOffset != 0) && (len > 0))
        {
            updateByte(in[inOff]);
            inOff++;
            len--;
        }

        //
        // process whole words.
        //
        while (len > buffer.length)
        {
            loadWord(in, inOff);

            inOff += buffer.length;
            len -= buffer.length;
            byteCount += buffer.length; 
        }

        //
        // load in the remainder.
        //
        while (len > 0)
        {
            updateByte(in[inOff]);
            inOff++;
            len--;
        }
    }

    /**
     * method to finish hash operation
     */
    public void finish()
    {
        long     bitLength = (byteCount << 3);

        //
        // add the pad byte.
        //
        updateByte((byte)128);

        while (bufferOffset != 0)
        {
            updateByte((byte)0);
        }

        setBitLength(bitLength);

        processBlock();
    }
    
    /**
     * digests data into hash
     * 
     * @param input       array to hold data to be hashed in
     * @return hash       DIGEST_LENGTH sized hash resulting 
     */
    public byte[] digest (byte[] input)
    {
	byte [] hash = new byte[DIGEST_LENGTH];
	update (input, 0, input.length);
	digestInto(hash, 0);
 	return hash;
    }
    
    public void updateAndDigest(byte[] hash, byte[] input)
    {
	update (input, 0, input.length);
	digestInto(hash, 0);
    }
}
