/*
 * Normalizes dialled numbers and decides whether they may be called, based on the caller's region.
 * canCallNumber first passes the raw number through normalizeNumber. It then tests the result with
 * isOutsideRegion against the semicolon-separated code lists in callingCodesByRegion, and also
 * hands it to NumberPrefixCheck.isPrefixAllowed. A second table, primaryCallingCodesByRegion,
 * holds one code per region and is read only by getCallingCode. Both tables are built once in
 * static initializers and never change afterwards. The marker helpers search a number for the
 * literal substrings "#1118000" or "#2118000" and can cut the number at that point.
 */
package com.raldenix.android.cheapCalls.support;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 *
 * Provides support to manipulate phone numbers and to check them against
 * the calling codes of a region.
 *
 *
 */
public class PhoneNumbers {

    /**
     * normalizeNumber tries these in order and stops at the first match, so "0044..." becomes
     * "+44..." and "01144..." becomes "+44...". A number starting with "011" never starts with
     * "00", so the order does not change any result.
     */
    private static final String[] trunkPrefixes = {"00", "011"};

    // Map of ISO country codes to calling codes separated by semicolon.
    private final static Map callingCodesByRegion;

    static {
        // Values may list several codes separated by ";". isOutsideRegion treats each one as a
        // prefix, so "+1" for US matches every number beginning with +1. That includes numbers
        // that also match the longer Caribbean or Canadian codes.
        Map tempCodes = new HashMap();
        tempCodes.put("US","+1");
        // For region CA, "+14165551234" starts with "+1416" and counts as inside. "+12125551234"
        // matches none of these prefixes and counts as outside CA, although it would be inside for
        // US.
        tempCodes.put("CA","+1403;+1587;+1780;+1825;+1236;+1250;+1604;+1672;+1778;+1204;+1431;+1506;+1709;+1902;+1226;+1249;+1289;+1343;+1365;+1416;+1437;+1519;+1613;+1647;+1705;+1807;+1905;+1902;+1418;+1438;+1450;+1514;+1579;+1581;+1819;+1873;+1306;+1639;+1867");
        tempCodes.put("BS","+1242");
        tempCodes.put("BB","+1246");
        tempCodes.put("AI","+1264");
        tempCodes.put("AG","+1268");
        tempCodes.put("VG","+1284");
        tempCodes.put("VI","+1340");
        tempCodes.put("KY","+1345");
        tempCodes.put("BM","+1441");
        tempCodes.put("GD","+1473");
        tempCodes.put("TC","+1649");
        tempCodes.put("MS","+1664");
        tempCodes.put("MP","+1670");
        tempCodes.put("GU","+1671");
        tempCodes.put("AS","+1684");
        tempCodes.put("SX","+1721");
        tempCodes.put("LC","+1758");
        tempCodes.put("DM","+1767");
        tempCodes.put("VC","+1784");
        tempCodes.put("PR","+1787;+1939");
        tempCodes.put("DO","+1809;+1829;+1849");
        tempCodes.put("TT","+1868");
        tempCodes.put("KN","+1869");
        tempCodes.put("JM","+1876");
        tempCodes.put("EG","+20");
        tempCodes.put("SS","+211");
        tempCodes.put("MA","+212");
        // These longer prefixes fall under "+212", so a "+2125288..." number is inside for both EH
        // and MA.
        tempCodes.put("EH","+2125288;+2125289");
        tempCodes.put("DZ","+213");
        tempCodes.put("TN","+216");
        tempCodes.put("LY","+218");
        tempCodes.put("GM","+220");
        tempCodes.put("SN","+221");
        tempCodes.put("MR","+222");
        tempCodes.put("ML","+223");
        tempCodes.put("GN","+224");
        tempCodes.put("CI","+225");
        tempCodes.put("BF","+226");
        tempCodes.put("NE","+227");
        tempCodes.put("TG","+228");
        tempCodes.put("BJ","+229");
        tempCodes.put("MU","+230");
        tempCodes.put("LR","+231");
        tempCodes.put("SL","+232");
        tempCodes.put("GH","+233");
        tempCodes.put("NG","+234");
        tempCodes.put("TD","+235");
        tempCodes.put("CF","+236");
        tempCodes.put("CM","+237");
        tempCodes.put("CV","+238");
        tempCodes.put("ST","+239");
        tempCodes.put("GQ","+240");
        tempCodes.put("GA","+241");
        tempCodes.put("CG","+242");
        tempCodes.put("CD","+243");
        tempCodes.put("AO","+244");
        tempCodes.put("GW","+245");
        tempCodes.put("IO","+246");
        tempCodes.put("AC","+247");
        tempCodes.put("SC","+248");
        tempCodes.put("SD","+249");
        tempCodes.put("RW","+250");
        tempCodes.put("ET","+251");
        tempCodes.put("SO","+252");
        tempCodes.put("DJ","+253");
        tempCodes.put("KE","+254");
        tempCodes.put("TZ","+255");
        tempCodes.put("UG","+256");
        tempCodes.put("BI","+257");
        tempCodes.put("MZ","+258");
        tempCodes.put("ZM","+260");
        tempCodes.put("MG","+261");
        tempCodes.put("RE","+262");
        // Only numbers starting with one of these two prefixes are inside YT. For RE, every
        // "+262..." number is inside.
        tempCodes.put("YT","+262269;+262639");
        tempCodes.put("ZW","+263");
        tempCodes.put("NA","+264");
        tempCodes.put("MW","+265");
        tempCodes.put("LS","+266");
        tempCodes.put("BW","+267");
        tempCodes.put("SZ","+268");
        tempCodes.put("KM","+269");
        tempCodes.put("ZA","+27");
        tempCodes.put("SH","+290;+2908");
        tempCodes.put("ER","+291");
        tempCodes.put("AW","+297");
        tempCodes.put("FO","+298");
        tempCodes.put("GL","+299");
        tempCodes.put("GR","+30");
        tempCodes.put("NL","+31");
        tempCodes.put("BE","+32");
        tempCodes.put("FR","+33");
        tempCodes.put("ES","+34");
        tempCodes.put("GI","+350");
        tempCodes.put("PT","+351");
        tempCodes.put("LU","+352");
        tempCodes.put("IE","+353");
        tempCodes.put("IS","+354");
        tempCodes.put("AL","+355");
        tempCodes.put("MT","+356");
        tempCodes.put("CY","+357");
        tempCodes.put("FI","+358");
        tempCodes.put("AX","+35818");
        tempCodes.put("BG","+359");
        tempCodes.put("HU","+36");
        tempCodes.put("LT","+370");
        tempCodes.put("LV","+371");
        tempCodes.put("EE","+372");
        tempCodes.put("MD","+373");
        tempCodes.put("AM","+374;+37447;+37497");
        tempCodes.put("BY","+375");
        tempCodes.put("AD","+376");
        tempCodes.put("MC","+377");
        tempCodes.put("SM","+378");
        tempCodes.put("VA","+379;+3906698");
        tempCodes.put("UA","+380");
        tempCodes.put("RS","+381");
        tempCodes.put("ME","+382");
        tempCodes.put("HR","+385");
        tempCodes.put("SI","+386");
        tempCodes.put("BA","+387");
        tempCodes.put("MK","+389");
        tempCodes.put("IT","+39");
        tempCodes.put("RO","+40");
        tempCodes.put("CH","+41");
        tempCodes.put("CZ","+420");
        tempCodes.put("SK","+421");
        tempCodes.put("LI","+423");
        tempCodes.put("AT","+43");
        tempCodes.put("GB","+44");
        tempCodes.put("GG","+441481");
        tempCodes.put("IM","+441624");
        tempCodes.put("JE","+441534");
        tempCodes.put("DK","+45");
        tempCodes.put("SE","+46");
        tempCodes.put("NO","+47");
        tempCodes.put("SJ","+4779");
        tempCodes.put("PL","+48");
        tempCodes.put("DE","+49");
        tempCodes.put("FK","+500");
        tempCodes.put("BZ","+501");
        tempCodes.put("GT","+502");
        tempCodes.put("SV","+503");
        tempCodes.put("HN","+504");
        tempCodes.put("NI","+505");
        tempCodes.put("CR","+506");
        tempCodes.put("PA","+507");
        tempCodes.put("PM","+508");
        tempCodes.put("HT","+509");
        tempCodes.put("PE","+51");
        tempCodes.put("MX","+52");
        tempCodes.put("CU","+53");
        tempCodes.put("AR","+54");
        tempCodes.put("BR","+55");
        tempCodes.put("CL","+56");
        tempCodes.put("CO","+57");
        tempCodes.put("VE","+58");
        tempCodes.put("GP","+590");
        tempCodes.put("BL","+590");
        tempCodes.put("MF","+590");
        tempCodes.put("BO","+591");
        tempCodes.put("GY","+592");
        tempCodes.put("EC","+593");
        tempCodes.put("GF","+594");
        tempCodes.put("PY","+595");
        tempCodes.put("MQ","+596");
        tempCodes.put("SR","+597");
        tempCodes.put("UY","+598");
        tempCodes.put("BQ","+5993;+5994;+5997");
        tempCodes.put("CW","+5999");
        tempCodes.put("MY","+60");
        tempCodes.put("AU","+61");
        tempCodes.put("CC","+6189162");
        tempCodes.put("CX","+6189164");
        tempCodes.put("ID","+62");
        tempCodes.put("PH","+63");
        tempCodes.put("NZ","+64");
        tempCodes.put("SG","+65");
        tempCodes.put("TH","+66");
        tempCodes.put("TL","+670");
        tempCodes.put("NF","+672");
        tempCodes.put("AQ","+672");
        tempCodes.put("BN","+673");
        tempCodes.put("NR","+674");
        tempCodes.put("PG","+675");
        tempCodes.put("TO","+676");
        tempCodes.put("SB","+677");
        tempCodes.put("VU","+678");
        tempCodes.put("FJ","+679");
        tempCodes.put("PW","+680");
        tempCodes.put("WF","+681");
        tempCodes.put("CK","+682");
        tempCodes.put("NU","+683");
        tempCodes.put("WS","+685");
        tempCodes.put("KI","+686");
        tempCodes.put("NC","+687");
        tempCodes.put("TV","+688");
        tempCodes.put("PF","+689");
        tempCodes.put("TK","+690");
        tempCodes.put("FM","+691");
        tempCodes.put("MH","+692");
        tempCodes.put("RU","+7");
        // For KZ only "+76..." and "+77..." are inside. For RU, "+7" also covers those numbers, so
        // "+77..." counts as inside for both regions.
        tempCodes.put("KZ","+76;+77");
        tempCodes.put("JP","+81");
        tempCodes.put("KR","+82");
        tempCodes.put("VN","+84");
        tempCodes.put("KP","+850");
        tempCodes.put("HK","+852");
        tempCodes.put("MO","+853");
        tempCodes.put("KH","+855");
        tempCodes.put("LA","+856");
        tempCodes.put("CN","+86");
        tempCodes.put("BD","+880");
        tempCodes.put("TW","+886");
        // Any number matching "+90392" already starts with "+90", so for TR every "+90..." number
        // is inside.
        tempCodes.put("TR","+90;+90392");
        tempCodes.put("IN","+91");
        tempCodes.put("PK","+92");
        tempCodes.put("AF","+93");
        tempCodes.put("LK","+94");
        tempCodes.put("MM","+95");
        tempCodes.put("MV","+960");
        tempCodes.put("LB","+961");
        tempCodes.put("JO","+962");
        tempCodes.put("SY","+963");
        tempCodes.put("IQ","+964");
        tempCodes.put("KW","+965");
        tempCodes.put("SA","+966");
        tempCodes.put("YE","+967");
        tempCodes.put("OM","+968");
        tempCodes.put("PS","+970");
        tempCodes.put("AE","+971");
        tempCodes.put("IL","+972");
        tempCodes.put("BH","+973");
        tempCodes.put("QA","+974");
        tempCodes.put("BT","+975");
        tempCodes.put("MN","+976");
        tempCodes.put("NP","+977");
        tempCodes.put("IR","+98");
        tempCodes.put("TJ","+992");
        tempCodes.put("TM","+993");
        tempCodes.put("AZ","+994");
        tempCodes.put("GE","+995");
        tempCodes.put("KG","+996");
        tempCodes.put("UZ","+998");

        // The builder map is local to this block, and the field only exposes the read-only view,
        // so the table cannot change after class loading.
        callingCodesByRegion = Collections.unmodifiableMap(tempCodes);

    }

