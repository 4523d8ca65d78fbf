// Stand-in for Tencent X5's JsResult (not served by any registry): the callers only pass it on.
package com.tencent.smtt.export.external.interfaces;

/**
 * Has no confirm() or cancel(), unlike X5's JsResult.
 */
public interface JsResult {
}
