// Stand-in for the Agricultural Bank of China app caller (payment): the bank app is not installed here, so nothing is paid.
package com.example.caller;

import android.content.Context;

public class BankABCCaller {
    public static boolean isBankABCAvaiable(Context context) {
        return false;
    }

    public static void startBankABC(Context context, String packageName, String className, String method, String tokenId) {
    }
}