    // Map of ISO country codes to the primary calling code.
    private final static Map primaryCallingCodesByRegion;

    static {
        // Holds a single code per region. Regions that have several codes in the other table map
        // here to their shared shorter code, for example CA to "+1" and KZ to "+7". Some keys,
        // such as UM, XK, BV, GS, AN, HM and PN, exist only in this table. The LinkedHashMap keeps
        // insertion order for anyone iterating the map.
        Map tempCodes = new LinkedHashMap();
        tempCodes.put("US","+1");
        tempCodes.put("CA","+1");
        tempCodes.put("UM","+1");
        tempCodes.put("BS","+1242");
        tempCodes.put("BB","+1246");
        tempCodes.put("AI","+1264");
        tempCodes.put("AG","+1268");
        tempCodes.put("VG","+1284");
        tempCodes.put("VI","+1340");
        tempCodes.put("KY","+1345");
        tempCodes.put("BM","+1441");
        tempCodes.put("GD","+1473");
        tempCodes.put("TC","+1649");
        tempCodes.put("MS","+1664");
        tempCodes.put("MP","+1670");
        tempCodes.put("GU","+1671");
        tempCodes.put("AS","+1684");
        tempCodes.put("SX","+1721");
        tempCodes.put("LC","+1758");
        tempCodes.put("DM","+1767");
        tempCodes.put("VC","+1784");
        tempCodes.put("PR","+1");
        tempCodes.put("DO","+1");
        tempCodes.put("TT","+1868");
        tempCodes.put("KN","+1869");
        tempCodes.put("JM","+1876");
        tempCodes.put("EG","+20");
        tempCodes.put("SS","+211");
        tempCodes.put("MA","+212");
        tempCodes.put("EH","+212");
        tempCodes.put("DZ","+213");
        tempCodes.put("TN","+216");
        tempCodes.put("LY","+218");
        tempCodes.put("GM","+220");
        tempCodes.put("SN","+221");
        tempCodes.put("MR","+222");
        tempCodes.put("ML","+223");
        tempCodes.put("GN","+224");
        tempCodes.put("CI","+225");
        tempCodes.put("BF","+226");
        tempCodes.put("NE","+227");
        tempCodes.put("TG","+228");
        tempCodes.put("BJ","+229");
        tempCodes.put("MU","+230");
        tempCodes.put("LR","+231");
        tempCodes.put("SL","+232");
        tempCodes.put("GH","+233");
        tempCodes.put("NG","+234");
        tempCodes.put("TD","+235");
        tempCodes.put("CF","+236");
        tempCodes.put("CM","+237");
        tempCodes.put("CV","+238");
        tempCodes.put("ST","+239");
        tempCodes.put("GQ","+240");
        tempCodes.put("GA","+241");
        tempCodes.put("CG","+242");
        tempCodes.put("CD","+243");
        tempCodes.put("AO","+244");
        tempCodes.put("GW","+245");
        tempCodes.put("IO","+246");
        tempCodes.put("AC","+247");
        tempCodes.put("SC","+248");
        tempCodes.put("SD","+249");
        tempCodes.put("RW","+250");
        tempCodes.put("ET","+251");
        tempCodes.put("SO","+252");
        tempCodes.put("DJ","+253");
        tempCodes.put("KE","+254");
        tempCodes.put("TZ","+255");
        tempCodes.put("UG","+256");
        tempCodes.put("BI","+257");
        tempCodes.put("MZ","+258");
        tempCodes.put("ZM","+260");
        tempCodes.put("MG","+261");
        tempCodes.put("RE","+262");
        tempCodes.put("YT","+262");
        tempCodes.put("ZW","+263");
        tempCodes.put("NA","+264");
        tempCodes.put("MW","+265");
        tempCodes.put("LS","+266");
        tempCodes.put("BW","+267");
        tempCodes.put("SZ","+268");
        tempCodes.put("KM","+269");
        tempCodes.put("ZA","+27");
        tempCodes.put("SH","+290");
        tempCodes.put("ER","+291");
        tempCodes.put("AW","+297");
        tempCodes.put("FO","+298");
        tempCodes.put("GL","+299");
        tempCodes.put("GR","+30");
        tempCodes.put("NL","+31");
        tempCodes.put("BE","+32");
        tempCodes.put("FR","+33");
        tempCodes.put("FX","+33");
        tempCodes.put("TF","+33");
        tempCodes.put("ES","+34");
        tempCodes.put("GI","+350");
        tempCodes.put("PT","+351");
        tempCodes.put("LU","+352");
        tempCodes.put("IE","+353");
        tempCodes.put("IS","+354");
        tempCodes.put("AL","+355");
        tempCodes.put("MT","+356");
        tempCodes.put("CY","+357");
        tempCodes.put("FI","+358");
        tempCodes.put("AX","+35818");
        tempCodes.put("BG","+359");
        tempCodes.put("HU","+36");
        tempCodes.put("LT","+370");
        tempCodes.put("LV","+371");
        tempCodes.put("EE","+372");
        tempCodes.put("MD","+373");
        tempCodes.put("AM","+374");
        tempCodes.put("BY","+375");
        tempCodes.put("AD","+376");
        tempCodes.put("MC","+377");
        tempCodes.put("SM","+378");
        tempCodes.put("VA","+379");
        tempCodes.put("UA","+380");
        tempCodes.put("RS","+381");
        tempCodes.put("XK","+381");
        tempCodes.put("ME","+382");
        tempCodes.put("HR","+385");
        tempCodes.put("SI","+386");
        tempCodes.put("BA","+387");
        tempCodes.put("MK","+389");
        tempCodes.put("IT","+39");
        tempCodes.put("RO","+40");
        tempCodes.put("CH","+41");
        tempCodes.put("CZ","+420");
        tempCodes.put("SK","+421");
        tempCodes.put("LI","+423");
        tempCodes.put("AT","+43");
        tempCodes.put("GB","+44");
        tempCodes.put("GG","+441481");
        tempCodes.put("IM","+441624");
        tempCodes.put("JE","+441534");
        tempCodes.put("DK","+45");
        tempCodes.put("SE","+46");
        tempCodes.put("NO","+47");
        tempCodes.put("BV","+47");
        tempCodes.put("SJ","+4779");
        tempCodes.put("PL","+48");
        tempCodes.put("DE","+49");
        tempCodes.put("FK","+500");
        tempCodes.put("GS","+500");
        tempCodes.put("BZ","+501");
        tempCodes.put("GT","+502");
        tempCodes.put("SV","+503");
        tempCodes.put("HN","+504");
        tempCodes.put("NI","+505");
        tempCodes.put("CR","+506");
        tempCodes.put("PA","+507");
        tempCodes.put("PM","+508");
        tempCodes.put("HT","+509");
        tempCodes.put("PE","+51");
        tempCodes.put("MX","+52");
        tempCodes.put("CU","+53");
        tempCodes.put("AR","+54");
        tempCodes.put("BR","+55");
        tempCodes.put("CL","+56");
        tempCodes.put("CO","+57");
        tempCodes.put("VE","+58");
        tempCodes.put("GP","+590");
        tempCodes.put("BL","+590");
        tempCodes.put("MF","+590");
        tempCodes.put("BO","+591");
        tempCodes.put("GY","+592");
        tempCodes.put("EC","+593");
        tempCodes.put("GF","+594");
        tempCodes.put("PY","+595");
        tempCodes.put("MQ","+596");
        tempCodes.put("SR","+597");
        tempCodes.put("UY","+598");
        tempCodes.put("AN","+599");
        tempCodes.put("BQ","+5993");
        tempCodes.put("CW","+5999");
        tempCodes.put("MY","+60");
        tempCodes.put("AU","+61");
        tempCodes.put("HM","+61");
        tempCodes.put("CC","+6189162");
        tempCodes.put("CX","+6189164");
        tempCodes.put("ID","+62");
        tempCodes.put("PH","+63");
        tempCodes.put("NZ","+64");
        tempCodes.put("SG","+65");
        tempCodes.put("TH","+66");
        tempCodes.put("TL","+670");
        tempCodes.put("NF","+672");
        tempCodes.put("AQ","+672");
        tempCodes.put("BN","+673");
        tempCodes.put("NR","+674");
        tempCodes.put("PG","+675");
        tempCodes.put("TO","+676");
        tempCodes.put("SB","+677");
        tempCodes.put("VU","+678");
        tempCodes.put("FJ","+679");
        tempCodes.put("PW","+680");
        tempCodes.put("WF","+681");
        tempCodes.put("CK","+682");
        tempCodes.put("NU","+683");
        tempCodes.put("WS","+685");
        tempCodes.put("KI","+686");
        tempCodes.put("NC","+687");
        tempCodes.put("TV","+688");
        tempCodes.put("PF","+689");
        tempCodes.put("TK","+690");
        tempCodes.put("FM","+691");
        tempCodes.put("MH","+692");
        tempCodes.put("RU","+7");
        tempCodes.put("KZ","+7");
        tempCodes.put("JP","+81");
        tempCodes.put("KR","+82");
        tempCodes.put("VN","+84");
        tempCodes.put("KP","+850");
        tempCodes.put("HK","+852");
        tempCodes.put("MO","+853");
        tempCodes.put("KH","+855");
        tempCodes.put("LA","+856");
        tempCodes.put("CN","+86");
        tempCodes.put("PN","+870");
        tempCodes.put("BD","+880");
        tempCodes.put("TW","+886");
        tempCodes.put("TR","+90");
        tempCodes.put("IN","+91");
        tempCodes.put("PK","+92");
        tempCodes.put("AF","+93");
        tempCodes.put("LK","+94");
        tempCodes.put("MM","+95");
        tempCodes.put("MV","+960");
        tempCodes.put("LB","+961");
        tempCodes.put("JO","+962");
        tempCodes.put("SY","+963");
        tempCodes.put("IQ","+964");
        tempCodes.put("KW","+965");
        tempCodes.put("SA","+966");
        tempCodes.put("YE","+967");
        tempCodes.put("OM","+968");
        tempCodes.put("PS","+970");
        tempCodes.put("AE","+971");
        tempCodes.put("IL","+972");
        tempCodes.put("BH","+973");
        tempCodes.put("QA","+974");
        tempCodes.put("BT","+975");
        tempCodes.put("MN","+976");
        tempCodes.put("NP","+977");
        tempCodes.put("IR","+98");
        tempCodes.put("TJ","+992");
        tempCodes.put("TM","+993");
        tempCodes.put("AZ","+994");
        tempCodes.put("GE","+995");
        tempCodes.put("KG","+996");
        tempCodes.put("UZ","+998");

        // Wrapped as read-only just like callingCodesByRegion.
        primaryCallingCodesByRegion = Collections.unmodifiableMap(tempCodes);

    }

