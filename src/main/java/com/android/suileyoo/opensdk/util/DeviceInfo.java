/*
 * Reads device and app facts from the platform: the first non-loopback IPv4 address, manifest
 * meta-data values, and the app's version code, version name and label. Failed lookups fall back
 * to an empty string or 0, except in getMetaDataValue, which throws. getChannelId catches those
 * exceptions and returns an empty string.
 */
package com.android.suileyoo.opensdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.android.suileyoo.opensdk.count.SuiLeYoo;
import com.android.suileyoo.opensdk.exception.StatisticException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public final class DeviceInfo {

    /**
     * Scans every interface address in enumeration order and returns the first one that is IPv4
     * and not loopback. If none qualifies, ipv4 still holds the last address seen, which may be
     * loopback or IPv6. It stays empty only when no address was found or the enumeration threw.
     */
    public static String getLocalIpAddress() {
        String ipv4 = "";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    ipv4 = inetAddress.getHostAddress();
                    // isIPv4Address tests the text form, so IPv6 strings such as fe80::1 are
                    // skipped.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ipv4)) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return ipv4;
    }
    
    /**
     * A missing package or a missing channel key both result in an empty channel id.
     */
    public static String getChannelId(Context context) {
        String channelId = "";
        try {
            channelId = getMetaDataValue(context, SuiLeYoo.METE_DATA_CHANNEL_ID);
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (StatisticException e2) {
        }
        return channelId;
    }

    /**
     * Returns the value through toString, so an integer entry such as 1001 comes back as "1001".
     * Throws StatisticException with code 2022 when the app has no meta-data at all or lacks this
     * key.
     */
    public static String getMetaDataValue(Context context, String metaDataKey)
            throws PackageManager.NameNotFoundException, StatisticException {
        Bundle metaData = null;
        String metaDataValue = null;
        
        metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

        if (null != metaData) {
            Object obj = metaData.get(metaDataKey);
            if (null != obj) {
                metaDataValue = obj.toString();
            } else {
                throw new StatisticException("appkey is not found, please set appkey in AndroidManifest.xml", 2022);
            }
        } else {
            throw new StatisticException("appkey is not found, please set appkey in AndroidManifest.xml", 2022);
        }
        return metaDataValue;
    }

    /**
     * Returns 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return versionCode;
        }
        versionCode = packageInfo.versionCode;
        return versionCode;
    }

    /**
     * Returns an empty string if the lookup fails. Otherwise it returns whatever versionName the
     * manifest sets, which can be null.
     */
    public static String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String versionName = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return versionName;
        }
        versionName = packageInfo.versionName;
        return versionName;
    }

    /**
     * loadLabel returns the manifest label, or the package name when no label is set.
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String label = "";
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            return label;
        }
        label = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        return label;
    }

}
