/*
 * Stand-in for the Adobe AIR runtime's native extension API (com.adobe.fre, shipped only with the AIR SDK,
 * not served by any registry): the entry point of an extension, which the runtime (here a host harness)
 * initialises and asks for a context.
 */
package com.adobe.fre;

public interface FREExtension {

    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