    /**
     * Looks up the key exactly as given, without the upper-casing that isOutsideRegion applies. So
     * "CA" returns "+1", while "ca", an unknown code or null returns null.
     */
    public static String getCallingCode(String regionCode) {

        // No value in the table is null, so this gives the same result as a plain get.
        return primaryCallingCodesByRegion.containsKey(regionCode) ?
               (String)primaryCallingCodesByRegion.get(regionCode)
               : null;
    }

    /**
     * Returns true only when both the region rule and the prefix check accept the number.
     * nationalCalls decides whether numbers counted as inside the region are allowed.
     */
    public static boolean canCallNumber(Context context, String myRegion, String outgoingNumber, boolean nationalCalls) {

        // Both checks after this work on the normalized form, so "0044..." and "+44..." are judged
        // the same way.
        String normalizedNumber = normalizeNumber(outgoingNumber);
        // Empty numbers, numbers without "+" and a null or empty region all come back as inside
        // here.
        boolean outsideRegion = isOutsideRegion(myRegion, normalizedNumber);
        // Both values are computed before the return, so the prefix check runs even when the
        // region test has already failed.
        boolean prefixAllowed = NumberPrefixCheck.isPrefixAllowed(context, normalizedNumber);

        // Equivalent to (outsideRegion || nationalCalls) && prefixAllowed. With nationalCalls true
        // the region test always passes. With it false, only "+" numbers outside myRegion pass,
        // so national numbers without "+" are refused.
        return (outsideRegion || (!outsideRegion && nationalCalls)) && prefixAllowed;
    }

