/*
 * Sorts a country code into tiers: isUsCountry is true only for "us", and isOtherCountry is true
 * when the code is neither "us" nor in the western or restricted list below.
 */
package com.rallenix.local.helpers;

import java.util.ArrayList;
import java.util.Arrays;

public class CountryTiers {

    /**
     * Matching uses case-sensitive String.equals, so codes must be lowercase like these entries,
     * and a null code throws at countryCode.equals.
     */
    private static ArrayList<String> westernCountryCodes = new ArrayList<>(Arrays.asList(
            "au", "ca", "gb", "nz", "fr", "es", "it", "de", "ch",
            "nl", "no", "se", "fi", "dk", "ie", "at", "il"));

    private static ArrayList<String> restrictedCountryCodes = new ArrayList<>(Arrays.asList(
            "ru", "br", "za", "gr", "be", "hk", "mx", "tr", "jp", "sg"));

    public static boolean isOtherCountry(String countryCode){
        DebugLog.log("ZAQ-TiersCheck", "countryCode: " + countryCode);
        return !(countryCode.equals("us") || westernCountryCodes.contains(countryCode) || restrictedCountryCodes.contains(countryCode));
    }

    public static boolean isUsCountry(String countryCode){
        DebugLog.log("ZAQ-TiersCheck", "countryCode: " + countryCode);
        return countryCode.equals("us");
    }
}
