// Stand-in for Google Mobile Ads, which no registry here serves: only what MainAct calls.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the real getAdapterStatusMap method.
 */
public interface InitializationStatus
{
}
