/*
 * Presents a device-management API in which nearly every method ignores its arguments and answers
 * with a constant fixed in its body. Void methods do nothing, boolean methods return a hard-coded
 * true or false, and numeric getters mostly return -1 or 0. List getters return either null or a
 * freshly built empty collection. The constructor keeps nothing from its Context, and TAG is the
 * only field, so calls need no particular order and a setter never changes what its matching
 * getter reports. The one method whose result depends on input is computeInGeenkPermissionListAdj,
 * which hands back its adj argument; no callback or PendingIntent passed in is ever invoked.
 */
package android.app.sunmi;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunmiCustomerManager {
    /**
     * Set from getClass() when the instance is built, so an instance of a subclass carries the
     * subclass's simple name rather than this class's name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * The Context is neither stored nor dereferenced, so constructing with null succeeds and every
     * later call behaves exactly as it would with a real Context.
     */
    public SunmiCustomerManager(Context context) {

    }

    /**
     * Neither the name nor the binder is kept, so no later call on this class can look the service
     * up, and a duplicate name is accepted silently.
     */
    public void addService(String serviceName, IBinder iBinder) {

    }

    public void addMessage(String message) {

    }

    public void setDnsWhiteName(String whiteName) {

    }

    public void enableUsbPermissionDialog(boolean open) {

    }

    public void clearDnsWhiteNameList() {

    }

    /**
     * Registration is not recorded anywhere, so the callback is never called back, whatever the
     * flag value.
     */
    public void registerObserver(ISunmiRemoteCallback callback, int flag) {

    }

    /**
     * Unregistering a callback that was never registered, or a null one, does not throw, because
     * neither argument is read.
     */
    public void unregisterObserver(ISunmiRemoteCallback callback, int flag) {

    }

    /**
     * Returns false for any proxy string, including null or empty, so a caller that checks the
     * result always sees the proxy as not applied.
     */
    public boolean setGlobalProxy(String proxy) {
        return false;
    }

    /**
     * The same string literal comes back on every call; it is not read from the system and does
     * not depend on the Context given to the constructor.
     */
    public String getVersionCode() {
        return "3.0.36";
    }

    /**
     * Returns an empty string rather than null for every key, including a key just written through
     * setSystemProperty, because that setter stores nothing that could be read back here.
     */
    public String getSystemProperty(String key) {
        return "";
    }

    /**
     * Accepts null for either argument without failing, since neither is dereferenced, and
     * getSystemProperty still returns an empty string for the same key afterwards.
     */
    public void setSystemProperty(String key, String value) {

    }

    /**
     * The perms array is never read here or in grantAppPermission, so null, empty and populated
     * arrays are all handled the same way, with no effect.
     */
    public void revokeAppPermission(String name, String[] perms) {

    }

    public void grantAppPermission(String name, String[] perms) {

    }

    /**
     * Returns false regardless of the device's state; switchDeviceEnable further down also returns
     * false whichever way it is asked to switch.
     */
    public boolean isDeviceEnabled() {
        return false;
    }

    public String getDeviceModel() {
        return "";
    }

    public String getDeviceManufacturer() {
        return "";
    }

    public String getBatterySerialNumber() {
        return "";
    }

    public String getBatteryModel() {
        return "";
    }

    /**
     * Returns false for both true and false, and isSmsFunctionDisabled keeps returning false, so a
     * disable request is reported as not carried out either way.
     */
    public boolean disableSmsFunction(boolean disable) {
        return false;
    }

    public boolean isSmsFunctionDisabled() {
        return false;
    }

    /**
     * Behaves like disableSmsFunction: false for either argument, and isCallFunctionDisabled below
     * stays false afterwards.
     */
    public boolean disableCallFunction(boolean disable) {
        return false;
    }

    public boolean isCallFunctionDisabled() {
        return false;
    }

    /**
     * Returns true for any type and any password, including null or empty, yet the password is not
     * kept, so nothing in this class can check it later.
     */
    public boolean setKioskPwdByType(int type, String pwd) {
        return true;
    }

    /**
     * Reports success for both true and false, while isSingleAppLimitedForKiosk answers true
     * either way, so turning the limit off is not reflected when it is read back.
     */
    public boolean limitSingleAppForKiosk(boolean set) {
        return true;
    }

    public boolean isSingleAppLimitedForKiosk() {
        return true;
    }

    public boolean allowSmallScreenActivityForKiosk(boolean set) {
        return true;
    }

    public boolean isSmallScreenActivityAllowedForKiosk() {
        return true;
    }

    /**
     * For example, enableAppKeepAlive(false) returns true, and getAppKeepAliveEnabled then still
     * returns true.
     */
    public boolean enableAppKeepAlive(boolean set) {
        return true;
    }

    public boolean getAppKeepAliveEnabled() {
        return true;
    }

    public boolean forbiddenDeveloperMode(boolean set) {
        return true;
    }

    /**
     * isDeveloperModeForbidden and isDeveloperModeEnabled below both return true at the same time,
     * so code that treats them as mutually exclusive will see both states set at once.
     */
    public boolean isDeveloperModeForbidden() {
        return true;
    }

    public boolean enableDeveloperMode(boolean set) {
        return true;
    }

    public boolean isDeveloperModeEnabled() {
        return true;
    }

    /**
     * Returns false whether asked to forbid or allow, and isBluetoothApiForbidden also returns
     * false, so the API is reported as allowed no matter what was requested.
     */
    public boolean forbiddenBluetoothApi(boolean set) {
        return false;
    }

    public boolean isBluetoothApiForbidden() {
        return false;
    }

    /**
     * Does nothing with the flag; isBluetoothEnabled below returns true even after
     * enableBluetooth(false).
     */
    public void enableBluetooth(boolean enable) {

    }

    public boolean isBluetoothEnabled() {
        return true;
    }

    public boolean enableBluetoothScanAlways(boolean set) {
        return true;
    }

    public boolean isBluetoothScanAlwaysEnabled() {
        return true;
    }

    /**
     * Returns true for both values, so enableBluetoothWithResult(false) reports success while
     * isBluetoothEnabled still returns true.
     */
    public boolean enableBluetoothWithResult(boolean enable) {
        return true;
    }

    public boolean isAdaptiveBrightnessEnabled() {
        return true;
    }

    /**
     * Paired with isAdaptiveBrightnessEnabled, which answers true whatever was last passed here;
     * the same holds for enableAutoRotation and isAutoRotationEnabled.
     */
    public boolean enableAdaptiveBrightness(boolean enable) {
        return true;
    }

    public boolean isAutoRotationEnabled() {
        return true;
    }

    public boolean enableAutoRotation(boolean enable) {
        return true;
    }

    /**
     * Gives an empty string rather than null, so a caller that only checks for null will treat the
     * serial number as present.
     */
    public String getDeviceSerialNumber() {
        return "";
    }

    /**
     * Returns true for any package name, including one that is not installed or null, and the
     * disabled state is not recorded anywhere.
     */
    public boolean disablePackage(String name, boolean disalbe) {
        return true;
    }

    public boolean hidePackage(String name, boolean hide) {
        return true;
    }

    /**
     * Reports success without touching the file system, so a path that does not exist still yields
     * true and nothing is removed.
     */
    public boolean deleteFile(String path) {
        return true;
    }

    /**
     * isNeedReplace has no effect: the result is true whether or not dstPath already exists, and
     * no bytes are copied.
     */
    public boolean copyFile(String srcPath, String dstPath, boolean isNeedReplace) {
        return true;
    }

    /**
     * Like copyFile, returns true for any source and destination, even when the source folder is
     * missing or the two paths are equal.
     */
    public boolean copyFolder(String srcPath, String dstPath, boolean isNeedReplace) {
        return true;
    }

    /**
     * Each disableNavigationBar setter returns true for either argument, and the matching
     * isNavigationBar...Disabled getters further down return true even after a call with false.
     */
    public boolean disableNavigationBarBack(boolean disable) {
        return true;
    }

    public boolean disableNavigationBarHome(boolean disable) {
        return true;
    }

    public boolean disableNavigationBarHomeLongPress(boolean disable) {
        return true;
    }

    public boolean disableNavigationBarRecent(boolean disable) {
        return true;
    }

    /**
     * Each hideNavigationBar setter reports success, yet isNavigationBarBackHidden,
     * isNavigationBarHomeHidden and isNavigationBarRecentHidden keep returning false, so a hide
     * request is never visible when read back.
     */
    public boolean hideNavigationBarBack(boolean hide) {
        return true;
    }

    public boolean hideNavigationBarHome(boolean hide) {
        return true;
    }

    public boolean hideNavigationBarRecent(boolean hide) {
        return true;
    }

    public boolean isNavigationBarBackDisabled() {
        return true;
    }

    public boolean isNavigationBarHomeDisabled() {
        return true;
    }

    public boolean isNavigationBarHomeLongPressDisabled() {
        return true;
    }

    public boolean isNavigationBarRecentDisabled() {
        return true;
    }

    /**
     * Returns false even right after hideNavigationBarBack(true) returned true, because there is
     * no stored state linking the two methods.
     */
    public boolean isNavigationBarBackHidden() {
        return false;
    }

    public boolean isNavigationBarHomeHidden() {
        return false;
    }

    public boolean isNavigationBarRecentHidden() {
        return false;
    }

    /**
     * The status bar setters all return true, and their getters (isStatusBarPanelDisabled,
     * getAutoHideStatusBarState, getHideStatusBarState, isStatusBarEnabled) also return true,
     * whatever value was passed.
     */
    public boolean disableStatusBarPanel(boolean disable) {
        return true;
    }

    public boolean autoHideStatusBar(boolean hide) {
        return true;
    }

    public boolean hideStatusBar(boolean hide) {
        return true;
    }

    public boolean isStatusBarPanelDisabled() {
        return true;
    }

    public boolean getAutoHideStatusBarState() {
        return true;
    }

    public boolean getHideStatusBarState() {
        return true;
    }

    /**
     * Returns true even after hideStatusBar(true) or disableStatusBarPanel(true);
     * isStatusBarVisible near the end of the class also returns true.
     */
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * The ForKiosk variants mirror the plain navigation and status bar methods and also return
     * true; no state is shared, so neither set affects the other's getters.
     */
    public boolean disableNavigationBarHomeForKiosk(boolean disable) {
        return true;
    }

    public boolean disableNavigationBarBackForKiosk(boolean disable) {
        return true;
    }

    public boolean disableNavigationBarHomeLongPressForKiosk(boolean disable) {
        return true;
    }

    public boolean disableNavigationBarRecentForKiosk(boolean disable) {
        return true;
    }

    public boolean hideNavigationBarHomeForKiosk(boolean hide) {
        return true;
    }

    public boolean hideNavigationBarForKiosk(boolean hide) {
        return true;
    }

    /**
     * opt is never examined, so any int, including negative values, yields true from this method
     * and from hideSystemUiForFreestyle.
     */
    public boolean hideSystemUiForFreestyleForKiosk(int opt, boolean hide) {
        return true;
    }

    public boolean hideSystemUiForFreestyle(int opt, boolean hide) {
        return true;
    }

    public boolean hideNavigationBarBackForKiosk(boolean hide) {
        return true;
    }

    public boolean hideNavigationBarRecentForKiosk(boolean hide) {
        return true;
    }

    public boolean isNavigationBarBackDisabledForKiosk() {
        return true;
    }

    public boolean isNavigationBarHomeDisabledForKiosk() {
        return true;
    }

    public boolean isNavigationBarHomeLongPressDisabledForKiosk() {
        return true;
    }

    public boolean isNavigationBarRecentDisabledForKiosk() {
        return true;
    }

    public boolean hideStatusBarForKiosk(boolean hide) {
        return true;
    }

    public boolean autoHideStatusBarForKiosk(boolean hide) {
        return true;
    }

    public boolean disableStatusBarPanelForKiosk(boolean disable) {
        return true;
    }

    /**
     * Returns true regardless of hideStatusBarForKiosk, while isStatusBarHiddenForKiosk further
     * down returns false, so the two kiosk getters disagree.
     */
    public boolean getHideStatusBarForKioskState() {
        return true;
    }

    public boolean getAutoHideStatusBarForKioskState() {
        return true;
    }

    public boolean isStatusBarPanelDisabledForKiosk() {
        return true;
    }

    /**
     * All four SIM card methods here return false: the forbid and enable setters report failure,
     * and both the enabled and forbidden getters report false together.
     */
    public boolean forbiddenAllSimCard(boolean set) {
        return false;
    }

    public boolean getAllSimCardEnabled() {
        return false;
    }

    public boolean isAllSimCardForbidden() {
        return false;
    }

    public boolean enableAllSimCard(boolean set) {
        return false;
    }

    /**
     * Returns true for either argument; isScreenshotDisabled near the end of the class also
     * returns true, even after disableScreenshot(false).
     */
    public boolean disableScreenshot(boolean disable) {
        return true;
    }

    public boolean isLocationInfoEnabled() {
        return true;
    }

    public boolean enablePackagePermissionWhiteList(boolean enable) {
        return true;
    }

    public boolean enableAppMarketWhiteList(boolean enable) {
        return true;
    }

    /**
     * packageList is not read, so null, empty and duplicate-containing lists all report success,
     * and getAppMarketWhiteList still returns a new empty list afterwards.
     */
    public boolean addPackageToAppMarketWhiteList(List<String> packageList) {
        return true;
    }

    public boolean removePackageFromAppMarketWhiteList(List<String> packageList) {
        return true;
    }

    /**
     * The file path is not opened or checked, so a missing or null path causes no exception and
     * nothing is installed.
     */
    public void silentInstallPackage(String filePath) {

    }

    /**
     * keepData has no effect, and an unknown package name is accepted without error.
     */
    public void silentUninstallPackage(String packageName, boolean keepData) {

    }

    /**
     * Returns false for every value of set, and getInstallPkgWhiteOrBlackListStatus below returns
     * -1 regardless, so no mode selection is ever recorded.
     */
    public boolean enableInstallPkgWhiteOrBlackList(int set) {
        return false;
    }

    public int getInstallPkgWhiteOrBlackListStatus() {
        return -1;
    }

    /**
     * Reports success while getInstallPackageWhiteList near the end of the class keeps returning
     * an empty list, so an added package never shows up when listed.
     */
    public boolean addPackageToInstallPackageWhiteList(List<String> packageList) {
        return true;
    }

    public boolean isPackagePermissionWhiteListEnabled() {
        return true;
    }

    public boolean enableVerifySunmiSignature(boolean enable) {
        return true;
    }

    public boolean getVerifySunmiSignatureEnabled() {
        return true;
    }

    /**
     * Returns false for any name, and clearAllDenial below also returns false, so neither clearing
     * call reports success.
     */
    public boolean clearDenial(String name) {
        return false;
    }

    public boolean clearAllDenial() {
        return false;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating,
     * unlike getNotificationWhiteList, which returns an empty list.
     */
    public List<String> getDenialList() {
        return null;
    }

    public boolean enableTalkback(boolean enable) {
        return false;
    }

    public boolean enableUninstallPackageBlacklist(boolean enable) {
        return true;
    }

    public boolean addPackageToUninstallPackageBlacklist(List<String> packageList) {
        return true;
    }

    /**
     * The callback is never invoked, so code that waits for it to report the clear operation
     * receives nothing.
     */
    public void clearApplicationUserData(String name, ISunmiRemoteCallback callback) {

    }

    /**
     * Returns a null String rather than an empty one; a caller that splits or trims the result
     * without a null check will throw.
     */
    public String getProhibitUninstallList() {
        return null;
    }

    public boolean removePackageFromUninstallPackageBlacklist(List<String> packageList) {
        return true;
    }

    public boolean isUninstallPackageBlacklistEnabled() {
        return true;
    }

    /**
     * Returns true for either argument, and getInsertSdcardDisabled below returns true as well,
     * even after disableInsertSdcard(false).
     */
    public boolean disableInsertSdcard(boolean disable) {
        return true;
    }

    public boolean getInsertSdcardDisabled() {
        return true;
    }

    /**
     * Both forbiddenWifiApi and isWifiApiForbidden return false, whereas the location and NFC
     * forbid pairs just below both return true.
     */
    public boolean forbiddenWifiApi(boolean forbid) {
        return false;
    }

    public boolean isWifiApiForbidden() {
        return false;
    }

    public boolean forbiddenLocationInfoApi(boolean forbid) {
        return true;
    }

    public boolean forbiddenNfcApi(boolean forbid) {
        return true;
    }

    public boolean isLocationInfoApiForbidden() {
        return true;
    }

    public boolean isNfcApiForbidden() {
        return true;
    }

    public boolean isInstallUnknowSourcePackageListAllowed() {
        return true;
    }

    public boolean removePackageFromAllowInstallUnknowSourcePackageList(List<String> packageList) {
        return true;
    }

    /**
     * Returns 0 on every call, and enableDowngradeInstall below returns false for any set value,
     * so the status never changes.
     */
    public int getDowngradeInstallStatus() {
        return 0;
    }

    public boolean enableDowngradeInstall(int set) {
        return false;
    }

    public boolean enableAssistantAdjustmentReplies(boolean enable) {
        return true;
    }

    public boolean isAssistantAdjustmentRepliesEnabled() {
        return true;
    }

    public boolean enableNfc(boolean enable) {
        return true;
    }

    public boolean isNfcEnabled() {
        return true;
    }

    /**
     * Returns true, but addPackageToNotificationWhiteList, removePackageFromNotificationWhiteList
     * and the getters that follow do not share any list with it.
     */
    public boolean enableNotificationWhiteList(boolean enable) {
        return true;
    }

    public boolean enableOptimizeBatteryPackageWhiteList(boolean enable) {
        return true;
    }

    public boolean addPackageToOptimizeBatteryPackageWhiteList(List<String> packageList) {
        return true;
    }

    public boolean addPackageToNotificationWhiteList(List<String> packageList) {
        return true;
    }

    public boolean removePackageFromNotificationWhiteList(List<String> packageList) {
        return true;
    }

    public boolean isNotificationWhiteListEnabled() {
        return true;
    }

    /**
     * The compat flag getter and setter both return false, so setAndroidVersionCompatFlag(true)
     * reports failure and the getter still gives false.
     */
    public boolean getAndroidVersionCompatFlag() {
        return false;
    }

    public boolean setAndroidVersionCompatFlag(boolean flag) {
        return false;
    }

    public boolean isBadgingNotificationEnabled() {
        return true;
    }

    public boolean isBatterySaverEnabled() {
        return true;
    }

    public boolean enableBadgingNotification(boolean enable) {
        return true;
    }

    /**
     * Returns -1 on every call; setSoftInputMethodStatus below returns false for any value, while
     * disableSoftInputMethod and isSoftInputMethodDisabled both return true.
     */
    public int getSoftInputMethodStatus() {
        return -1;
    }

    public boolean setSoftInputMethodStatus(int set) {
        return false;
    }

    public boolean disableSoftInputMethod(boolean disable) {
        return true;
    }

    public boolean isSoftInputMethodDisabled() {
        return true;
    }

    /**
     * For example, setRetryNumForExitKiosk(5) returns true, and a following call here still
     * returns 0; the same holds for the wait time pair.
     */
    public int getRetryNumForExitKiosk() {
        return 0;
    }

    public int getWaitTimeForExitKiosk() {
        return 0;
    }

    public boolean setRetryNumForExitKiosk(int retry) {
        return true;
    }

    public boolean setWaitTimeForExitKiosk(int time) {
        return true;
    }

    public void enableNotificationPanel(boolean enable) {

    }

    public boolean isBubbleNotificationEnabled() {
        return true;
    }

    public boolean enableBubbleNotification(boolean enable) {
        return true;
    }

    public boolean enableAppManagerLog(boolean enable) {
        return true;
    }

    /**
     * The uninstall app lock methods that take a package name or password all return false, so
     * adding, removing, initialising and modifying are each reported as failed.
     */
    public boolean addAppToUninstallAppLockList(String pkgName) {
        return false;
    }

    public boolean removeAppFromUninstallAppLockList(String pkgName) {
        return false;
    }

    /**
     * Returns null for any set value, including negative ones, so the result cannot be compared
     * without a null check.
     */
    public String getCrpVersion(int set) {
        return null;
    }

    public boolean initPasswordForUninstallAppLock(String pwd) {
        return false;
    }

    public boolean modifyPasswordForUninstallAppLock(String oldPwd, String newPwd) {
        return false;
    }

    /**
     * Returns an empty string regardless of the system locale or of any earlier setSystemLanguage
     * or setLanguage call.
     */
    public String getLanguage() {
        return "";
    }

    /**
     * Both ringtone setters return false for any type, name or path, and getDefaultRingtone
     * returns an empty string for every type.
     */
    public boolean setDefaultRingtoneByName(int type, String name) {
        return false;
    }

    public boolean setDefaultRingtoneByPath(int type, String path) {
        return false;
    }

    public String getDefaultRingtone(int type) {
        return "";
    }

    /**
     * Reports success for any package name, but getAutoStartApp below returns an empty string
     * afterwards, and clearAutoStartApp returns true with nothing to clear.
     */
    public boolean setAutoStartApp(String name) {
        return true;
    }

    public String getAutoStartApp() {
        return "";
    }

    public boolean clearAutoStartApp() {
        return true;
    }

    /**
     * setDisplaySize and setFontSize return true for any value, yet getDisplaySize and getFontSize
     * near the end of the class return 0 and 0.0 respectively.
     */
    public boolean setDisplaySize(int set) {
        return true;
    }

    public boolean setFontSize(float set) {
        return true;
    }

    /**
     * Returns false for every controller value, and getCurNfcController returns -1, so no
     * selection is ever kept.
     */
    public boolean setCurNfcController(int set) {
        return false;
    }

    public int getCurNfcController() {
        return -1;
    }

    /**
     * Each call builds a new ArrayList, so a caller that adds to the returned list changes only
     * its own copy and the next call is empty again.
     */
    public List<String> getNotificationWhiteList() {
        return new ArrayList<>();
    }

    /**
     * The PIN is not stored anywhere, and getSettingsItemPassword near the end of the class
     * returns an empty string.
     */
    public void setSettingsNeedPassword(String packageName, String PIN) {

    }

    public boolean startApp(String packageName) {
        return false;
    }

    public boolean get24HourFormat() {
        return true;
    }

    /**
     * Returns true for both values, and get24HourFormat above answers true even after
     * set24HourWithResult(false).
     */
    public boolean set24HourWithResult(boolean is24Hour) {
        return true;
    }

    public boolean setSystemLanguage(String language) {
        return false;
    }

    /**
     * The battery getters return -1 on every call; getBatteryProductDate returns -1 as a long, so
     * it fits the same check a caller would use for the int getters.
     */
    public int getBatteryCycleCount() {
        return -1;
    }

    public int getBatteryLevel() {
        return -1;
    }

    public int getBatteryHealth() {
        return -1;
    }

    public long getBatteryProductDate() {
        return -1;
    }

    /**
     * The smart charge and battery mode setters all return false, whatever the argument.
     */
    public boolean openSmartCharge(boolean open) {
        return false;
    }

    public boolean setDataAutoSwitch(boolean auto) {
        return false;
    }

    public boolean setBatteryWorkMode(int mode) {
        return false;
    }

    /**
     * No range or order check is made: start 80 with end 20 returns false, exactly as start 20
     * with end 80 does.
     */
    public boolean setSmartChargeLimit(int start, int end) {
        return false;
    }

    /**
     * Every Wi-Fi tuning setter here returns false for any argument, and the matching getters from
     * getWifiSpeedPriorityLevel to getWifiRoamingThreshold return -1.
     */
    public boolean setWifiBand(int band) {
        return false;
    }

    /**
     * The channels list is not read, so null or empty lists are accepted and getWifiChannels still
     * returns null.
     */
    public boolean setWifiBandAndChannels(int band, List<String> channels) {
        return false;
    }

    public boolean setWifiEnergySavingMode(int mode) {
        return false;
    }

    public boolean setWifiSpeedPriorityLevel(int level) {
        return false;
    }

    public boolean setWifiMode(int mode) {
        return false;
    }

    public boolean setWifiRoamingSensitivity(int level, int interval) {
        return false;
    }

    public boolean setWifiRoamingThreshold(int rssi, int periodTime) {
        return false;
    }

    public boolean enableAutoPowerMode(boolean flag) {
        return false;
    }

    /**
     * The roaming and mobile data setters and getters in this group all return false, so both
     * forbid and enable requests are reported as failed.
     */
    public boolean forbiddenAllSimDataRoaming(boolean set) {
        return false;
    }

    public boolean enableAllSimDataRoaming(boolean set) {
        return false;
    }

    public boolean getEnableAllSimDataRoamingState() {
        return false;
    }

    public boolean isAllSimDataRoamingForbidden() {
        return false;
    }

    public boolean forbiddenAllSimMobileData(boolean forbiden) {
        return false;
    }

    public boolean enableAllSimMobileData(boolean enable) {
        return false;
    }

    public boolean getEnableAllSimMobileDataState() {
        return false;
    }

    public boolean isAllSimMobileDataForbidden() {
        return false;
    }

    /**
     * Returns an empty string, not a time zone id, even after setTimeZone returned true.
     */
    public String getTimeZone() {
        return "";
    }

    /**
     * Accepts any id, including a malformed or null one, and returns true without changing
     * anything.
     */
    public boolean setTimeZone(String timeZoneId) {
        return true;
    }

    /**
     * No date check is made, so startDate after endDate is accepted, and the callback is never
     * called with a summary.
     */
    public void querySummaryForDevice(int type, String subscriberId, long startDate, long endDate, ISunmiRemoteCallback callback) {

    }

    /**
     * The path would only arrive through the callback, which is never invoked, so a caller
     * blocking until it fires would wait indefinitely.
     */
    public void getLogcatPath(ISunmiRemoteCallback callback) {

    }

    public boolean enableDeviceManagerLog(boolean enable) {
        return true;
    }

    public boolean enableShowVirtualKeyboard(boolean enable) {
        return true;
    }

    public boolean isShowVirtualKeyboardEnabled() {
        return true;
    }

    /**
     * The log switches in this group all return true for either value and store nothing.
     */
    public boolean enableSystemUiLog(boolean enable) {
        return true;
    }

    public boolean enableSettingsUiLog(boolean enable) {
        return true;
    }

    public boolean enableKioskModeLog(boolean enable) {
        return true;
    }

    public boolean enableSettingsConfigLog(boolean enable) {
        return true;
    }

    public boolean enableDeviceInfoLog(boolean enable) {
        return true;
    }

    public boolean enableNetworkManagerLog(boolean enable) {
        return true;
    }

    public boolean enableKioskDynamicPwd(boolean enable) {
        return true;
    }

    public boolean isKioskDynamicPwdEnabled() {
        return true;
    }

    /**
     * The callback is not invoked, and stopTethering below also does nothing; getTetheringState
     * further down returns true for any argument.
     */
    public void startTethering(int type, ISunmiRemoteCallback callback) {

    }

    public void stopTethering(int type) {

    }

    public boolean setRetryNumForExitAppLock(int retry) {
        return false;
    }

    public boolean setWaitTimeForUninstallAppLock(int time) {
        return false;
    }

    public boolean isChannelDebugEnabled() {
        return true;
    }

    public boolean enableChannelAdbDebug(boolean enable) {
        return true;
    }

    /**
     * Returns null, not an empty list, so iterating the result without a null check throws.
     */
    public List<String> getWifiChannels() {
        return null;
    }

    public void showWifiHotspotSettings() {

    }

    public int getWifiSpeedPriorityLevel() {
        return -1;
    }

    public int getWifiEnergySavingMode() {
        return -1;
    }

    public int getWifiBand() {
        return -1;
    }

    public int getWifiMode() {
        return -1;
    }

    public int getWifiRoamingSensitivity() {
        return -1;
    }

    public int getWifiRoamingThreshold() {
        return -1;
    }

    public int getRetryNumForExitAppLock() {
        return -1;
    }

    public int getWaitTimeForUninstallAppLock() {
        return -1;
    }

    public int getUninstallAppLockType() {
        return -1;
    }

    public boolean setUninstallAppLockType(int type) {
        return false;
    }

    /**
     * Returns null for any slotId, including invalid or negative ones.
     */
    public List<SunmiOperatorInfo> getCellNetworkScanResults(int slotId) {
        return null;
    }

    public void setPreferredNetworkMode(int slotId, int networkMode) {

    }

    public int getNetworkSelectionMode() {
        return -1;
    }

    /**
     * Returns false for any mcc and mnc string, and persistSelection has no effect.
     */
    public boolean setNetworkSelectionModeManual(String mccAndMnc, boolean persistSelection) {
        return false;
    }

    public void setNetworkSelectionModeAutomatic() {

    }

    public void deleteAllContacts() {

    }

    /**
     * Returns true, as does enableKioskFunction further down for both true and false.
     */
    public boolean isKioskFunctionEnabled() {
        return true;
    }

    public boolean setCustomNtpServer(String domainName) {
        return false;
    }

    public boolean updateAPCfg(String content) {
        return false;
    }

    public boolean allowDynamicPermission(String permission) {
        return false;
    }

    public boolean checkDynamicPermission(String permission) {
        return false;
    }

    /**
     * Returns -100 for any path; verifyArp at the end of the class returns the same value, while
     * installCrp and verifyCrp return -1.
     */
    public int installArp(String path) {
        return -100;
    }

    @Deprecated
    public boolean uninstallSystemCA() {
        return true;
    }

    public boolean uninstallSystemCAByPath(String path) {
        return true;
    }

    public void prohibitUninstall(String packageName, boolean forbidden) {

    }

    public boolean addPackageToDowngradeInstallWhiteList(List<String> packageList) {
        return true;
    }

    public boolean removePackageFromDowngradeInstallWhiteList(List<String> packageList) {
        return true;
    }

    public boolean addPackageToInstallPackageBlackList(List<String> packageList) {
        return true;
    }

    public boolean removePackageFromInstallPackageBlackList(List<String> packageList) {
        return true;
    }

    public boolean removePackageFromInstallPackageWhiteList(List<String> packageList) {
        return true;
    }

    /**
     * Returns false for either argument, yet isAutoTimeEnabled below returns true, so the result
     * of the setter and the getter's answer disagree.
     */
    public boolean enableAutoTime(boolean enable) {
        return false;
    }

    public boolean isAutoTimeEnabled() {
        return true;
    }

    /**
     * No validation is done: setSystemDate(2020, 13, 40) returns true just as a real date would,
     * and getSystemDate further down still returns 0.
     */
    public boolean setSystemDate(int year, int month, int day) {
        return true;
    }

    public boolean installSystemCA(String path) {
        return false;
    }

    /**
     * The key array and password are not read, so null values are accepted; the result is false in
     * every case.
     */
    public boolean installWlanCertificate(String srcPath, byte[] key, String password) {
        return false;
    }

    /**
     * writeHost and deleteHost both return false, and readHost below returns null rather than an
     * empty list.
     */
    public boolean deleteHost(String ip, String host) {
        return false;
    }

    public boolean writeHost(String ip, String host) {
        return false;
    }

    public List<String> readHost() {
        return null;
    }

    public void enableSystemOTA(boolean enable) {

    }

    public boolean enableDefaultPrinterService(boolean enable) {
        return true;
    }

    public boolean isDefaultPrinterServiceEnabled() {
        return true;
    }

    public void showNotificationPanel(boolean Show) {

    }

    /**
     * Returns false for both values, so neither enabling nor disabling is reported as applied.
     */
    public boolean switch24HoursReboot(boolean enable) {
        return false;
    }

    public boolean enableEthernet(boolean enable) {
        return false;
    }

    public void clearDebuggingKeys() {
    }

    public String getCustomNtpServer() {
        return "";
    }

    public int getSwippingCardTimes() {
        return -1;
    }

    public void enableShutdownConfirm(boolean set) {

    }

    /**
     * Returns false for either argument, yet isAirplaneModeEnabled below returns true;
     * setAirplaneMode further down also returns false.
     */
    public boolean enableAirplaneMode(boolean enable) {
        return false;
    }

    public boolean isAirplaneModeEnabled() {
        return true;
    }

    /**
     * Returns true for either argument, and isOtgDisabled also returns true afterwards.
     */
    public boolean disableOtg(boolean disable) {
        return true;
    }

    public boolean isOtgDisabled() {
        return true;
    }

    public boolean addPackageToAppInfoBlackList(List<String> pkgList) {
        return true;
    }

    public boolean removePackageFromAppInfoBlackList(List<String> pkgList) {
        return true;
    }

    public boolean enableAppInfoBlackList(boolean enable) {
        return true;
    }

    public boolean isAppInfoBlackListEnabled() {
        return true;
    }

    public List<String> getAppInfoBlackList() {
        return new ArrayList<>();
    }

    public void switchSecurityBt(boolean enable) {

    }

    public void switchWeakWiFi(boolean enable) {

    }

    public List<String> getWhiteList() {
        return null;
    }

    public boolean persistWifiConfig(boolean save) {
        return false;
    }

    /**
     * The CRP install and verify methods all return -1 for any path, and showProgess has no effect
     * on the result.
     */
    public int installCrpWithProgessPrompt(String path, boolean showProgess) {
        return -1;
    }

    public int verifyCrpWithProgessPrompt(String path, boolean showProgess) {
        return -1;
    }

    public int installCrp(String path) {
        return -1;
    }

    public int verifyCrp(String path) {
        return -1;
    }

    public boolean updateApnConfigXml() {
        return true;
    }

    public boolean updateApnConfigXmlFromPath(String path) {
        return true;
    }

    /**
     * Returns a new empty list for any name, so even an APN added through addApn is not found.
     */
    public List<String> queryApn(String name) {
        return new ArrayList<>();
    }

    public boolean updateApn(String values) {
        return true;
    }

    public void setHardwareKeyEnable(boolean enable) {
    }

    /**
     * Returns false, while the permission-list variant addPackagePermissionToAutoGrantWhiteList
     * below returns true for the same package.
     */
    public boolean addPackageToAutoGrantWhiteList(String pkgName) {
        return false;
    }

    public boolean removePkgFromAutoGrantWhiteList(String pkg) {
        return false;
    }

    public boolean enableAutoGrantPermissionWhiteList(boolean enable) {
        return false;
    }

    public boolean isAutoGrantPermissionWhiteListEnabled() {
        return false;
    }

    /**
     * Neither pkg nor permissionList is read, so null values succeed, and
     * getPackageAutoGrantPermission near the end of the class returns an empty list.
     */
    public boolean addPackagePermissionToAutoGrantWhiteList(String pkg, List<String> permissionList) {
        return true;
    }

    public boolean removePkgPermissionFromAutoGrantWhiteList(String pkg, List<String> permissionList) {
        return true;
    }

    public List<String> getOptimizeBatteryPackageWhiteList() {
        return new ArrayList<>();
    }

    public boolean isOptimizeBatteryPackageWhiteListEnabled() {
        return true;
    }

    public boolean removePkgFromOptimizeBatteryPkgWhiteList(List<String> pkgList) {
        return true;
    }

    public boolean addPackageToPackageWhiteListForPermission(List<String> pkgList) {
        return true;
    }

    public boolean removePkgFromPkgWhiteListForPermission(List<String> pkgList) {
        return true;
    }

    public void setHeaderQsPanelVisible(boolean visible) {
    }

    /**
     * Returns false, and setScreenSaverTime below stores nothing, so getScreenSaverTime near the
     * end of the class returns -1.
     */
    public boolean enableScreenSaver(boolean enable) {
        return false;
    }

    public void setScreenSaverTime(int time) {

    }

    public String getBestNtpServer() {
        return "";
    }

    public boolean deleteApn(String name) {
        return true;
    }

    public boolean setAuto24HourFormatByLocal(boolean auto) {
        return true;
    }

    public boolean isAutoTimeZoneEnabled() {
        return true;
    }

    public boolean enableAutoTimeZone(boolean set) {
        return false;
    }

    public boolean enableSunmiAdbAssistant(boolean enable) {
        return true;
    }

    public boolean isSunmiAdbAssistantEnable() {
        return true;
    }

    public boolean enableCaptivePortalDetection(boolean enable) {
        return false;
    }

    public boolean isCaptivePortalDetectionEnabled() {
        return false;
    }

    /**
     * Returns false on every call; no build or system flag is consulted.
     */
    public boolean isDebug() {
        return false;
    }

    /**
     * Reports success without keeping the servers, so getCaptivePortalServerList below still
     * returns an empty list.
     */
    public boolean addCaptivePortalServerList(List<String> server) {
        return true;
    }

    public boolean removeCaptivePortalServerList(List<String> server) {
        return true;
    }

    public List<String> getCaptivePortalServerList() {
        return new ArrayList<>();
    }

    public List<String> getCaptivePortalServerDomainList() {
        return new ArrayList<>();
    }

    public boolean addPackageToKeepAlivePackageList(List<String> pkgList) {
        return true;
    }

    /**
     * bTop is not range-checked, and getPackageKeepAliveLevel further down returns 0 for any
     * package.
     */
    public boolean addPackageToKeepAlivePackageListWithLevel(String pkgName, int bTop) {
        return true;
    }

    public boolean removePackageFromKeepAlivePackageList(String pkgName) {
        return true;
    }

    public boolean enableCommonAppLock(boolean enable) {
        return true;
    }

    public boolean isCommonAppLockEnabled() {
        return true;
    }

    /**
     * Returns false without reading override or pwd, so neither the override flag nor the password
     * changes the outcome.
     */
    public boolean addAppToCommonAppLockList(List<String> packageList, int override, String pwd) {
        return false;
    }

    public List<String> getCommonAppLockList() {
        return new ArrayList<>();
    }

    public boolean removeAppFromCommonAppLockList(List<String> packageList) {
        return false;
    }

    /**
     * Returns true for any package name, null included, while getCommonAppLockList just above
     * returns an empty list.
     */
    public boolean isCommonAppLock(String pkgName) {
        return true;
    }

    public boolean initPasswordForCustomizedAppLock(String pwd) {
        return true;
    }

    public boolean modifyPasswordForCustomizedAppLock(String oldPwd, String newPwd) {
        return true;
    }

    public boolean enableCustomizedAppLock(boolean enable) {
        return true;
    }

    public boolean isCustomizedAppLockEnabled() {
        return true;
    }

    /**
     * Answers true for any package, even though getCustomizedAppLockList near the end of the class
     * returns an empty list.
     */
    public boolean isCustomizedAppLock(String pkgName) {
        return true;
    }

    public boolean addAppToCustomizedAppLockList(String pkgName) {
        return true;
    }

    public boolean removeAppFromCustomizedAppLockList(String pkgName) {
        return true;
    }

    public boolean enableKioskFunction(boolean enable) {
        return true;
    }

    public boolean addAppToKioskList(List<String> pkgList) {
        return true;
    }


    public boolean removeAppFromKioskList(List<String> pkgList) {
        return true;
    }

    public List<String> getKioskAppList() {
        return new ArrayList<>();
    }

    /**
     * For example, isKioskApp("any.package") returns true while getKioskAppList just above returns
     * an empty list, so membership and listing disagree.
     */
    public boolean isKioskApp(String packageName) {
        return true;
    }

    public boolean enableAppLockLog(boolean enable) {
        return true;
    }

    /**
     * The cloud and lock kiosk list setters return false, unlike addAppToKioskList above, which
     * returns true.
     */
    public boolean addAppToCloudKioskList(List<String> pkgList) {
        return false;
    }

    public boolean removeAppFromCloudKioskList(List<String> pkgList) {
        return false;
    }

    public List<String> getCloudKioskAppList() {
        return new ArrayList<>();
    }

    public boolean addAppToLockKioskList(List<String> pkgList) {
        return false;
    }

    public boolean removeAppFromLockKioskList(List<String> pkgList) {
        return false;
    }

    public List<String> getLockKioskAppList() {
        return new ArrayList<>();
    }

    public boolean isUninstallAppLock(String pkgName) {
        return false;
    }

    /**
     * getDipInsertTimes, getNFCCardReadTimes and getSwippingCardTimes above all return -1 on every
     * call.
     */
    public int getDipInsertTimes() {
        return -1;
    }

    public int getNFCCardReadTimes() {
        return -1;
    }

    public boolean setDefaultInputMethod(String set) {
        return true;
    }

    /**
     * Returns null, whereas getInputMethodsEnabled and most other list getters return an empty
     * list.
     */
    public List<String> getSupportLanguage() {
        return null;
    }

    public boolean enableDefaultGrantAdbPermissionDialog(boolean enable) {
        return true;
    }

    public boolean isDefaultGrantAdbPermissionDialogEnabled() {
        return true;
    }

    public boolean addToWhiteList(String key) {
        return false;
    }

    public boolean removeFromWhiteList(String key) {
        return false;
    }

    /**
     * Neither overload parses or stores its argument, so a malformed JSON string or a null map is
     * accepted, and getAppWhiteList below returns null.
     */
    public void setAppWhiteList(String json) {
    }

    public void setAppWhiteList(Map<String, String> listMap) {
    }

    public String getAppWhiteList() {
        return null;
    }

    public void addToPowerManagerWhitelist(String packageName) {
    }

    public boolean setPreferApn(String apn) {
        return true;
    }

    public boolean installApplicationCertificate(String path, String password) {
        return false;
    }

    public boolean uninstallApplicationCertificate(String pkgName) {
        return false;
    }

    public List<String> queryContacts() {
        return null;
    }

    public void insertContacts(List<ContentProviderOperation> op) {
    }

    public boolean removePackageFromLauncherIconWhiteList(List<String> whiteList) {
        return false;
    }

    public boolean removePackageFromLauncherIconBlackList(List<String> blackList) {
        return false;
    }

    public boolean enableLauncherIconWhiteListOrBlackList(int set) {
        return false;
    }

    public int getLauncherIconWhiteListOrBlackListStatus() {
        return -1;
    }

    /**
     * Returns true for any simid, while getDataRoamingEnabled below returns false and
     * getEnableDataRoamingState returns true for the same id.
     */
    public boolean enableDataRoaming(int simid, boolean enable) {
        return true;
    }

    public boolean getDataRoamingEnabled(int simid) {
        return false;
    }

    public boolean getEnableDataRoamingState(int simId) {
        return true;
    }

    public boolean getEnableMobileDataState(int simId) {
        return true;
    }

    public void setSimcardDataEnabled(int simid, boolean enable) {

    }

    public boolean isWifiEnabled() {
        return true;
    }

    public boolean enableWifi(boolean enable) {
        return false;
    }

    /**
     * Returns true, while isWifiHotspotEnable below returns false, so the two getters give
     * opposite answers for the same question.
     */
    public boolean isWifiHotspotEnabled() {
        return true;
    }

    public boolean isCameraForbidden() {
        return true;
    }

    public boolean forbiddenCamera(boolean forbid) {
        return true;
    }

    public boolean isWifiHotspotEnable() {
        return false;
    }

    /**
     * Returns true for either value, and isWifiHotspotEnable still returns false afterwards.
     */
    public boolean enableWifiHotspot(boolean enable) {
        return true;
    }

    public boolean switchDeviceEnable(boolean endodis) {
        return false;
    }

    public boolean switchPortableHotspot(boolean enable) {
        return false;
    }

    public boolean switchBTModuleEnable(boolean enable) {
        return false;
    }

    public void disablePosMenu(String key) {

    }

    public boolean setPreferredLauncher(String packageName) {
        return true;
    }

    public String queryPreferApn() {
        return "";
    }

    public boolean addSsidToWifiSsidWhiteList(List<String> ssidList) {
        return true;
    }

    public boolean removeSsidFromWifiSsidWhiteList(List<String> ssidList) {
        return true;
    }

    public boolean enableWifiSsidWhiteList(boolean enable) {
        return true;
    }

    public boolean isWifiSsidWhiteListEnabled() {
        return true;
    }

    public void setWifiSleepPolicy(int policy) {
    }

    /**
     * Returns true for any slot and mode, yet getPreferredNetworkMode below returns 0 afterwards.
     */
    public boolean setPreferredNetworkModeWithResult(int slotId, int networkMode) {
        return true;
    }

    public int getPreferredNetworkMode(int slotId) {
        return 0;
    }

    /**
     * Returns -1 on every call, and setRingerMode below returns false for any mode.
     */
    public int getRingerMode() {
        return -1;
    }

    public int getStreamVolume(int streamtype) {
        return 0;
    }

    /**
     * Returns true for any stream type and value, with no range check, while getStreamVolume above
     * returns 0.
     */
    public boolean setStreamVolume(int streamtype, int value) {
        return true;
    }

    public boolean setRingerMode(int ringerMode) {
        return false;
    }

    public int getVibrateForCallsType() {
        return 0;
    }

    public boolean setVibrateForCalls(int value) {
        return true;
    }

    public boolean getShowNotificationSnoozeState() {
        return true;
    }

    public boolean setShowNotificationSnooze(boolean enable) {
        return true;
    }

    public boolean setShowOnLockScreenNotification(int work) {
        return true;
    }

    public int getShowOnLockScreenNotificationType() {
        return 0;
    }

    /**
     * The Do Not Disturb setters here all return true and their getters return 0 (or true for
     * getZenModeSoundVibrationSettings), whatever value was set.
     */
    public boolean setZenMode(int mode) {
        return true;
    }

    public int getZenModeState() {
        return 0;
    }

    public boolean setZenDuration(int hour) {
        return true;
    }

    public int getZenDurationTypeOrTime() {
        return 0;
    }

    public boolean setZenRuleNotificationsSettings(int dnd) {
        return true;
    }

    public int getZenRuleNotificationsSettings() {
        return 0;
    }

    public boolean setZenModeSoundVibrationSettings(int type, boolean enable) {
        return true;
    }

    public boolean getZenModeSoundVibrationSettings(int type) {
        return true;
    }

    public void enablePowerButton(boolean enable) {

    }

    public boolean getPowerButtonStatus() {
        return false;
    }

    public void setSearchAllWifi(boolean enable) {

    }

    /**
     * Returns true for any orientationMode, yet getLockScreenOrientation below returns 0
     * afterwards.
     */
    public boolean lockScreenOrientation(int orientationMode) {
        return true;
    }

    public int getLockScreenOrientation() {
        return 0;
    }

    public String getAdbEnableReslut(String key) {
        return null;
    }

    public boolean getAdbStatus() {
        return false;
    }

    public String getArpVersion() {
        return null;
    }

    public boolean setTcpUdpEnabled(boolean enable) {
        return false;
    }

    public boolean setPingEnabled(boolean enable) {
        return false;
    }

    /**
     * len is not compared with cert.length, and cert may be null, because neither argument is
     * read; the result is always -1.
     */
    public int setSecCfgPci(byte[] cert, int len) {
        return -1;
    }

    public String getSecCfgPci() {
        return null;
    }

    public void enableStatusBar(boolean disable) {

    }

    public boolean isVolumeKeyEnabled() {
        return false;
    }

    public boolean enableSimCard(int slotId, boolean enable) {
        return true;
    }

    public boolean getSimCardEnabled(int slotId) {
        return true;
    }

    public void updateLocale(String language, String country) {

    }

    public void forgetSavedWifi() {

    }

    /**
     * Java picks the byte overload below only for a byte-typed argument, so enableNavigationBar(1)
     * does not compile and needs an explicit (byte) cast.
     */
    public void enableNavigationBar(boolean visible) {
    }

    public void enableNavigationBar(byte visible) {
    }

    public void enablePowerKeyEvent(boolean powerKeyEnable, boolean forceClose) {
    }

    public boolean isPowerKeyEnabled() {
        return false;
    }

    public boolean setDefaultDataBySubId(int subId) {
        return false;
    }

    public void showBatteryPercent(boolean show) {
    }

    public int getCrpType(String crpPath) {
        return -1;
    }

    public boolean setDataWarningPolicy(String jsonStr) {
        return false;
    }

    public void setAutoTimeType(int type) {

    }

    public int getPackageRestrictStatus(String pkgName) {
        return 0;
    }

    public boolean setAppRestrictMobile(boolean isAllow, String pkgName) {
        return false;
    }

    public boolean setAppRestrictWlan(boolean isAllow, String pkgName) {
        return false;
    }

    public void controlStatusBarDisplay(boolean enable) {
    }

    public boolean getReportAbnormalPowerDownFlag(boolean enable) {
        return false;
    }

    public boolean enableReportAbnormalPowerDown(boolean enable) {
        return false;
    }

    public boolean isReportAbnormalPowerDownEnabled() {
        return false;
    }

    /**
     * None of the addresses or the netmask is parsed or validated; every combination returns
     * false.
     */
    public boolean setEthernetStaticIp(boolean use, String ipAddr, String netmask, int dns_use, String dns1, String dns2, boolean reset) {
        return false;
    }

    public boolean setNtpRetryInterval(long retry_interval) {
        return true;
    }

    public boolean setNtpRetryTimes(int retry_times) {
        return true;
    }

    public int getNtpTodaySuccessTimes() {
        return 0;
    }

    public int getNtpSuccessRate() {
        return 0;
    }

    /**
     * Returns null, so reading any field of the result without a null check throws;
     * setNTPServerParam below stores nothing.
     */
    public NTPServerParam getNTPServerParam() {
        return null;
    }

    public void setNTPServerParam(NTPServerParam ntpServerParam) {
    }

    public boolean addNtpServers(List<String> ntpServer) {
        return true;
    }

    public boolean removeNtpServers(List<String> ntpServer) {
        return true;
    }

    public List<String> getNtpServers() {
        return new ArrayList<>();
    }

    public boolean disableNitzTimeZone(boolean disable) {
        return false;
    }

    public void setResetAppFlag(boolean reset) {
    }

    public boolean setCustomBootLogo(String path) {
        return false;
    }

    public boolean clearCustomBootLogo() {
        return false;
    }

    public void enableLockDevice(boolean enable) {
    }

    public boolean isDualSim() {
        return false;
    }

    /**
     * The single-argument overload returns false while the per-SIM overload below returns true, so
     * the result depends on which overload is called.
     */
    public boolean enableMobileData(boolean enable) {
        return false;
    }

    public boolean enableMobileData(int simId, boolean enable) {
        return true;
    }

    public boolean getEnableMobileDataState() {
        return true;
    }

    public boolean setDefaultNetworkType(int networkType) {
        return false;
    }

    public String getSupportNetworkType(int simId) {
        return null;
    }

    /**
     * Takes the netmask as an int and the addresses as strings, but none is read; persist has no
     * effect either.
     */
    public void setWifiStaticIp(String ipAddress, String ipGateway, int netMask, String dns1, String dns2, boolean persist) {

    }

    public void enableWifiDHCP(boolean persist) {
    }

    public boolean enableAutoStartApp(boolean enable) {
        return true;
    }

    public boolean isAutoStartAppEnabled() {
        return true;
    }

    public boolean isBTModuleEnabled() {
        return false;
    }

    public boolean getTetheringState(int enable) {
        return true;
    }

    public boolean setAirplaneMode(boolean enable) {
        return false;
    }

    public boolean setLockScreen(boolean enable) {
        return false;
    }

    /**
     * Returns null for any package and time range, including a range whose start is after its end.
     */
    public SunmiAppNetworkStats getAppNetworkStats(String pkg, long startTime, long endTime) {
        return null;
    }

    /**
     * Returns null, not an empty list, for any interval type.
     */
    public List<MyUsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) {
        return null;
    }

    public boolean getInputMethodEnabledByPackageName(String name) {
        return true;
    }

    /**
     * Returns false for any time value, including negative ones, and getSystemTime further down
     * returns 0.
     */
    public boolean setSystemTime(long time) {
        return false;
    }

    public boolean setCustomBootAnimation(String path) {
        return true;
    }

    public void setLocationEnabled(boolean enable) {
    }

    public boolean setLocationEnabledWithResult(boolean enable) {
        return true;
    }

    public void removeRecentTasks(List<String> taskList) {

    }

    public boolean removeAllRecentTasks() {
        return true;
    }

    /**
     * Returns 0, while isDualSim above returns false; neither reads telephony state.
     */
    public int getPhoneCount() {
        return 0;
    }

    public List<String> getCameraIds() {
        return new ArrayList<>();
    }

    public List<String> getFrontCameraIds() {
        return new ArrayList<>();
    }

    public List<String> getBackCameraIds() {
        return new ArrayList<>();
    }

    public List<String> getPlatformCameraPackages() {
        return new ArrayList<>();
    }

    public List<String> getCameraIdRestrictedList() {
        return new ArrayList<>();
    }

    /**
     * The restricted-list add and remove calls return false, while the camera-id white-list calls
     * below return true.
     */
    public boolean addCameraIdToRestrictedList(List<String> cameraIds) {
        return false;
    }

    public boolean removeCameraIdFromRestrictedList(List<String> cameraIds) {
        return false;
    }

    public boolean addPackageToCameraIdWhiteList(String pkgName, List<String> cameraIds) {
        return true;
    }

    public boolean removePackageFromCameraIdWhiteList(String pkgName, List<String> cameraIds) {
        return true;
    }

    public List<String> getCameraIdWhiteList(String packageName) {
        return new ArrayList<>();
    }

    public int getForbiddenUninstallPackageStatus() {
        return -1;
    }

    public void denyDebugging() {

    }

    /**
     * The public key is not recorded, and denyDebugging above does nothing either.
     */
    public void allowDebugging(boolean alwaysAllow, String public_key) {

    }

    public void denyWirelessDebugging() {

    }

    public void allowWirelessDebugging(boolean alwaysAllow, String bssid) {

    }

    /**
     * The USB MTP and ADB getters and setters in this group all return false.
     */
    public boolean getUsbMTPAccess() {
        return false;
    }

    public boolean openUsbMTP(boolean open) {
        return false;
    }

    public boolean getUsbADBAccess() {
        return false;
    }

    public boolean openUsbADB(boolean open) {
        return false;
    }

    public List<String> getSystemPackageList() {
        return new ArrayList<>();
    }

    public List<String> getUninstallPackageList() {
        return new ArrayList<>();
    }

    public List<String> getHidePackageList() {
        return new ArrayList<>();
    }

    public String getKernelVersion() {
        return "";
    }

    public boolean removePkgFromUsbPermissionPkgWhiteList(List<String> pkgList) {
        return false;
    }

    public boolean isGrantUsbPermissionPkgWhiteListEnabled() {
        return false;
    }

    public boolean isInGeenkWhiteList(String packageName) {
        return false;
    }

    public boolean enableGrantUsbPermissionPkgWhiteList(boolean enable) {
        return false;
    }

    public boolean setGrantUsbPermissionPackageWhiteList(List<String> pkgList) {
        return true;
    }

    public List<String> getGrantUsbPermissionPkgWhiteList() {
        return new ArrayList<>();
    }

    /**
     * Both USB mode getters return 0L, and the setters below return true for any mode, so a set
     * value is never read back.
     */
    public long getCurrentUsbMode() {
        return 0;
    }

    public long getDefaultUsbMode() {
        return 0;
    }

    public boolean setCurrentUsbMode(long mode) {
        return true;
    }

    public boolean setDefaultUsbMode(long mode) {
        return true;
    }

    public List<String> getLauncherIconWhiteList() {
        return new ArrayList<>();
    }

    public List<String> getLauncherIconBlackList() {
        return new ArrayList<>();
    }

    public String getPreferredLauncher() {
        return "";
    }

    public List<String> getAllLaunchers() {
        return new ArrayList<>();
    }

    public void resetApp() {

    }

    /**
     * Returns an empty string for any key, and getDeviceHardwareSupported further down returns
     * false for any key.
     */
    public String getDeviceHardwareConfig(String key) {
        return "";

    }

    public boolean getHideNavigationBarPackageWhiteListStatus() {
        return false;

    }

    public boolean addPkgToHideNavigationBarPkgWhiteList(String pkgName) {
        return false;

    }

    public String getHideNavigationBarPackageWhiteList() {
        return "";

    }

    public boolean enableHideNavigationBarPackageWhiteList(boolean enable) {
        return false;

    }

    public boolean clearHideNavigationBarPackageWhiteList() {
        return false;

    }

    /**
     * setLMKPackage and removeLMKPackage both return false for any package name.
     */
    public boolean removeLMKPackage(String pkgName) {
        return false;

    }

    public boolean setLMKPackage(String pkgName) {
        return false;

    }

    /**
     * Returns null for any channel; getCpuTemperature and getCpuUsage below also return null
     * rather than empty strings.
     */
    public String exeTopCmd(int channel) {
        return null;

    }

    public String getCpuTemperature() {
        return null;

    }

    public String getCpuUsage() {
        return null;

    }

    public boolean clearStatusBarIconHide() {
        return true;
    }

    public boolean setBrightnessEx(int value) {
        return false;
    }

    public boolean setBootLogo(String picPath) {
        return false;
    }

    /**
     * callbackMethod is a plain string that is never looked up or called, and the call returns
     * false.
     */
    public boolean setDeviceOwner(String packageName, String admin, String callbackMethod) {
        return false;
    }

    public boolean openRgbLed(int color) {
        return false;
    }

    public boolean closeRgbLed() {
        return false;
    }

    public boolean clearDeviceOwner() {
        return false;
    }

    public boolean getGmsAppStatus(String pkgName) {
        return false;
    }

    /**
     * Returns null for any slotId, so length or substring calls on the result need a null check.
     */
    public String getFullIccid(int slotId) {
        return null;
    }

    public void setGmsAppEnabled(String pkgName,boolean enabled){

    }

    public boolean isOsPlatformSupported() {
        return false;
    }

    /**
     * Returns null, unlike getUninstallPackageList and getSystemPackageList above, which return
     * empty lists.
     */
    public List<String> getUndeletableAppList() {
        return null;
    }

    /**
     * Returns false for any status, while setForbiddenUninstallPackage below returns true, and
     * getForbiddenUninstallPackageStatus above returns -1.
     */
    public boolean setForbiddenUninstallPackageStatus(int status) {
        return false;
    }

    public boolean setForbiddenUninstallPackage(boolean enable) {
        return true;
    }

    public boolean isUninstallPackageForbidden() {
        return true;
    }

    public boolean getRestrictedCameraIdEnabled() {
        return true;
    }

    public boolean enableRestrictedCameraId(boolean enable) {
        return true;
    }

    public List<String> getCameraUsageWhiteList() {
        return new ArrayList<>();
    }

    public boolean addPackageToCameraUsageWhiteList(List<String> pkgList) {
        return true;
    }

    public boolean removePackageFromCameraUsageWhiteList(List<String> pkgList) {
        return true;
    }

    public int getRearCameraOpenCount() {
        return -1;
    }

    public int getFrontCameraOpenCount() {
        return -1;
    }

    public boolean setAppPermissionWhiteList(List<String> Packages) {
        return true;
    }

    /**
     * The process, package name and foreground getters in this group all return null, for any
     * minImportance, flags or packageName.
     */
    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        return null;
    }

    public List<String> getRunningPackageNames(int minImportance) {
        return null;
    }

    public PackageInfo getPackageInfo(String packageName, int flags) {
        return null;
    }

    public String getForegroundPackage() {
        return null;
    }

    public void setBrightness(int brightness) {

    }

    public int getUsbTaxControlState() {
        return -1;
    }

    public boolean setUsbTaxControlState(int state) {
        return false;
    }

    /**
     * Returns -1, and setScreenTimeout below returns false for any timeout.
     */
    public int getScreenTimeout() {
        return -1;
    }

    public boolean setScreenTimeout(int timeout) {
        return false;
    }

    public int getScreenBrightness() {
        return 0;
    }

    public int getSystemUiQuickSettingDisplay(String key) {
        return 0;
    }

    public boolean setSystemUiQuickSettingDisplay(String key, int display) {
        return true;
    }

    public int getSystemUiAreaDisplay(String key) {
        return 0;
    }

    public boolean setSystemUiAreaDisplay(String key, int display) {
        return true;
    }

    public int getSettingsItemDisplay(String key) {
        return 0;
    }

    public boolean setSettingsItemDisplay(String key, int display) {
        return false;
    }

    public boolean setLanguage(String language, String country) {
        return true;
    }

    public int getPackageKeepAliveLevel(String packageName) {
        return 0;
    }

    /**
     * Returns adj unchanged and ignores procName; for example, adj 900 with any process name gives
     * back 900.
     */
    public int computeInGeenkPermissionListAdj(int adj, String procName) {
        return adj;
    }

    /**
     * Returns true for any keyCode, including codes that are not navigation keys.
     */
    public boolean isNavigationKeyEnabled(int keyCode) {
        return true;
    }

    public long getSystemTime() {
        return 0;
    }

    public long getSystemDate() {
        return 0;
    }

    /**
     * Returns false for any status, and getHiddenApiStatus below returns -1.
     */
    public boolean setHiddenApiStatus(int status) {
        return false;
    }

    public int getHiddenApiStatus() {
        return -1;
    }

    public boolean getDeviceHardwareSupported(String key) {
        return false;
    }

    /**
     * The by-type display size and font size getters return -1 and their setters return false for
     * any type.
     */
    public int getDisplaySizeByType() {
        return -1;
    }

    public boolean setDisplaySizeByType(int type) {
        return false;
    }

    public int getFontSizeByType() {
        return -1;
    }

    public boolean setFontSizeByType(int type) {
        return false;
    }

    public boolean isSupportISOCertificate() {
        return false;
    }

    public List<String> getInputMethodsEnabled() {
        return new ArrayList<>();
    }

    public boolean getNotificationBadgeStatusForPackage(String pkg) {
        return false;
    }

    public boolean setShowNotificationBadgeForPackage(String pkg, boolean enable) {
        return false;
    }

    /**
     * Returns null rather than an empty map, unlike getDeviceAppList near the end of the class,
     * which returns a new HashMap.
     */
    public Map<String, String> getBatteryUsageOfEachApp() {
        return null;
    }

    public List<String> getAdbCmdWhiteList() {
       return new ArrayList<>();
    }

    /**
     * Reports success, but getAdbCmdWhiteList above still returns an empty list; the Prop variants
     * below behave the same way.
     */
    public boolean setAdbCmdWhiteList(List<String> white) {
       return true;
    }

    public boolean enableAdbCmdWhiteList(boolean enable) {
       return true;
    }

    public boolean isAdbCmdWhiteListEnabled() {
       return true;
    }

    public List<String> getAdbCmdWhiteListProp() { 
       return new ArrayList<>();
    }

    public boolean setAdbCmdWhiteListProp(List<String> white) {
       return true;
    }

    public int getBatteryWorkMode() {
       return 0;
    }

    public List<String> getAppRestrictMobile() {
       return new ArrayList<>();
    }

    public List<String> getAppRestrictWlan() {
       return new ArrayList<>();
    }

    /**
     * Returns true for any path, including null, without checking that it exists.
     */
    public boolean setDownloadPathForRemoteControl(String path) {
        return true;
    }

    /**
     * Returns an empty string even after setWiFiCountryCode returned true.
     */
    public String getWiFiCountryCode(){
	    return "";
    }
 
    public boolean setWiFiCountryCode(String countryCode) {
        return true;
    }

    public void controlNavigationBarDisplay(int displayValue) {

    }

    /**
     * Abstract with two concrete no-op callbacks, so a subclass overrides only the one it needs,
     * for example new OnStartTetheringCallback() {}; no method in this class takes or calls it.
     */
    public static abstract class OnStartTetheringCallback {
        public void onTetheringStarted() {}
        public void onTetheringFailed() {}
    }

    public void setDnsWhiteNameEnable(boolean enable) {

    }
     
    public List<String> getIpWhiteList() {
       return new ArrayList<>();
    }

    public List<String> getIpBlackList() {
       return new ArrayList<>();
    }

    public List<String> getWebsiteWhiteList() {
       return new ArrayList<>();
    }
    
    public List<String> getWebsiteBlackList() {
       return new ArrayList<>();
    }

    public List<String> getAgpsWebsiteList() {
       return new ArrayList<>();
    }

    public List<String> getLocationSdkWebsiteList() {
       return new ArrayList<>();
    }

    /**
     * Returns true for any type, while getWebsiteWhiteOrBlackListStatus below keeps returning 0.
     */
    public boolean enableWebsiteWhiteOrBlackList(int type) {
        return true;
    }

    public int getWebsiteWhiteOrBlackListStatus() {
        return 0;
    }

    /**
     * The website and IP list edits below all return true without storing entries, so the
     * corresponding getters above still return empty lists.
     */
    public boolean addWebsiteToWhiteList(List<String> websiteList) {
        return true;
    }

    public boolean removeWebsiteFromWhiteList(List<String> websiteList) {
        return true;
    }

    public boolean clearWebsiteWhiteList() {
        return true;
    }

    public boolean addWebsiteToBlackList(List<String> websiteList) {
        return true;
    }

    public boolean removeWebsiteFromBlackList(List<String> websiteList) {
        return true;
    }

    public boolean clearWebsiteBlackList() {
        return true;
    }  

    public boolean enableIpWhiteOrBlackList(int type) {
        return true;
    }

    public int getIpWhiteOrBlackListStatus() {
        return 0;
    }

    public boolean addIpToWhiteList(List<String> ipList) {
        return true;
    }

    public boolean removeIpFromWhiteList(List<String> ipList) {
        return true;
    }

    public boolean clearIpWhiteList() {
        return true;
    }

    public boolean addIpToBlackList(List<String> ipList) {
        return true;
    }

    public boolean removeIpFromBlackList(List<String> ipList) {
        return true;
    }

    public boolean clearIpBlackList() {
        return true;
    }

    /**
     * The enable calls for the back, home and recents buttons do nothing, and their
     * is...ButtonEnabled getters return false, while isNavigationBarEnabled further down returns
     * true.
     */
    public void enableNavigationBarBackButton(boolean enable) {

    }
    
    public boolean isNavigationBarBackButtonEnabled() {
        return false;
    }

    public void enableNavigationBarHomeButton(boolean enable) {

    }
    
    public boolean isNavigationBarHomeButtonEnabled() {
        return false;
    }

    public void enableNavigationBarRecentsButton(boolean enable) {

    }
    
    public boolean isNavigationBarRecentsButtonEnabled() {
        return false;
    }

    public void showNavigationBar(boolean show) {

    }

    /**
     * Returns false, matching isNavigationBarVisible below, which returns true.
     */
    public boolean isNavigationBarHidden() {
        return false;
    }

    public boolean isNavigationBarHiddenForKiosk() {
        return false;
    }

    public boolean isNavigationBarVisible() {
        return true;
    }

    public boolean isNavigationBarEnabled() {
        return true;
    }

    /**
     * Returns true even after setHideSilentStatusIcons(false), which itself returns true.
     */
    public boolean getHideSilentStatusIconsState() {
        return true;
    }

    public boolean setHideSilentStatusIcons(boolean hide){
        return true;
    }

    public void setStatusBarEnable(boolean statusEnable){

    }

    public void setNavigationBarEnable(boolean visible){

    }

    public boolean isStatusBarVisible(){
        return true;
    }

    public void disableWifiHotspotAndHideSettings(){

    }

    public void resetNetworkSettings(){

    }

    /**
     * Returns true, while the void resetNetworkSettings above performs no reset.
     */
    public boolean resetNetworkSettingsWithResult(){
        return true;
    }

    public void sendTextMessage(String phoneNumber,String msg){

    }

    /**
     * Neither PendingIntent is sent, so a caller relying on the sent or delivered intent receives
     * no notification.
     */
    public void sendTextMessageWithCallBack(String phoneNumber,String msg,PendingIntent sentPending,PendingIntent deliverPendingIntent){

    }

    public void setCustomKeyFunction(String customKey, String function, String extraMsg){

    }

    /**
     * Returns true for any icon name and either flag value, and clearStatusBarIconHide above also
     * returns true.
     */
    public boolean hideStatusBarIcon(String iconName, boolean show){
        return true;
    }

    /**
     * Returns false for any path, and hasExtNfcController on the next line returns false too.
     */
    public boolean saveExtNfcConfigOnHost(String path) { return false; }

    public boolean hasExtNfcController(){return false;}

    /**
     * Builds a new empty HashMap on each call, so the caller may modify it freely without
     * affecting later results.
     */
    public Map<String, List<String>> getDeviceAppList() {
        return new HashMap<>();
    }

    public List<String> getDowngradeInstallWhiteList() {
        return new ArrayList<>();
    }

    public List<String> getAppMarketWhiteList() {
        return new ArrayList<>();
    }

    public List<String> getInstallPackageWhiteList() {
        return new ArrayList<>();
    }

    public List<String> getInstallPackageBlackList() {
        return new ArrayList<>();
    }

    public List<String> getUninstallPackageBlacklist() {
        return new ArrayList<>();
    }

    public List<String> getAllowInstallUnknowSourcePackageList() {
        return new ArrayList<>();
    }

    public List<String> getKeepAlivePackageList() {
        return new ArrayList<>();
    }

    public List<String> getAutoGrantPackageWhiteList() {
        return new ArrayList<>();
    }

    public List<String> getPackageAutoGrantPermission(String pkgName) {
        return new ArrayList<>();
    }

    public List<String> getAppPermissionWhiteList() {
        return new ArrayList<>();
    }

    public List<String> getPackageWhiteListForPermission() {
        return new ArrayList<>();
    }

    public List<String> getWifiSsidWhiteList() {
        return new ArrayList<>();
    }

    /**
     * Returns an empty string, not null, even after setSettingsItemPassword, which itself returns
     * false.
     */
    public String getSettingsItemPassword() {
        return "";
    }

    public String getDefaultInputMethod() {
        return "";
    }

    /**
     * Returns an empty string for both the Wi-Fi and Bluetooth MAC getters.
     */
    public String getDeviceMacAddress() {
        return "";
    }

    public String getDeviceBluetoothMacAddress() {
        return "";
    }

    /**
     * The three config path getters return empty strings, so joining them with a file name yields
     * a bare file name.
     */
    public String getSmConfigPath() {
        return "";
    }

    public String getSmConfigCommonPath() {
        return "";
    }

    public String getSmConfigDataPath() {
        return "";
    }

    public List<String> getCustomizedAppLockList() {
        return new ArrayList<>();
    }

    public List<String> getUninstallAppLockList() {
        return new ArrayList<>();
    }

    public boolean addApn(List<String> apnList) {
        return true;
    }

    public boolean addPackageToAllowInstallUnknowSourcePackageList(List<String> packageList) {
        return true;
    }

    /**
     * Both launcher icon list additions return false, and their getters above return empty lists.
     */
    public boolean addPackageToLauncherIconBlackList(List<String> blackList) {
        return false;
    }

    public boolean addPackageToLauncherIconWhiteList(List<String> whiteList) {
        return false;
    }

    public boolean addPkgToUsbPermissionPkgWhiteList(List<String> pkgList) {
        return false;
    }

    /**
     * The password and securityType are not read, and the callback is never invoked, so no
     * connection result is delivered.
     */
    public void addWifiSsid(String ssid, String password, int securityType, ISunmiRemoteCallback callback) {

    }

    public void addWifiSsidByWifiConfiguration(SunmiWifiConfigurationBean config, ISunmiRemoteCallback callback) {

    }

    public void allowAlertWindowPermission(String packageName) {

    }

    public boolean allowInstallUnknowSourcePackageList(boolean allow) {
        return true;
    }

    public boolean clearDnsCache() {
        return false;
    }

    public boolean clearKeyguardPwdAndResetZPattern() {
        return false;
    }

    public void connectWifiSsid(String ssid, ISunmiRemoteCallback callback) {

    }

    public void deleteApplicationCacheFiles(String packageName, ISunmiRemoteCallback callback) {

    }

    /**
     * Returns false for any name, and getDenialList above still returns null.
     */
    public boolean deny(String name) {
        return false;
    }

    public boolean disableBootOrShutdownRegularly(int type) {
        return false;
    }

    public boolean disableFlashLight(boolean disable) {
        return true;
    }

    public boolean disableLockScreenForKiosk(boolean disable) {
        return true;
    }

    public void enableAdb(boolean enable) {

    }

    public boolean enableAdbWithResult(boolean enable) {
        return true;
    }

    public boolean enableBatterySaver(boolean enable) {
        return true;
    }

    /**
     * No range check is made on hour, minute or repeat, so 25:70 returns false just as a valid
     * time does.
     */
    public boolean enableBootOrShutdownRegularly(int type, int hour, int minute, int repeat) {
        return false;
    }

    public boolean enableInputMethod(String inputMethod, boolean enable) {
        return true;
    }

    public boolean enableNotificationHistory(boolean enable) {
        return true;
    }

    public void enablePhoneCall(boolean enable) {

    }

    public boolean enableWifiScanAlways(boolean enable) {
        return true;
    }

    /**
     * Returns false, and getWirelessDebuggingStatus below also returns false.
     */
    public boolean enableWirelessDebugging(boolean enable) {
        return false;
    }

    public boolean getAuto24HourFormatByLocal() {
        return true;
    }

    public boolean getAutoPowerMode() {
        return true;
    }

    /**
     * Returns -1, while getCurrentSubIdBySlotId below returns 0 for any slot.
     */
    public int getCurrentNetworkSlotId() {
        return -1;
    }

    public int getCurrentSubIdBySlotId(int slotId) {
        return 0;
    }

    public String getDeviceTemperature(int type) {
        return null;
    }

    public int getDisplaySize() {
        return 0;
    }

    public float getFontSize() {
        return 0.0F;
    }

    public boolean getKioskModeStatus() {
        return true;
    }

    public String getNfcWaterMarkLocation() {
        return null;
    }

    public int getPrinterTotalLength() {
        return -1;
    }

    public int getScreenSaverTime() {
        return -1;
    }

    /**
     * Returns a null array, so reading its length throws unless the caller checks for null first.
     */
    public int[] getSubId(int slotId) {
        return null;
    }

    public int getWaitTimeForAppLock() {
        return 0;
    }

    public boolean getWirelessDebuggingStatus() {
        return false;
    }

    public boolean hideFlashLight(boolean hide) {
        return true;
    }

    public boolean hideNavigationBar(boolean hide) {
        return true;
    }

    public boolean hideUsbModeNotification(boolean hide) {
        return true;
    }

    public boolean hideUserGuidePhoneNumber(boolean hide) {
        return true;
    }

    public void insertCallLogs(List<ContentProviderOperation> op) {

    }

    /**
     * Returns true regardless of enableAppMarketWhiteList, and getAppMarketWhiteList still returns
     * an empty list.
     */
    public boolean isAppMarketWhiteListEnabled() {
        return true;
    }

    public boolean isEthernetEnabled() {
        return true;
    }

    public boolean isLockScreenDisabledForKiosk() {
        return true;
    }

    public boolean isNotificationHistoryEnabled() {
        return true;
    }

    /**
     * Returns true for any package, even after setNotificationsEnabledForPackage(pkg, false).
     */
    public boolean isNotificationsEnabledForPackage(String pkg) {
        return true;
    }

    public boolean isScreenshotDisabled() {
        return true;
    }

    public boolean isStatusBarHiddenForKiosk() {
        return false;
    }

    public boolean isSystemOTAEnable() {
        return false;
    }

    public boolean isUsbModeNotificationHidden() {
        return true;
    }

    public boolean isWifiScanAlwaysEnabled() {
        return true;
    }

    /**
     * queryCallLogs and queryMessages return null, while insertCallLogs above stores nothing, so
     * inserted entries never appear.
     */
    public List<String> queryCallLogs() {
        return null;
    }

    public List<String> queryMessages() {
        return null;
    }

    public void removeWifiSsid(String ssid, ISunmiRemoteCallback callback) {

    }

    public void resetPrinterTotalLength() {

    }

    public void resetStatusBar() {

    }

    public void set24Hour(boolean is24Hour) {

    }

    public void setChargeLimit(boolean limit) {

    }

    public void setDataRoamingEnabled(int simId, boolean enable) {

    }

    public void setDefaultDataSubIdSP(int subId) {

    }

    public boolean setDisplayCompanyName(String name) {
        return true;
    }

    /**
     * Returns false, while setPreferredLauncher above returns true and getPreferredLauncher
     * returns an empty string.
     */
    public boolean setLauncherApp(String packageName, String className) {
        return false;
    }

    /**
     * Returns false for any type and password, unlike setKioskPwdByType, which returns true.
     */
    public boolean setLockScreenPasswordByType(int type, String pwd) {
        return false;
    }

    /**
     * The three button positions are not compared or validated; equal or negative values also give
     * false.
     */
    public boolean setNavigationBarButtonLocation(int back, int home, int recent) {
        return false;
    }

    /**
     * Returns false for any alpha, including values outside 0 to 1, and getNfcWaterMarkLocation
     * above returns null.
     */
    public boolean setNfcWaterMarkAlpha(float alpha) {
        return false;
    }

    public boolean setNotificationsEnabledForPackage(String pkg, boolean enable) {
        return true;
    }

    public boolean setNtpRetryMillis(long millis) {
        return false;
    }

    public boolean setNvWithKey(String key, String value) {
        return false;
    }

    public boolean setScreenBrightness(int brightness) {
        return true;
    }

    public boolean setScreenSaverPicture(String path) {
        return false;
    }

    /**
     * The three-argument overload returns false like the two-argument one, and extra is not read.
     */
    public boolean setSettingsItemDisplay(String key, int display, String extra) {
        return false;
    }

    public boolean setSettingsItemPassword(String pwd) {
        return false;
    }

    /**
     * Returns false for any list, null included, and getSupportLanguage still returns null.
     */
    public boolean setSystemLanguageList(List<String> languageList) {
        return false;
    }

    /**
     * Returns true for any time, while getWaitTimeForAppLock above still returns 0.
     */
    public boolean setWaitTimeForAppLock(int time) {
        return true;
    }

    public boolean setWifiBlacklist(List<String> blackList) {
        return false;
    }

    public void showNavigationBarBackButton(boolean show) {

    }

    public void showNavigationBarHomeButton(boolean show) {

    }

    public void showNavigationBarRecentsButton(boolean show) {

    }

    public void showStatusBar(boolean show) {

    }

    public boolean showStreamVolumeDialog(int streamType) {
        return false;
    }

    public void switchAppEnable(String packageName, boolean enable) {

    }

    public void turnOffWifiHotspot() {

    }

    /**
     * None of ssid, password or securityType is read, and isWifiHotspotEnable still returns false
     * afterwards.
     */
    public void turnOnWifiHotspot(String ssid, String password, int securityType) {

    }

    public void uninstallPackage(String packageName) {

    }

    /**
     * Returns -100 for any path, the same value installArp returns, while verifyCrp returns -1.
     */
    public int verifyArp(String path) {
        return -100;
    }
}
