/*
 * A single static slot with no initializer; it stays null until some code assigns it.
 */
package jp.peldeVan.android.ane.bridge;

import jp.peldeVan.android.AdManager;

/**
 * Holds the AdManager shared by the extension's bridges.
 */
public final class AdManagerBridge {

    public static AdManager adManager;
}
