/*
 * Holds SDK state for the whole process, shared between components. A lazily created singleton
 * carries the scan fields, a scan-result listener and a map of string attributes, while the device
 * identifier sits in a static field. getDeviceId resolves that identifier once per process from
 * SecurePrefs, and on first use it creates and stores a random UUID. Only the creation of the
 * singleton is synchronized, not the getters or setters.
 */
package com.kt.ibaf.sdk.shared.common;

import android.content.Context;

import com.xshield.dc;

import java.util.HashMap;
import java.util.UUID;

public class SdkSession
{

    static String deviceId = null;

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees an
     * instance that is only partly built.
     */
    private static volatile SdkSession instance = null;
    private HashMap<String, String> attributes = new HashMap<String, String>();

	private String scanResult;


    private String scanId;
    private int scanMode;

	private String qrData;


    private boolean scanning;


	public interface OnScanningListener {
		void onResult(String result);
	}

	OnScanningListener  scanningListener;


    private SdkSession()
    {
    }

    public static SdkSession getInstance()
    {
        // The unlocked check skips locking once the instance exists. The second check inside the
        // lock keeps two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SdkSession.class) {
                if (instance == null) {
                    instance = new SdkSession();
                }
            }
        }
        return instance;
    }

    public String getDeviceId(Context ctx)
    {
        // The static field caches the value for the rest of the process, so SecurePrefs is read
        // only on the first call.
        if (deviceId == null) {
            SecurePrefs s = new SecurePrefs(ctx);

			String prefKey = dc._̌ȏ͎ɑ(1312579369);

            // A missing entry, an absent cipher or a failed decryption all come back as the null
            // default, and each of them leads to a new UUID being written.
            String storedId = s.getSecure(prefKey, null);

            if (storedId == null) {
                storedId = UUID.randomUUID().toString();
                s.putSecure(prefKey, storedId);
            }
            deviceId = storedId;
        }
        return deviceId;
    }

	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

    public int getScanMode() {
        return scanMode;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

	public String getQrData() {
		return qrData;
	}

	public void setQrData(String qrData) {
		this.qrData = qrData;
	}

	/**
	 * The string is encoded with the platform default charset, and a null qrData gives null.
	 */
	public byte[] getQrDataBytes() {
		if(qrData!=null)
			return qrData.getBytes();

		return null;
	}

    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public String getAttribute(String keyStr)
    {
        return attributes.get(keyStr);
    }

    public String getQrAttribute() {
        // The current QR data string itself is the lookup key, so this finds only a value stored
        // under that exact string.
        return attributes.get(qrData);
    }

    public void putAttribute(String keyStr,String valueStr)
    {
        attributes.put(keyStr, valueStr);
    }

    public void removeAttribute(String keyStr)
    {
        attributes.remove(keyStr);
    }

    public void forgetAttribute(String keyStr)
    {
        // Has the same effect as removeAttribute.
        attributes.remove(keyStr);
    }


	public void setScanningListener(OnScanningListener scanningListener) {
		this.scanningListener = scanningListener;
	}

	public OnScanningListener getScanningListener() {
		return this.scanningListener;
	}
}
