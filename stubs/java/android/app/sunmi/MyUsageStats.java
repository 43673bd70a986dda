// Stand-in for the hidden Sunmi framework type android.app.sunmi.MyUsageStats, which the public android-all
// jar lacks. SunmiCustomerManager only names it in signatures, so it has no members.
package android.app.sunmi;

public class MyUsageStats {
}