    /*
      Returns true when a number in +123... format starts with none of the
      calling codes of the region. Unknown regions count as outside.
     */
    public static boolean isOutsideRegion(String regionCode, String number) {

        // Starts as outside. It stays that way only when the number has "+" and either the region
        // is unknown or none of its codes is a prefix of the number.
        boolean outsideRegion = true;

        // A null or empty region or number is treated as inside. With nationalCalls false,
        // canCallNumber therefore refuses such input.
        if ((regionCode != null && !regionCode.equals("")) && (number != null && !number.equals(""))) {
            // Only the international "+" form can be compared with the calling-code table.
            if (number.startsWith("+")) {
                // Upper-cases with a fixed English locale so "de" and "DE" find the same entry,
                // whatever the device locale's case rules are.
                String callingCodes = (String)callingCodesByRegion.get(regionCode.toUpperCase(Locale.ENGLISH));
                // A region missing from the table leaves the result at true. For example, region
                // "ZZ" with "+4930123" counts as outside.
                if (callingCodes != null) {
                    // We have callingCodes group, we have to check against each individual group.
                    String[] split = callingCodes.split(";");
                    for (int cI = 0; cI < split.length; cI++) {
                        // This is a plain prefix test. For region DE, "+4930123" starts with "+49"
                        // and is inside. For region GB, "+441481..." is also inside, because it
                        // starts with "+44".
                        if (number.startsWith(split[cI])) {
                            outsideRegion = false; // Within region.
                            break;
                        }
                    }
                }
            } else {
                // For example, "0301234567" has no "+" and is treated as a national call inside
                // the region.
                outsideRegion = false; // Not in international format.
            }
        } else {
            // A null or empty region or number ends up here.
            outsideRegion = false; // Nothing that would be useful in this case.
        }

        return outsideRegion;
    }

