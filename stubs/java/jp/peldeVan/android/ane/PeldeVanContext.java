// Stand-in for the measurement SDK's AIR extension context.
package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;

public abstract class PeldeVanContext extends FREContext {
}
