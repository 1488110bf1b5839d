/*
 * checks that CXmlToJson keeps attribute values as strings, with "007" and "true" not retyped and
 * entities decoded, and that the reverse nests objects as elements and escapes '<' in text.
 */
package com.zenrano.xcommon.utils.json_ext;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class CXmlToJsonTest
{
    @Test
    public void valuesStayStringsBothWays()
    {
        JSONObject lJson = CXmlToJson.toJSONObject("<formItem id=\"007\" value=\"true\" name=\"a &amp; b\"/>");
        JSONObject lItem = lJson.getJSONObject("formItem");
        assertEquals("007", lItem.get("id"));
        assertEquals("true", lItem.get("value"));
        assertEquals("a & b", lItem.get("name"));

        String lXml = CXmlToJson.toString(new JSONObject("{\"a\":{\"b\":\"x<y\"}}"));
        assertEquals("<a><b>x&lt;y</b></a>", lXml);
    }
}
