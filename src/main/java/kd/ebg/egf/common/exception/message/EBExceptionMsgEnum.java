/*
 * Error messages shared by the gateway's checks.
 */
package kd.ebg.egf.common.exception.message;

import kd.bos.dataentity.resource.ResManager;

public enum EBExceptionMsgEnum {

    CA_CERT_EMPTY("客户的公钥证书为空，请先上传证书。", "EBExceptionMsgEnum_0");

    private final String message;
    private final String key;

    EBExceptionMsgEnum(String message, String key) {
        this.message = message;
        this.key = key;
    }

    /**
     * Passes the built-in text, its key and "ebg-egf-common" to ResManager.loadKDString on each
     * call, so the lookup is repeated every time the message is needed.
     */
    public String getErrorMsg() {
        return ResManager.loadKDString(message, key, "ebg-egf-common");
    }
}
