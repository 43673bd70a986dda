package bribevan;

/**
 * EMV流程结果
 */
public class EmvResultClient extends AmexCapk {
}
