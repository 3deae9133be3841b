/*
 * Callback that receives an NXToyCloseResult when a panel closes.
 */
package kr.co.callalin.npaccount.listener;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

public interface NPCloseListener {
    void onClose(NXToyCloseResult result);
}
