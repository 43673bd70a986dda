package bribevan;

/** The one parameter builder Main fills and sends; fields set by one call stay for the next. */
public class ParamHolder {
    /**
     * A static final field, so every caller works on the same builder instance.
     */
    public static final ParamProto.Params.Builder builder = ParamProto.Params.newBuilder();
}
