/*
 * Reduces a server address to its client part: null or empty input gives null, text without a dot
 * is returned unchanged, otherwise fixed host suffixes, "api." and http(s) prefixes are removed.
 */
package com.eltavik.primme;

public class DnsUtil {

    public static String pegarSomenteTenant(String tenant){
        if(tenant==null || tenant.isEmpty()){
            return null;
        }

        if(tenant.contains(".")==false){
            return tenant;
        }

        tenant = tenant.replace(".api.eltavik.com","");
        tenant = tenant.replace(".eltavik.com","");
        tenant = tenant.replace("api.","");
        tenant = tenant.replace("https://","");
        tenant = tenant.replace("http://","");
        return tenant;
    }
}
