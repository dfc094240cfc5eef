/*
 * Static helpers shared by the SDK: manifest meta-data lookup, MD5 hex digests, the first
 * non-loopback IPv4 address, JSON output through one Gson, Retrofit building with a
 * system-property override for the base URL, and app exit through the system factory that
 * SyGlobalUtils.init installs.
 */
package com.torritor.fx.sdk.core.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.factory.UtilFactory;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AppUtil {

    /** 系统属性：设置后所有接口请求改发到这个地址 */
    public static final String BASE_URL_PROPERTY = "fx.api.baseUrl";
    /**
     * One instance serves toJson and the Retrofit converter, so both serialize the same way.
     */
    private static final Gson GSON = new Gson();

    public static String getMetaData(Context context, String key, String defValue) {
        return UtilFactory.getMetaData(context, key, defValue);
    }

    public static String md5(String text) {
        try {
            // Hashes the UTF-8 bytes of text. A null text fails inside the try and comes out
            // wrapped in IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The sign argument 1 keeps the 128-bit value positive. %032x pads with zeros, so a
            // digest whose first byte is 0x00 still yields 32 hex digits instead of 30.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 本机第一个非回环的IPv4地址，没有时为127.0.0.1
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and addresses are scanned in the order the system lists them; IPv6 and
            // loopback addresses are skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "127.0.0.1";
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static Retrofit makeRetrofit(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty(BASE_URL_PROPERTY, baseUrl))
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build();
    }

    public static void exitApp(Context context) {
        // SyGlobalUtils.init must have run first, otherwise system() returns null.
        SyGlobalUtils.system().exitApp(context);
    }
}