    /*
      Strips everything but digits and changes 011-123... and 00-123...
      prefixes into +123... format. Service codes starting with * or #
      are left untouched.
     */
    public static String normalizeNumber(String number) {

        // The result is never null. Null input becomes "", and other input is either returned as
        // given or rebuilt from its digits.
        String normalizedNumber;

        // Mapping null to "" lets isOutsideRegion and the prefix check receive a non-null string.
        if (number == null) {
            normalizedNumber = "";
        } else {
            // Numbers starting with "*" or "#" keep all their symbols, since stripping them would
            // turn a service code into plain digits. The empty string is also returned as is.
            if (number.equals("") ||
                number.startsWith("*") ||
                number.startsWith("#")
                ) {
                normalizedNumber = number;
            } else {
                // Safe here because the empty string was handled above, so the number has at least
                // one character. Only a leading "+" is kept, and a "+" anywhere else is dropped
                // with the other symbols.
                String firstPlus = number.substring(0, 1);
                // Removes everything that is not a digit, including spaces, dashes, brackets and
                // "+". For example, "+44 (20) 7946-0000" becomes "442079460000" here and gets its
                // "+" back on the next step. Input made only of letters becomes "".
                normalizedNumber = number.replaceAll("[^0-9]", "");

                if (firstPlus.equals("+")) {
                    normalizedNumber = "+" + normalizedNumber; // Preserve the +
                }

                // Only numbers that had no leading "+" get the trunk-prefix rewrite. So "+0049..."
                // stays unchanged, while "00 49 30 123" becomes "+4930123".
                if (!normalizedNumber.startsWith("+")) {
                    // Convert prefixes
                    for (int trunkI = 0; trunkI < trunkPrefixes.length; trunkI++) {
                        String prefix = trunkPrefixes[trunkI];
                        if (normalizedNumber.startsWith(prefix)) {
                            // Drops the matched prefix and puts "+" in its place. For example,
                            // "0114165551234" becomes "+14165551234".
                            normalizedNumber = "+" + normalizedNumber.substring(prefix.length());
                            break;
                        }
                    }
                }
            }
        }

        return normalizedNumber;
    }

