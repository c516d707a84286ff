/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): a native function the ActionScript side calls by name.
 */
package com.adobe.fre;

public interface FREFunction {

    FREObject call(FREContext context, FREObject[] args);
}
