/*
 * Resolves host names for OkHttp through a qiniu DnsManager built once in the constructor from
 * three fixed public resolvers plus the device's own resolver, and hands any host it cannot answer
 * to Dns.SYSTEM. The manager is the only shared state: release clears it, after which every lookup
 * goes straight to the system resolver.
 */
package com.rendara.utils;

import android.content.Context;
import android.util.Log;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.local.AndroidDnsServer;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

/**
 * 自定义的http域名解析器
 */
public class MHttpDns implements Dns {
    private static final String TAG = MHttpDns.class.getSimpleName();
    private DnsManager dnsManager;

    /**
     * Public resolvers asked first.
     */
    public static String[] DNS_SERVERS = {"8.8.8.8", "8.8.4.4", "1.1.1.1"};

    /**
     * Reads DNS_SERVERS indices 0 to 2, so an array with fewer than three entries throws here;
     * that exception, like a failed address parse, is caught and leaves dnsManager null, which
     * sends all lookups to the system resolver.
     */
    public MHttpDns(Context context) {
        try {
            IResolver[] resolvers = new IResolver[4];
            resolvers[0] = new Resolver(InetAddress.getByName(DNS_SERVERS[0]));
            resolvers[1] = new Resolver(InetAddress.getByName(DNS_SERVERS[1]));
            resolvers[2] = new Resolver(InetAddress.getByName(DNS_SERVERS[2]));
            // The fourth slot takes the resolver Android reports for the current network, after
            // the three fixed servers.
            resolvers[3] = AndroidDnsServer.defaultResolver(context);
            dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
        } catch (Exception e) {
            e.printStackTrace();
            dnsManager = null;
        }
    }

    public void release() {
        dnsManager = null;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // Falls back to Dns.SYSTEM when the manager is missing, the query returns null or no
        // addresses, or an IOException is thrown. A local copy, as release may null the field.
        DnsManager manager = dnsManager;
        if (manager != null) {
            try {
                String[] iparress = manager.query(hostname);
                int len = iparress == null ? 0 : iparress.length;
                if (len > 0) {
                    List<InetAddress> result = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        String ip = iparress[i];
                        Log.d(TAG, "lookup ip=" + ip);
                        // For an address literal getAllByName parses rather than resolves; an
                        // entry that fails throws UnknownHostException, which is an IOException,
                        // so the whole batch is dropped and the lookup falls through to
                        // Dns.SYSTEM.
                        result.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    }
                    if (result.size() > 0) {
                        Log.d(TAG, "Http Dns OK");
                        return result;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "lookup err");
            }
        }
        return Dns.SYSTEM.lookup(hostname);
    }
}
