/*
 * Reads one Windows registry value by running a reg query command through CRuntimeUtils and
 * keeping the text that follows the requested type marker in its output.
 */
package com.zenrano.xcommon.utils;

public class CRegistryUtils
{
    /**
     * Selectors for getRegistryValue; each one chooses which marker is searched for in the command
     * output.
     */
    final static public short TYPE_REG_SZ = 1;
    final static public short TYPE_REG_EXPAND_SZ = 2;
    final static public short TYPE_REG_DWORD = 3;

    /*
     *   Reduced function that search for a key and returns its generic value
     */
    public static String getRegistryValue(String key, short type)
    {
        // execute the query
        String result = CRuntimeUtils.returnOutputStreamCodeFromExec("cmd /c reg query " + key);

               // The value is everything after the first occurrence of the marker, trimmed. For
               // example, output ending in "REG_SZ    C:\tools" gives "C:\tools". A missing marker
               // or an unknown type gives null.
               switch(type)
        {
            case TYPE_REG_SZ:
                int iREG_SZ = result.indexOf("REG_SZ");
                if (iREG_SZ<0)
                    return null;
                else
                    return result.substring(iREG_SZ+"REG_SZ".length()).trim();

            case TYPE_REG_EXPAND_SZ:
                int iREG_EXPAND_SZ = result.indexOf("REG_EXPAND_SZ");
                if (iREG_EXPAND_SZ<0)
                    return null;
                else
                    return result.substring(iREG_EXPAND_SZ+"REG_EXPAND_SZ".length()).trim();

            case TYPE_REG_DWORD:
                int iREG_DWORD = result.indexOf("REG_DWORD");
                if (iREG_DWORD<0)
                    return null;
                else
                    return result.substring(iREG_DWORD+"REG_DWORD".length()).trim();

        }

         return null;
    }


}