    /**
     * Same as isOutsideRegion, except that it accepts the number as typed, with spaces, "00" or
     * "011" prefixes. It is normalized first.
     */
    public static boolean isRawNumberOutsideRegion(String regionCode, String number) {

        String nNumber = normalizeNumber(number);
        return isOutsideRegion(regionCode, nNumber);
    }

    /**
     * Searches the whole string, not only its end, for either marker substring. Returns false for
     * null or empty input.
     */
    public static boolean hasCallingMarker(String number) {

        boolean oldMarker = false;

        if (number != null && !number.equals("")) {
            oldMarker = (number.indexOf("#1118000") != -1 || number.indexOf("#2118000") != -1);
        }

        return oldMarker;
    }

    /**
     * Cuts the number just before the marker that findCallingMarker reports. For example,
     * "5551234#1118000" becomes "5551234". Null, empty or marker-free input is returned unchanged.
     */
    public static String stripCallingMarker(String number) {

        if (number != null && !number.equals("")) {
            int pos = findCallingMarker(number);
            if (pos != -1) {
                number = number.substring(0, pos);
            }
        }

        return number;
    }

    // Returns the position of the CallingMarker inside of number, or -1.
    public static int findCallingMarker(String number) {

        // Gives -1 for null or empty input and when neither marker occurs.
        int pos = -1;

        if (number != null && !number.equals("")) {
            // The position of "#1118000" wins whenever that marker is present, even if "#2118000"
            // comes earlier. For "12#2118000#1118000" the result is 10, not 2.
            pos = number.indexOf("#1118000");
            int pos2 = number.indexOf("#2118000");

            // The second marker's position is used only when the first marker is missing entirely.
            if (pos == -1) {
                if (pos2 != -1) {
                    pos = pos2;
                }
            }
        }
        return pos;
    }
}
