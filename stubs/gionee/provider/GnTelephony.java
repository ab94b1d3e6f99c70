/*
 * Stand-in for the dual-SIM telephony API of the phone ROM (gionee.provider.GnTelephony), which
 * the public platform lacks. SIMInfo lists the inserted SIM cards as the platform's
 * SubscriptionManager reports them: slot index, subscription id and display name.
 */
package gionee.provider;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public class GnTelephony {

    public static class SIMInfo {
        public int mSlot;
        public long mSimId;
        public String mDisplayName;

        /**
         * The active SIM cards in slot order; empty, never null, when none is inserted.
         */
        public static List<SIMInfo> getInsertedSIMList(Context ctx) {
            List<SIMInfo> sims = new ArrayList<SIMInfo>();
            List<SubscriptionInfo> subs = ((SubscriptionManager) ctx
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                    .getActiveSubscriptionInfoList();
            if (subs != null) {
                for (SubscriptionInfo sub : subs) {
                    SIMInfo sim = new SIMInfo();
                    sim.mSlot = sub.getSimSlotIndex();
                    sim.mSimId = sub.getSubscriptionId();
                    sim.mDisplayName = String.valueOf(sub.getDisplayName());
                    sims.add(sim);
                }
            }
            return sims;
        }
    }
}
