// Stand-in for Adobe AIR's native-extension function type.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
