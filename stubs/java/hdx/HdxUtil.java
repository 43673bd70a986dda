// Stand-in for the HDX terminal library (hdx.HdxUtil), written from the calls in _4G_GC068. Its
// methods are native, as there: with no libhdx on the device each call throws
// UnsatisfiedLinkError, which is how _4G_GC068.checkIfPresent finds no printer.
package hdx;

public class HdxUtil {
    public static native void SwitchSerialFunction(int function);

    public static native String GetPrinterPort();

    public static native void SetPrinterPower(int on);
}
