package com.rendara.utils;

/**
 * Builds a random IPv6 address in the fd00::/8 local range as eight hex groups: fd plus a
 * two-digit random byte, two random groups, then five more.
 */
public class NetUtils {
    //生成一个随机的本地 ipv6 地址（fd 开头）
    public static String randomLocalIPv6Address() {
        StringBuilder ipBuilder = new StringBuilder();
        ipBuilder.append(randomIPv6LocalPrefix());
        for (int block = 0; block < 5; block++) {
            ipBuilder.append(":").append(randomIPv6Block(16, false));
        }
        return ipBuilder.toString();
    }

    private static String randomIPv6LocalPrefix() {
        return "fd" + randomIPv6Block(8, true) + ":" + randomIPv6Block(16, false) + ":" + randomIPv6Block(16, false);
    }

    private static String randomIPv6Block(int sizeBits, boolean prefix) {
        // The product is below 2^sizeBits, so the hex text has at most sizeBits/4 digits and is
        // left-padded with zeros to that width, e.g. 0x3a at 16 bits becomes 003a.
        long max = (long) (Math.random() * Math.pow(2, sizeBits));
        String hexPrefix = "0000";
        String address = Long.toHexString(max);
        if (prefix)
            address = hexPrefix.substring(0, (sizeBits / 4) - address.length()) + address;
        else
            address = hexPrefix.substring(0, (sizeBits / 4) - address.length()) + address;
        return address;
    }

}
